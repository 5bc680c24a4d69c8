/*
 * Keeps reminder items in two lists, one for repeating schedules and one for one-off schedules.
 * Callers choose the list by calling the matching add method.
 */
package com.zentevio.mobile.calendar.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有被提醒的日程列表
 * 
 */
public class ScheduleRemindList {
	/**
	 * Both lists start empty. The add methods append to whichever list is currently set, so after
	 * a setter call they append to the list the caller passed in.
	 */
	private List<ScheduleRemindItem> repeatList = new ArrayList<ScheduleRemindItem>();
	private List<ScheduleRemindItem> oneOffList = new ArrayList<ScheduleRemindItem>();

	public void addRepeatItem(ScheduleRemindItem item) {
		this.repeatList.add(item);
	}

	public void addOneOffItem(ScheduleRemindItem item) {
		this.oneOffList.add(item);
	}

	public List<ScheduleRemindItem> getRepeatList() {
		return repeatList;
	}

	public void setRepeatList(List<ScheduleRemindItem> repeatList) {
		this.repeatList = repeatList;
	}

	public List<ScheduleRemindItem> getOneOffList() {
		return oneOffList;
	}

	public void setOneOffList(List<ScheduleRemindItem> oneOffList) {
		this.oneOffList = oneOffList;
	}

}
