/*
 * Pairs a schedule with the date and hour-minute strings at which it should be reminded, plus a
 * repeat flag.
 */
package com.zentevio.mobile.calendar.vo;

/**
 * 日程提醒VO
 * 
 */
public class ScheduleRemindItem {
	private String remindDate;
	private String remindHourMinute;
	/**
	 * This is a primitive boolean, so it defaults to false, unlike the boxed flags in Schedule.
	 */
	private boolean repeat;
	private ScheduleVo scheduleVo;

	public ScheduleVo getScheduleVo() {
		return scheduleVo;
	}

	public void setScheduleVo(ScheduleVo scheduleVo) {
		this.scheduleVo = scheduleVo;
	}

	public String getRemindHourMinute() {
		return remindHourMinute;
	}

	public void setRemindHourMinute(String remindHourMinute) {
		this.remindHourMinute = remindHourMinute;
	}

	public String getRemindDate() {
		return remindDate;
	}

	public void setRemindDate(String remindDate) {
		this.remindDate = remindDate;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

}
