/*
 * Adds list-display data for a topic entry to UserPartTopic through inheritance: the latest
 * message's creator and summary, the target user, the title and the unread count. It declares
 * Cloneable, which Object.clone requires before it will copy an instance, so clone calls in
 * subclasses depend on it.
 */
package com.zentevio.mobile.im.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;

public class UserPartTopicWrap extends JSONObjectAble implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	private Long lastMsgCreatorId; // 最新消息创建人
	private String lastMsgCreatorName; // 最新消息创建人名字
	private String lastMsgSummary; // 最新消息摘要
	public Long getLastMsgCreatorId() {
		return lastMsgCreatorId;
	}
	public void setLastMsgCreatorId(Long lastMsgCreatorId) {
		this.lastMsgCreatorId = lastMsgCreatorId;
	}
	public String getLastMsgCreatorName() {
		return lastMsgCreatorName;
	}
	public void setLastMsgCreatorName(String lastMsgCreatorName) {
		this.lastMsgCreatorName = lastMsgCreatorName;
	}
	public String getLastMsgSummary() {
		return lastMsgSummary;
	}
	public void setLastMsgSummary(String lastMsgSummary) {
		this.lastMsgSummary = lastMsgSummary;
	}
	public Long getTargetUserId() {
		return targetUserId;
	}
	public void setTargetUserId(Long targetUserId) {
		this.targetUserId = targetUserId;
	}
	public String getTopicTitle() {
		return topicTitle;
	}
	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}
	public Integer getUnReadCount() {
		return unReadCount;
	}
	public void setUnReadCount(Integer unReadCount) {
		this.unReadCount = unReadCount;
	}
	/**
	 * These three fields are public, so code can change them without going through the setters.
	 * They still form part of the serialized and cloned state like the private ones.
	 */
	public Long targetUserId;// 目标用户ID
	public String topicTitle; // 话题标题
	public Integer unReadCount;// 未读消息条数
	
}
