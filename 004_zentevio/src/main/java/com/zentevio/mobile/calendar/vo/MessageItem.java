/*
 * Groups a sharing notification's message with the sender's contact info and, as related context,
 * a schedule and a calendar. All four references start null and are plain get/set pairs with no
 * validation.
 */
package com.zentevio.mobile.calendar.vo;

import com.zentevio.mobile.calendar.domain.Message;

/**
 * 日历共享通知信息领域对象
 * 
 */
public class MessageItem {

	private ContactInfo sender;
	private Message message;
	private ScheduleVo scheduleVo;
	private CalendarItem calendar;

	public ContactInfo getSender() {
		return sender;
	}

	public void setSender(ContactInfo sender) {
		this.sender = sender;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public ScheduleVo getScheduleVo() {
		return scheduleVo;
	}

	public void setScheduleVo(ScheduleVo scheduleVo) {
		this.scheduleVo = scheduleVo;
	}

	public CalendarItem getCalendar() {
		return calendar;
	}

	public void setCalendar(CalendarItem calendar) {
		this.calendar = calendar;
	}

}
