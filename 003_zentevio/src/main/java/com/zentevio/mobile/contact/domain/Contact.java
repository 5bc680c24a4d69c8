/*
 * Holds the part of a person the contact caches keep. Its fields match Card's names and types,
 * such as name, pinyin, the email fields, avatars, department and company, with no dates or sync
 * flags. Contact has no compareTo, so unlike Card and Box it has no natural order, and lists of
 * contacts must be given a Comparator to sort.
 */
package com.zentevio.mobile.contact.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;
import java.util.Date;

/**
 * What the contact caches know of one person: built from a card, a staff entry or a deleted staff.
 */
public class Contact extends JSONObjectAble implements Serializable {
	/**
	 * Fixes the serialized form's version, so cached contacts still read back after fields change.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Kept apart from cardId and userId, so one person can carry a contact id, a card id and a
	 * user id at once; any of them may be null.
	 */
	private Long id;
	private Long cardId;
	private Long userId;
	private String userAccount;
	/**
	 * A Byte wrapper as on Card, so an unset type stays null; unboxing it to a byte throws
	 * NullPointerException.
	 */
	private Byte userType;
	private String name;
	/**
	 * Stored as given, with no case folding here; Card's compareTo ignores case on its pinyin, but
	 * Contact has no order of its own.
	 */
	private String pinyin;
	/**
	 * The three email fields are kept apart as on Card, so each may be null while the others are
	 * set.
	 */
	private String email;
	private String zentevioEmail;
	private String defaultEmail;
	private String avatarBig;
	private String avatarSmall;
	private String position;
	/**
	 * The department and company ids sit beside their names, so a name can be shown without a
	 * lookup; nothing here keeps id and name in step.
	 */
	private Long departmentId;
	private String departmentName;
	private Long companyId;
	private String companyName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCardId() {
		return cardId;
	}

	public void setCardId(Long cardId) {
		this.cardId = cardId;
	}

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getZentevioEmail() {
		return zentevioEmail;
	}

	public void setZentevioEmail(String zentevioEmail) {
		this.zentevioEmail = zentevioEmail;
	}

	public String getDefaultEmail() {
		return defaultEmail;
	}

	public void setDefaultEmail(String defaultEmail) {
		this.defaultEmail = defaultEmail;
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

	public Long getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(Long departmentId) {
		this.departmentId = departmentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

}
