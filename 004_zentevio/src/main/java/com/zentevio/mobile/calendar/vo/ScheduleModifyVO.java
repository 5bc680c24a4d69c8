/*
 * Serializable bundle of choices made while editing a schedule: the target calendar's id and name,
 * the reminder switch with its amount and unit codes, the repeat type, and whether and when the
 * repeat ends. Every field is boxed, so a choice not yet made stays null rather than false or 0.
 */
package com.zentevio.mobile.calendar.vo;

import java.io.Serializable;

/**
 * 日程修改页面与各选择页面之间传递的选择值
 * 
 */
public class ScheduleModifyVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long calendarId;
	private String calendarName;
	private Boolean remind;
	/**
	 * This is the amount only; its unit is the separate code in remindTimeUnit.
	 */
	private Integer remindTime;
	private Integer remindTimeUnit;
	private String repeatType;
	/**
	 * Flags whether repeatEndDate applies. The date itself is kept as text with no format check.
	 */
	private Boolean hasRepeatEndDate;
	private String repeatEndDate;

	public Long getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(Long calendarId) {
		this.calendarId = calendarId;
	}

	public String getCalendarName() {
		return calendarName;
	}

	public void setCalendarName(String calendarName) {
		this.calendarName = calendarName;
	}

	public Boolean getRemind() {
		return remind;
	}

	public void setRemind(Boolean remind) {
		this.remind = remind;
	}

	public Integer getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(Integer remindTime) {
		this.remindTime = remindTime;
	}

	public Integer getRemindTimeUnit() {
		return remindTimeUnit;
	}

	public void setRemindTimeUnit(Integer remindTimeUnit) {
		this.remindTimeUnit = remindTimeUnit;
	}

	public String getRepeatType() {
		return repeatType;
	}

	public void setRepeatType(String repeatType) {
		this.repeatType = repeatType;
	}

	public Boolean getHasRepeatEndDate() {
		return hasRepeatEndDate;
	}

	public void setHasRepeatEndDate(Boolean hasRepeatEndDate) {
		this.hasRepeatEndDate = hasRepeatEndDate;
	}

	public String getRepeatEndDate() {
		return repeatEndDate;
	}

	public void setRepeatEndDate(String repeatEndDate) {
		this.repeatEndDate = repeatEndDate;
	}

}
