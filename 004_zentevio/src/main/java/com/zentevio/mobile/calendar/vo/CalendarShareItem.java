/*
 * Holds one entry of a shared-calendar list: the calendar, a user's contact info, and flags for
 * editing, holidays and birthdays.
 */
package com.zentevio.mobile.calendar.vo;

/**
 * 日历分享列表
 * 
 */
public class CalendarShareItem {
	/**
	 * These are boxed Boolean values that stay null when not set, so code that unboxes them must
	 * handle null.
	 */
	private Boolean editable;
	private Boolean holiday;
	private Boolean birthday;
	private ContactInfo user;
	private CalendarItem calendar;

	public Boolean getEditable() {
		return editable;
	}

	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

	public Boolean getHoliday() {
		return holiday;
	}

	public void setHoliday(Boolean holiday) {
		this.holiday = holiday;
	}

	public Boolean getBirthday() {
		return birthday;
	}

	public void setBirthday(Boolean birthday) {
		this.birthday = birthday;
	}

	public ContactInfo getUser() {
		return user;
	}

	public void setUser(ContactInfo user) {
		this.user = user;
	}

	public CalendarItem getCalendar() {
		return calendar;
	}

	public void setCalendar(CalendarItem calendar) {
		this.calendar = calendar;
	}

}
