/*
 * Serializable pair of a display name and a user account string. No field is checked, so either
 * may be null or empty, and serialVersionUID is fixed at 1.
 */
package com.zentevio.mobile.calendar.vo;

import java.io.Serializable;

/**
 * 联系人信息（共享人、消息发送人）
 * 
 */
public class ContactInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String userAccount;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

}
