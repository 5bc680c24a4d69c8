/*
 * Holds one department row as a plain bean with getters and setters, serializable and JSON-capable
 * through its parent class; the parentId and level fields place it in the department tree.
 */
package com.zentevio.mobile.contact.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;
import java.util.Date;

/**
 * A department of the company. Top departments have level 1; parentId is 0 for them.
 */
public class Department extends JSONObjectAble implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	/**
	 * A primitive, so a department whose parentId was never set reads as 0, the same as a top
	 * department.
	 */
	private long parentId;
	private int level;
	/**
	 * Boxed, unlike id and parentId, so it may be null when the source gave no company.
	 */
	private Long companyId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

}
