/*
 * Wraps the per-day item list of a schedules response. MonthlyMonthFragment slices this list into
 * rows of seven.
 */
package com.zentevio.mobile.calendar.vo;

import java.util.List;

/**
 * 日程列表返回的model，每天一项
 * 
 */
public class SchedulesRespVO {
	private List<ScheduleItem> items;

	public List<ScheduleItem> getItems() {
		return items;
	}

	public void setItems(List<ScheduleItem> items) {
		this.items = items;
	}

}
