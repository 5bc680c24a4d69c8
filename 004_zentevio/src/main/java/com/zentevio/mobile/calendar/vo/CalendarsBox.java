/*
 * Carries a calendar query result as two lists, the user's own calendars and the shared entries.
 * Each list is null until its setter runs.
 */
package com.zentevio.mobile.calendar.vo;

import java.util.List;

/**
 * 日历查询返回的model
 * 
 */
public class CalendarsBox {
	private List<CalendarItem> myList;
	private List<CalendarShareItem> shareList;

	public List<CalendarItem> getMyList() {
		return myList;
	}

	public void setMyList(List<CalendarItem> myList) {
		this.myList = myList;
	}

	public List<CalendarShareItem> getShareList() {
		return shareList;
	}

	public void setShareList(List<CalendarShareItem> shareList) {
		this.shareList = shareList;
	}

}
