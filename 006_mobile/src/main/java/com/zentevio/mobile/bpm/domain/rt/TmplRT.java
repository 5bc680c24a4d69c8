/*
 * Bundles a list of Tmpl objects, one selected Tmpl, an issa flag and a showorder list as a
 * JSONObjectAble; only plain getters and setters touch the fields.
 */
package com.zentevio.mobile.bpm.domain.rt;

import com.zentevio.mobile.bpm.domain.Tmpl;
import com.zentevio.mobile.util.JSONObjectAble;

import java.util.List;

public class TmplRT  extends JSONObjectAble {
	private List<Tmpl> tmpls = null;
	private Tmpl tmpl = null;
	/**
	 * Starts as false rather than null, so getIssa gives false until setIssa is called.
	 */
	private Boolean issa = false;
	private List<Integer> showorder = null;

	public List<Tmpl> getTmpls() {
		return tmpls;
	}

	public void setTmpls(List<Tmpl> tmpls) {
		this.tmpls = tmpls;
	}

	public Tmpl getTmpl() {
		return tmpl;
	}

	public void setTmpl(Tmpl tmpl) {
		this.tmpl = tmpl;
	}

	public Boolean getIssa() {
		return issa;
	}

	public void setIssa(Boolean issa) {
		this.issa = issa;
	}

	public List<Integer> getShoworder() {
		return showorder;
	}

	public void setShoworder(List<Integer> showorder) {
		this.showorder = showorder;
	}

}
