package com.zentevio.mobile.im.domain;

import com.google.gson.JsonObject;

/**
 * The body of a pushed chat event: a command ("recvMessage", "gtalkMessage", "pushTopicNewMembers"...),
 * its type or event id, and its content; the topic message is filled in by the receiver.
 */
public class ImPushMsg {
	private String command;
	private String type;
	private String eventId;
	private JsonObject content;
	private TopicMsg topicMsg;

	public String getCommand() {
		return command;
	}

	public String getType() {
		return type;
	}

	public String getEventId() {
		return eventId;
	}

	public JsonObject getContent() {
		return content;
	}

	public TopicMsg getTopicMsg() {
		return topicMsg;
	}

	public void setTopicMsg(TopicMsg topicMsg) {
		this.topicMsg = topicMsg;
	}
}
