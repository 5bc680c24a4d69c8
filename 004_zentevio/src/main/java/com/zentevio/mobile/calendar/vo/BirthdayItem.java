/*
 * Bean holding only a name for a birthday entry.
 */
package com.zentevio.mobile.calendar.vo;

/**
 * 生日
 * 
 */
public class BirthdayItem {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
