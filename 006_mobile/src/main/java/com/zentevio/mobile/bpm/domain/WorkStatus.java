/*
 * Serializable holder of a work id together with two sets of strings, stars and urges. toString
 * prints only the two sets.
 */
package com.zentevio.mobile.bpm.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class WorkStatus extends JSONObjectAble implements Serializable{
	@Override
	public String toString() {
		return "WorkStatus [stars=" + stars + ", urges=" + urges + "]";
	}

	public long getWid() {
		return wid;
	}

	public void setWid(long wid) {
		this.wid = wid;
	}

	public Set<String> getStars() {
		return stars;
	}

	public void setStars(Set<String> stars) {
		this.stars = stars;
	}

	public Set<String> getUrges() {
		return urges;
	}

	public void setUrges(Set<String> urges) {
		this.urges = urges;
	}

	private static final long serialVersionUID = 6199794645722447240L;
 
    /**
     * The fields are public as well as wrapped by accessors, so code can bypass the setters. wid
     * is a primitive long that defaults to 0 rather than null.
     */
    public long wid=0;
	public Set<String> stars=new HashSet<String>();
	public Set<String> urges=new HashSet<String>();
}
