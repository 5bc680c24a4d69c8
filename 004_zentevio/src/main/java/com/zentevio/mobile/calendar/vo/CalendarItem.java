/*
 * Serializable holder of a calendar's id and name, so it can travel in Android Intent extras. The
 * setters store values unchanged.
 */
package com.zentevio.mobile.calendar.vo;

import java.io.Serializable;

/**
 * 日历
 * 
 */
public class CalendarItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
