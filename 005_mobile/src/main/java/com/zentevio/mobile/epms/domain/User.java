/*
 * Member record of an id and a name with plain accessors, extending BaseObject like the other
 * records here.
 */
package com.zentevio.mobile.epms.domain;

/**
 * 项目成员
 */
public class User extends BaseObject {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String name;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
