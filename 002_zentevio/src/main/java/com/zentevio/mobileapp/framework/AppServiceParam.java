/*
 * Serializable holder for an event id and a message body, the body being a JSON string.
 */
package com.zentevio.mobileapp.framework;

import java.io.Serializable;

class AppServiceParam implements Serializable{
	private static final long serialVersionUID = 1L;

	private String eventId;
	private String messageBody;//json字符串
	
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	public String getMessageBody() {
		return messageBody;
	}
	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}
	
}
