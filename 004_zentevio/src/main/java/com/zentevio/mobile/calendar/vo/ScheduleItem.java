/*
 * Collects everything shown for one day: its schedules, birthdays, and an optional holiday and
 * festival.
 */
package com.zentevio.mobile.calendar.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程安排一个对象
 * 
 */
public class ScheduleItem {
	private String day;

	/**
	 * Both lists start empty, so addVo and addBirthday work without a setter call. A setter
	 * replaces the list reference, and later adds then go into the caller's list.
	 */
	private List<ScheduleVo> scheduleList = new ArrayList<ScheduleVo>();
	private List<BirthdayItem> birthdayList = new ArrayList<BirthdayItem>();
	/**
	 * Null when the day has no holiday or festival.
	 */
	private FestItem holiday;
	private FestItem festival;

	public void addVo(ScheduleVo vo) {
		this.scheduleList.add(vo);
	}

	public void addBirthday(BirthdayItem item) {
		this.birthdayList.add(item);
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public List<ScheduleVo> getScheduleList() {
		return scheduleList;
	}

	public void setScheduleList(List<ScheduleVo> scheduleList) {
		this.scheduleList = scheduleList;
	}

	public FestItem getHoliday() {
		return holiday;
	}

	public void setHoliday(FestItem holiday) {
		this.holiday = holiday;
	}

	public FestItem getFestival() {
		return festival;
	}

	public void setFestival(FestItem festival) {
		this.festival = festival;
	}

	public List<BirthdayItem> getBirthdayList() {
		return birthdayList;
	}

	public void setBirthdayList(List<BirthdayItem> birthdayList) {
		this.birthdayList = birthdayList;
	}

}
