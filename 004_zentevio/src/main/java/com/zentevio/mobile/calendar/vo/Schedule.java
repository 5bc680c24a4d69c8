/*
 * Serializable value object for one schedule entry. It holds ids for the entry, owner and
 * calendar; a summary; start and end times as strings; whole-day, lunar, repeat and reminder
 * settings; an update stamp; and a cover schedule id. Every field is boxed or a reference and
 * stays null until its setter runs, and no accessor parses or checks its value.
 */
package com.zentevio.mobile.calendar.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * 日程安排领域对象
 * 
 */
public class Schedule implements Serializable {
	/**
	 * Keep this value fixed so data serialized earlier still deserializes into this class.
	 */
	private static final long serialVersionUID = 1630355778255389424L;
	/**
	 * ScheduleTask.requestSchedule unboxes this to compare it with a long, so the schedules it
	 * scans need a non-null id.
	 */
	private Long id;
	private Long uid;
	private String summary;
	/**
	 * Start and end are kept as unparsed strings; any format is set by whoever fills them.
	 */
	private String startTime;
	private String endTime;
	private Boolean wholeDay;
	private Boolean lunar;
	private String repeatType;
	private Boolean remind;
	/**
	 * The amount and its unit are stored separately as Integers; this class does not define what
	 * the unit codes mean.
	 */
	private Integer remindTime;
	private Integer remindTimeUnit;
	private String uuid;
	private Long calendarId;
	private Long lastUpdateUid;
	/**
	 * This is the only field held as a Date rather than as a string.
	 */
	private Date lastUpdateTime;
	private String eventBody;
	private String repeatEndDate;
	/**
	 * ScheduleTask.requestSchedule accepts a schedule when this equals the requested id, as well
	 * as when the schedule's own id does.
	 */
	private Long coverScheduleId;

	/** 分片用的id */
	public Long getId4Sharding() {
		// Returns exactly the same value as getId.
		return getId();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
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

	public Boolean getWholeDay() {
		return wholeDay;
	}

	public void setWholeDay(Boolean wholeDay) {
		this.wholeDay = wholeDay;
	}

	public Boolean getLunar() {
		return lunar;
	}

	public void setLunar(Boolean lunar) {
		this.lunar = lunar;
	}

	public String getRepeatType() {
		return repeatType;
	}

	public void setRepeatType(String repeatType) {
		this.repeatType = repeatType;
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

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Long getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(Long calendarId) {
		this.calendarId = calendarId;
	}

	public Long getLastUpdateUid() {
		return lastUpdateUid;
	}

	public void setLastUpdateUid(Long lastUpdateUid) {
		this.lastUpdateUid = lastUpdateUid;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getEventBody() {
		return eventBody;
	}

	public void setEventBody(String eventBody) {
		this.eventBody = eventBody;
	}

	public String getRepeatEndDate() {
		return repeatEndDate;
	}

	public void setRepeatEndDate(String repeatEndDate) {
		this.repeatEndDate = repeatEndDate;
	}

	public Long getCoverScheduleId() {
		return coverScheduleId;
	}

	public void setCoverScheduleId(Long coverScheduleId) {
		this.coverScheduleId = coverScheduleId;
	}

}
