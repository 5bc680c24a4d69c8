/*
 * Carries one topic message between the network layer and the local SQLite tables that
 * BaseTopicMsgDao maps. The DAO writes and reads every field here except token and replyTopicMsg,
 * so those two exist only in memory or in Java-serialized copies. msgType holds one of the byte
 * constants below. Because the field is a boxed Byte, comparing it with a constant unboxes it and
 * throws on null.
 */
package com.zentevio.mobile.im.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;
import java.util.Date;

public class TopicMsg extends JSONObjectAble implements Serializable {

	/**
	 * Java serialization checks this value when reading; changing it makes earlier serialized
	 * TopicMsg objects unreadable.
	 */
	private static final long serialVersionUID = 9218670032461553146L;
	/**
	 * These are the values stored in msgType. The local tables keep them in an INTEGER column and
	 * BaseTopicMsgDao reads them back through a (byte) cast, so any new code must fit in
	 * -128..127.
	 */
	public static final byte MSG_TYPE_TALK = 0;// 聊天消息
	public static final byte MSG_TYPE_GCD_SHARE = 1;//共享内容
	public static final byte MSG_TYPE_TOPIC_CHANGE = 2;// 话题变更
	public static final byte MSG_TYPE_GCD_SHARE_CANCLE = 3;// 取消共享内容
	public static final byte MSG_TYPE_TOPIC_EXIT = 4;// 离开话题
	public static final byte MSG_TYPE_CANVAS = 5;// 共享画板
	public static final byte MSG_TYPE_TOPIC_USERS_ADD = 100;// 新增话题成员
	public static final byte MSG_TYPE_TOPIC_MEMBERS_DEL = 101;// 删除话题成员


	private Long id;
	private Long createUserId;
	private String createUserName;
	private Long topicId;
	private Long topicMsgId;
	private Long replyMsgId;
	/**
	 * Stored locally as epoch milliseconds; BaseTopicMsgDao.insert calls getTime() on it, so a
	 * null value makes that insert fail and only be logged.
	 */
	private Date createTime;
	private Byte msgType;
	private String content;
	private Byte level;
	private Long rootMsgId;
	private Integer replyNum;
	private String ext;
	private String style;
	private Byte priv;
	/**
	 * May be null; the local insert then leaves the column out and the schema default of 0 is what
	 * a later read returns.
	 */
	private Long size;
	private String token;
	/**
	 * Not stored by the local DAO; default serialization includes it, so a message that carries a
	 * reply serializes that reply with it.
	 */
	private TopicMsg replyTopicMsg;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(Long createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}
	public Long getTopicId() {
		return topicId;
	}

	public void setTopicId(Long topicId) {
		this.topicId = topicId;
	}

	public Long getTopicMsgId() {
		return topicMsgId;
	}

	public void setTopicMsgId(Long topicMsgId) {
		this.topicMsgId = topicMsgId;
	}

	public Long getReplyMsgId() {
		return replyMsgId;
	}

	public void setReplyMsgId(Long replyMsgId) {
		this.replyMsgId = replyMsgId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Byte getMsgType() {
		return msgType;
	}

	public void setMsgType(Byte msgType) {
		this.msgType = msgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Byte getLevel() {
		return level;
	}

	public void setLevel(Byte level) {
		this.level = level;
	}

	public Long getRootMsgId() {
		return rootMsgId;
	}

	public void setRootMsgId(Long rootMsgId) {
		this.rootMsgId = rootMsgId;
	}

	public Integer getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(Integer replyNum) {
		this.replyNum = replyNum;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public Byte getPriv() {
		return priv;
	}

	public void setPriv(Byte priv) {
		this.priv = priv;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public TopicMsg getReplyTopicMsg() {
		return replyTopicMsg;
	}

	public void setReplyTopicMsg(TopicMsg replyTopicMsg) {
		this.replyTopicMsg = replyTopicMsg;
	}

}
