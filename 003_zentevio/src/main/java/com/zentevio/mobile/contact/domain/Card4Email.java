/*
 * Serializable data holder for a contact card used in email features. It holds card and user ids,
 * account, user type, name, pinyin, both avatar sizes, the in-app address and a list of other
 * addresses. It has no logic: each getter returns its field as stored, and each setter replaces
 * it.
 */
package com.zentevio.mobile.contact.domain;

import java.io.Serializable;
import java.util.List;

public class Card4Email implements Serializable {

	/**
	 * Fixed at 1, so saved or passed forms stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Ids and user type are boxed Longs and may be null; unboxing a null value into a long throws.
	 */
	private Long cardId;
	private String avatarSmall;
	private String zentevioEmail;
	private String name;
	private Long userId;
	private String avatarBig;
	/**
	 * The setter keeps the caller's list and the getter hands back that same object, so changes
	 * made through either side show in this card.
	 */
	private List<String> emails;
	private String userAccount;
	private String pinyin;
	private Long userType;

	public Long getCardId() {
		return cardId;
	}

	public void setCardId(Long cardId) {
		this.cardId = cardId;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public void setAvatarSmall(String avatarSmall) {
		this.avatarSmall = avatarSmall;
	}

	public String getZentevioEmail() {
		return zentevioEmail;
	}

	public void setZentevioEmail(String zentevioEmail) {
		this.zentevioEmail = zentevioEmail;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getAvatarBig() {
		return avatarBig;
	}

	public void setAvatarBig(String avatarBig) {
		this.avatarBig = avatarBig;
	}

	public List<String> getEmails() {
		return emails;
	}

	public void setEmails(List<String> emails) {
		this.emails = emails;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public Long getUserType() {
		return userType;
	}

	public void setUserType(Long userType) {
		this.userType = userType;
	}

}
