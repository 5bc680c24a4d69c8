package com.zentevio.mobile.cloudim.model;

/**
 * A chat message as the push connection hands it on: who from and to, its type, and a body that is
 * itself JSON (an ImPushMsg, or an app event when the subject is "im-message").
 */
public class CloudImMsg {
	private String from;
	private String to;
	private int type;
	private String body;
	private String subject;

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public int getType() {
		return type;
	}

	public String getBody() {
		return body;
	}

	public String getSubject() {
		return subject;
	}
}
