/*
 * Holds the id and name of one city from the address list.
 */
package com.zentevio.mobile.contact.domain;

import java.io.Serializable;

/**
 * A city of the address list (/uiCommon/address/get.json).
 */
public class City implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A Long wrapper, so a city without an id holds null.
	 */
	private Long cid;
	private String cname;

	public Long getCid() {
		return cid;
	}

	public void setCid(Long cid) {
		this.cid = cid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

}
