/*
 * Holds the user's profile fields behind getters only, with no setters in this class; every field
 * is boxed or a reference, so any getter can return null.
 */
package com.zentevio.mobile.platform;

import java.io.Serializable;

import com.zentevio.mobile.util.JSONObjectAble;

/**
 * The logged-in user as {@code /person/info/getUserInfoByUserIdAction.json} returns it (data.userInfo).
 */
public class UserInfo extends JSONObjectAble implements Serializable {
	/**
	 * A fixed serial version, so serialized copies still load after changes that keep the fields
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private Long userId;
	private Byte userType;
	private String userAccount;
	private String name;
	private String pinyin;
	private String position;
	private String avatarBig;
	private String avatarSmall;
	private String bgSmall;
	private Long companyId;
	private String zentevioEmail;
	private Long departmentId;
	/**
	 * A Byte code whose values are not defined here; unboxing a null value throws
	 * NullPointerException.
	 */
	private Byte gender;
	private String location;

	public Long getUserId() {
		return userId;
	}

	public Byte getUserType() {
		return userType;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getPosition() {
		return position;
	}

	public String getAvatarBig() {
		return avatarBig;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public String getBgSmall() {
		return bgSmall;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public String getZentevioEmail() {
		return zentevioEmail;
	}

	public Long getDepartmentId() {
		return departmentId;
	}

	public Byte getGender() {
		return gender;
	}

	public String getLocation() {
		return location;
	}
}
