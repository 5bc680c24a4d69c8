/*
 * User message record: id, pId, tId, pCreatorUid, tName, the sender's name, subject, creation
 * time, a type code and an untyped msgLog. Every accessor passes its value straight through.
 */
package com.zentevio.mobile.epms.domain;

import java.util.Date;

/**
 * 用户消息
 */
public class Message extends BaseObject {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Long pId;
	private Long tId;
	private Long pCreatorUid;
	private String tName;
	private String fromUname;
	private String subject;
	/**
	 * Held as a java.util.Date, and the getter returns the stored reference itself, so changes to
	 * that Date are shared.
	 */
	private Date createTime;
	private Integer type;
	/**
	 * Declared as Object, so callers must cast it to whatever type was stored.
	 */
	private Object msgLog;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getpId() {
		return pId;
	}
	public void setpId(Long pId) {
		this.pId = pId;
	}
	public Long gettId() {
		return tId;
	}
	public void settId(Long tId) {
		this.tId = tId;
	}
	public Long getpCreatorUid() {
		return pCreatorUid;
	}
	public void setpCreatorUid(Long pCreatorUid) {
		this.pCreatorUid = pCreatorUid;
	}
	public String gettName() {
		return tName;
	}
	public void settName(String tName) {
		this.tName = tName;
	}
	public String getFromUname() {
		return fromUname;
	}
	public void setFromUname(String fromUname) {
		this.fromUname = fromUname;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	/**
	 * Boxed type code; it is null until set.
	 */
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Object getMsgLog() {
		return msgLog;
	}
	public void setMsgLog(Object msgLog) {
		this.msgLog = msgLog;
	}
}
