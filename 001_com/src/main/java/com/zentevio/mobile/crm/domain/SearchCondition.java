/*
 * Holds one saved search condition: its id, the name shown for it and a searchType byte; the class
 * only stores these values and checks none of them.
 */
package com.zentevio.mobile.crm.domain;

/**
 * 保存的搜索条件。
 */
public class SearchCondition extends BaseObject {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private Byte searchType;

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

	public Byte getSearchType() {
		return searchType;
	}

	public void setSearchType(Byte searchType) {
		this.searchType = searchType;
	}

}
