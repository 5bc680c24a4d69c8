/*
 * Holds one user's bookkeeping for a topic, including ids, the last-message pointer, message
 * counts and Byte flags. It sits on top of the summary fields and unread count inherited from
 * UserPartTopicWrap. The counts and flags are boxed, so any caller that unboxes them must handle
 * null first.
 */
package com.zentevio.mobile.im.domain;

import java.util.Date;

public class UserPartTopic extends UserPartTopicWrap {
	/**
	 * Each class in a Serializable chain is checked against its own serialVersionUID, so this
	 * value is separate from the parent's.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	private Long userId; // 用户id
	private Long topicId; // 话题id
	private Long topicCreateUserId; // 话题创建者Id
	private Long lastMsgId; // 最后回复信息id
	private Date lastMsgTime; // 最后回复的时间
	private Long msgNum; // 总回复数量
	private Long shieldMsgNum; // 总屏蔽回复数量
	private Byte priv; // 权限
	private Byte isStar; // 是否标记
	private Byte isTop; // 是否置顶
	private Byte isShield; // 是否屏蔽
	private Byte isTrash; // 是否删除
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public Long getTopicId() {
		return topicId;
	}
	public void setTopicId(Long topicId) {
		this.topicId = topicId;
	}
	public Long getTopicCreateUserId() {
		return topicCreateUserId;
	}
	public void setTopicCreateUserId(Long topicCreateUserId) {
		this.topicCreateUserId = topicCreateUserId;
	}
	public Long getLastMsgId() {
		return lastMsgId;
	}
	public void setLastMsgId(Long lastMsgId) {
		this.lastMsgId = lastMsgId;
	}
	public Date getLastMsgTime() {
		return lastMsgTime;
	}
	public void setLastMsgTime(Date lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}
	public Long getMsgNum() {
		return msgNum;
	}
	public void setMsgNum(Long msgNum) {
		this.msgNum = msgNum;
	}
	
	public Long getShieldMsgNum() {
		return shieldMsgNum;
	}
	public void setShieldMsgNum(Long shieldMsgNum) {
		this.shieldMsgNum = shieldMsgNum;
	}
	public Byte getPriv() {
		return priv;
	}
	public void setPriv(Byte priv) {
		this.priv = priv;
	}
	public Byte getIsStar() {
		return isStar;
	}
	public void setIsStar(Byte isStar) {
		this.isStar = isStar;
	}
	public Byte getIsTop() {
		return isTop;
	}
	public void setIsTop(Byte isTop) {
		this.isTop = isTop;
	}
	public Byte getIsShield() {
		return isShield;
	}
	public void setIsShield(Byte isShield) {
		this.isShield = isShield;
	}
	public Byte getIsTrash() {
		return isTrash;
	}
	public void setIsTrash(Byte isTrash) {
		this.isTrash = isTrash;
	}
	
	/**
	 * Overrides with a covariant return so callers get a UserPartTopic without casting; it casts
	 * whatever the inherited clone chain returns for this instance.
	 */
	@Override
	public UserPartTopic clone() throws CloneNotSupportedException {
		return (UserPartTopic) super.clone();
	}
	
}
