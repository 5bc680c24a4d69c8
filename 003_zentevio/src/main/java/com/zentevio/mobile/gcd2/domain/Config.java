/*
 * Plain holder of three nullable Integer settings, basic, notice and etpdisk, each with a getter
 * and setter, no validation and no default other than null.
 */
package com.zentevio.mobile.gcd2.domain;

public class Config {
	private Integer	basic	= null;
	private Integer	notice	= null;
	private Integer	etpdisk	= null;

	public Integer getBasic() {
		return basic;
	}

	public void setBasic(Integer basic) {
		this.basic = basic;
	}

	public Integer getNotice() {
		return notice;
	}

	public void setNotice(Integer notice) {
		this.notice = notice;
	}

	public Integer getEtpdisk() {
		return etpdisk;
	}

	public void setEtpdisk(Integer etpdisk) {
		this.etpdisk = etpdisk;
	}

}
