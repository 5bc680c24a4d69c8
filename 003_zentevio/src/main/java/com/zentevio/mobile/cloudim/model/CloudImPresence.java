package com.zentevio.mobile.cloudim.model;

import java.io.Serializable;

import org.jivesoftware.smack.packet.Presence;

/**
 * A user's presence from the push connection; the user id is the number before '@' in from.
 */
public class CloudImPresence implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The presence's status text, which the server sends as JSON. */
	public static class Status implements Serializable {
		private static final long serialVersionUID = 1L;
		private String status;

		public String getStatus() {
			return status;
		}
	}

	private String from;
	private String to;
	private int priority;
	private Presence.Type type;
	private Status status;
	private Long userId;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Presence.Type getType() {
		return type;
	}

	public void setType(Presence.Type type) {
		this.type = type;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
