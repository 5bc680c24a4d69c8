/*
 * Mutable holder of a calendar message's id, type and sharing-mode codes, handling status and
 * creation time as text. The getters and setters do no checking or conversion, so any code, null
 * included, is stored as given.
 */
package com.zentevio.mobile.calendar.domain;

/**
 * 日历消息（日历共享邀请、日程提醒）
 * 
 */
public class Message {
	/**
	 * Boxed, so an unset id stays null rather than 0.
	 */
	private Long id;
	/** CalendarConstants.MSG_TYPE_* */
	private Integer type;
	/** 共享权限 CalendarConstants.MSG_MODE_* */
	private Integer mode;
	/** CalendarConstants.MsgStatusEnum，0 为未处理 */
	private Integer status;
	/** yyyy-MM-dd HH:mm */
	private String createTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getMode() {
		return mode;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
