/*
 * Describes a user: names, emails, account, card and user ids, avatars, type and status. It is
 * built either by a constructor or by from, which reads a Map through ObjectMapTool. isRemoved is
 * derived from userStatus.
 */
package com.zentevio.mobile.wb2.domain;

import com.zentevio.util.ObjectMapTool;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

public class WbUser implements Serializable {
	/**
	 * Fixed explicitly. Changing it makes previously serialized WbUser data fail to deserialize.
	 */
	private static final long serialVersionUID = -2147433051138186902L;
	/**
	 * The five string fields start as "". from overwrites all of them except zentevioName with
	 * what ObjectMapTool returns.
	 */
	private String name = "";
	private String zentevioName = "";
	private String email = "";
	private String userAccount = "";
	private String zentevioEmail = "";
	private Long cardId;
	private Long uid;
	private String avatarSmall;
	private String avatarBig;
	private int userType;
	/**
	 * Starts at 1, so a new user is not removed until the status is set to 0.
	 */
	private int userStatus = 1;

	public WbUser() {
	}

	/**
	 * Leaves cardId and avatarBig null, userType 0, userStatus 1, and zentevioName and the other
	 * two emails as "".
	 */
	public WbUser(Long uid, String name, String email, String avatarSmall) {
		this.uid = uid;
		this.name = name;
		this.email = email;
		this.avatarSmall = avatarSmall;
	}

	/**
	 * A null map gives null, not an empty user. zentevioName is never read from the map and stays
	 * "".
	 */
	public static WbUser from(Map<String, Object> data) {
		WbUser obj = null;
		if (data == null) {
			obj = null;
		} else {
			obj = new WbUser();
			obj.setCardId(ObjectMapTool.getLong(data, "cardId"));
			// The map key is "userId", but the value is stored as uid.
			obj.setUid(ObjectMapTool.getLong(data, "userId"));
			obj.setEmail(ObjectMapTool.getString(data, "email"));
			obj.setName(ObjectMapTool.getString(data, "name"));
			obj.setAvatarSmall(ObjectMapTool.getString(data, "avatarSmall"));
			obj.setAvatarBig(ObjectMapTool.getString(data, "avatarBig"));
			// With commons-lang NumberUtils, a null or unparsable value gives the default 1. For
			// example "abc" gives 1, while "0" gives 0 and makes isRemoved true.
			obj.setUserStatus(NumberUtils.toInt(ObjectMapTool.getString(data,
					"userStatus"), 1));
			obj.setZentevioEmail(ObjectMapTool.getString(data, "zentevioEmail"));
			obj.setUserAccount(ObjectMapTool.getString(data, "userAccount"));
			// With no default given, a null or unparsable value gives 0.
			obj.setUserType(NumberUtils.toInt(ObjectMapTool.getString(data,
					"userType")));
		}
		return obj;
	}

	/**
	 * Only status 0 counts as removed. For example 2 or -1 return false.
	 */
	public boolean isRemoved() {
		return this.userStatus == 0;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getZentevioName() {
		return zentevioName;
	}

	public void setZentevioName(String zentevioName) {
		this.zentevioName = zentevioName;
	}

	public String getZentevioEmail() {
		return zentevioEmail;
	}

	public void setZentevioEmail(String zentevioEmail) {
		this.zentevioEmail = zentevioEmail;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getCardId() {
		return cardId;
	}

	public void setCardId(Long cardId) {
		this.cardId = cardId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public void setAvatarSmall(String avatarSmall) {
		this.avatarSmall = avatarSmall;
	}

	public String getAvatarBig() {
		return avatarBig;
	}

	public void setAvatarBig(String avatarBig) {
		this.avatarBig = avatarBig;
	}

	@Override
	public String toString() {
		return name;
	}
}
