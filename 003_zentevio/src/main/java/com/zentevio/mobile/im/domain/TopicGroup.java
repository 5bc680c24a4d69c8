/*
 * A plain Serializable bean for one of a user's topic groups, with getters and setters only and no
 * checks.
 */
package com.zentevio.mobile.im.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;

/**
 * A user's group of topics (getTopicGroupsByUserIdAction); the "all topics" group has no id.
 */
public class TopicGroup extends JSONObjectAble implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed so it can be null, as it is for the all-topics group, so callers comparing ids must
	 * handle null.
	 */
	private Long id;
	private Long userId;
	private String groupName;
	/**
	 * Boxed and may be null; nothing in this class sorts or compares by it.
	 */
	private Integer showOrder;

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

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Integer getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(Integer showOrder) {
		this.showOrder = showOrder;
	}

}
