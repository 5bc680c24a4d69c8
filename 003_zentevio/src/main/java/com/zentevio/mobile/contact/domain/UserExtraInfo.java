/*
 * Holds one extra profile item of a user, linked by userId and described by type, name and
 * content, with creation and update times.
 */
package com.zentevio.mobile.contact.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;
import java.util.Date;

/**
 * One extra item of a user's own profile; same kinds as CardExtraInfo.
 */
public class UserExtraInfo extends JSONObjectAble implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Long userId;
	/**
	 * A free string, not an enum, so any value the source sends is kept as is.
	 */
	private String type;
	private String name;
	private String content;
	/**
	 * Date is mutable and kept by reference, so changing a Date after setting or getting it
	 * changes this item too.
	 */
	private Date createTime;
	private Date updateTime;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
