/*
 * A plain Serializable bean for one file shared into a topic, with getters and setters only and no
 * checks. Every field is a boxed Long or a String, so each stays null until set.
 */
package com.zentevio.mobile.im.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;

/**
 * A disk file shared into a topic.
 */
public class TopicAttachment extends JSONObjectAble implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Long topicId;
	private Long fid;
	private String name;
	/**
	 * size is a boxed Long, so a caller that unboxes it must first check for null or risk a
	 * NullPointerException.
	 */
	private Long size;
	private Long createUserId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTopicId() {
		return topicId;
	}

	public void setTopicId(Long topicId) {
		this.topicId = topicId;
	}

	public Long getFid() {
		return fid;
	}

	public void setFid(Long fid) {
		this.fid = fid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Long getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(Long createUserId) {
		this.createUserId = createUserId;
	}

}
