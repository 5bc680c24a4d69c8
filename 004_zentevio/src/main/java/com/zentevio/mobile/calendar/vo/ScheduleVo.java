/*
 * Serializable view of one schedule occurrence. It holds the source Schedule, its calendar, this
 * occurrence's start and end text, a clock-time string, the name of whoever changed it, and flags
 * for completed, editable and belonging to someone else.
 */
package com.zentevio.mobile.calendar.vo;

import java.io.Serializable;

/**
 * 某一天的一次日程（重复日程的一次），带所在日历和权限
 * 
 */
public class ScheduleVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private Schedule schedule;
	private CalendarItem calendar;
	/** 本次的开始、结束时间 yyyy-MM-dd HH:mm */
	private String startTime;
	/**
	 * The same yyyy-MM-dd HH:mm text form as startTime, stored without parsing.
	 */
	private String endTime;
	/** HH:mm */
	private String hourMinute;
	private String userNameChanged;
	private boolean complete;
	/**
	 * These flags are primitive and start false, so a fresh object is incomplete, not editable and
	 * not another user's until the setters run.
	 */
	private boolean editable;
	private boolean others;

	public Schedule getSchedule() {
		return schedule;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public CalendarItem getCalendar() {
		return calendar;
	}

	public void setCalendar(CalendarItem calendar) {
		this.calendar = calendar;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getHourMinute() {
		return hourMinute;
	}

	public void setHourMinute(String hourMinute) {
		this.hourMinute = hourMinute;
	}

	public String getUserNameChanged() {
		return userNameChanged;
	}

	public void setUserNameChanged(String userNameChanged) {
		this.userNameChanged = userNameChanged;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isOthers() {
		return others;
	}

	public void setOthers(boolean others) {
		this.others = others;
	}

}
