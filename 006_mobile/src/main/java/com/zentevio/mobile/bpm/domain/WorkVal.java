/*
 * Bean for one value entry with wid, tmplid, cidx, value and type, where equality and hashing
 * depend only on cidx.
 */
package com.zentevio.mobile.bpm.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;

public class WorkVal extends JSONObjectAble implements Serializable{

	private static final long serialVersionUID = 8511369598616974481L;
 
    /**
     * Every id starts at 0, so fresh instances all compare equal until cidx is set.
     */
    private Long wid=(long) 0;
    private Long tmplid=(long) 0;
    private Long cidx=(long) 0;
    private String value="";
    private String type="";
	public Long getWid() {
		return wid;
	}
	public void setWid(Long wid) {
		this.wid = wid;
	}
	public Long getTmplid() {
		return tmplid;
	}
	public void setTmplid(Long tmplid) {
		this.tmplid = tmplid;
	}
	public Long getCidx() {
		return cidx;
	}
	public void setCidx(Long cidx) {
		this.cidx = cidx;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Two WorkVal objects are equal when their cidx values are equal, whatever the other fields
	 * hold. For example, cidx 3 with value "a" equals cidx 3 with value "b", so a HashSet keeps
	 * only one of them. A null cidx on the argument throws NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof WorkVal) {
			WorkVal wvvo = (WorkVal) obj;
			if (wvvo.getCidx().equals(this.cidx)) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Hashes cidx only, using 0 for null, so equal objects always share a hash code.
	 */
	@Override
	public int hashCode() {
		return cidx == null ? 0 : cidx.hashCode();
	}
	
}
