/*
 * A serializable bean with plain getters and setters, where rid ties the reply to its report. The
 * sender's name is stored with each message beside the sender's uid. createTime is a mutable Date
 * kept by reference, so changing the Date after a set or get also changes this bean.
 */
package com.zentevio.mobile.report.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * A reply on a report: sender uid/name, time and HTML text.
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 8861352027730951512L;

	private Long id;
	private Long rid;
	private Long uid;
	private String senderName;
	private Date createTime;
	private String message;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getRid() {
		return rid;
	}

	public void setRid(Long rid) {
		this.rid = rid;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
