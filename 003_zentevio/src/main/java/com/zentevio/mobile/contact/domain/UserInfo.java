/*
 * Holds one user record as a serializable, JSON-capable bean: account, type and status codes,
 * display fields, avatars, position and company. Each field is boxed or a reference, so any of
 * them may be null when the source leaves it out.
 */
package com.zentevio.mobile.contact.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;
import java.util.Date;

/**
 * A user (or the company itself) as handed to plug-ins by OsService; userStatus 1 is active, 0 deleted.
 */
public class UserInfo extends JSONObjectAble implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long userId;
	private String userAccount;
	/**
	 * Byte, not byte: comparing it straight with a number unboxes it and throws
	 * NullPointerException when the value is null.
	 */
	private Byte userType;
	/**
	 * Also a nullable Byte, so a status check should test for null before it compares with 1 or 0.
	 */
	private Byte userStatus;
	private String name;
	private String pinyin;
	/**
	 * The big and small avatars are two separate strings, each set on its own; setting one leaves
	 * the other unchanged.
	 */
	private String avatarBig;
	private String avatarSmall;
	private String position;
	/**
	 * May be null, so a check that the user belongs to a given company should compare in a
	 * null-safe way.
	 */
	private Long companyId;
	private String zentevioEmail;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public Byte getUserType() {
		return userType;
	}

	public void setUserType(Byte userType) {
		this.userType = userType;
	}

	public Byte getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(Byte userStatus) {
		this.userStatus = userStatus;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getAvatarBig() {
		return avatarBig;
	}

	public void setAvatarBig(String avatarBig) {
		this.avatarBig = avatarBig;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public void setAvatarSmall(String avatarSmall) {
		this.avatarSmall = avatarSmall;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public String getZentevioEmail() {
		return zentevioEmail;
	}

	public void setZentevioEmail(String zentevioEmail) {
		this.zentevioEmail = zentevioEmail;
	}

}
