/*
 * Carries a GcdFile together with two Long values, fid and random, each in a plain field that
 * stays null until its setter runs.
 */
package com.zentevio.mobile.bpm.domain.rt;

import com.zentevio.mobile.bpm.domain.GcdFile;

public class BpmFileRT {
	private Long fid = null;
	private Long random = null;
	private GcdFile file = null;
	
	public Long getFid() {
		return fid;
	}
	public void setFid(Long fid) {
		this.fid = fid;
	}
	public Long getRandom() {
		return random;
	}
	public void setRandom(Long random) {
		this.random = random;
	}
	public GcdFile getFile() {
		return file;
	}
	public void setFile(GcdFile file) {
		this.file = file;
	}
}
