/*
 * Holds only a uid, as a Long that stays null until set.
 */
package com.zentevio.mobile.crm.domain;

/**
 * CRM 管理员。
 */
public class Manager extends BaseObject {
	private static final long serialVersionUID = 1L;

	private Long uid;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

}
