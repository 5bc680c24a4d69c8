/*
 * Holds one contact card with its person, company and avatar fields and its dates. Cards order by
 * alpha section, then by pinyin, so a sorted list of cards splits into alphabetic sections. All
 * fields use wrapper types, so a value the service leaves out stays null.
 */
package com.zentevio.mobile.contact.domain;

import com.zentevio.mobile.library.component.alphalist.AlphaUtil;
import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;
import java.util.Date;

/**
 * A contact card (a friend's card or a company staff member), as the person services return it.
 */
public class Card extends JSONObjectAble implements Serializable, Comparable<Card> {
	/**
	 * Fixes the serialized form's version, so serialized cards still read back after fields
	 * change.
	 */
	private static final long serialVersionUID = 1L;
	private Long id;
	private Long ownerId;
	private Long userId;
	private String userAccount;
	/**
	 * Byte wrappers, not byte, so an unset code reads as null, not 0; unboxing a null one throws
	 * NullPointerException.
	 */
	private Byte userType;
	private Byte connected;
	private String name;
	/**
	 * Drives the order within a section in compareTo, ignoring case.
	 */
	private String pinyin;
	private Byte gender;
	private Date birthday;
	private Byte birthdayType;
	private String location;
	private String zentevioEmail;
	private String defaultEmail;
	private String email;
	private String avatarBig;
	private String avatarSmall;
	private String bgBig;
	private String bgSmall;
	private String position;
	private Long departmentId;
	private String departmentName;
	private Long companyId;
	private String companyName;
	private String abbreviation;
	private String introduction;
	private String industry;
	private String scale;
	private Byte sync;
	private Byte syncAvatar;
	private Byte syncBg;
	private String colorWord;
	private Byte status;
	private Date readTime;
	private Date createTime;
	private Date updateTime;
	/**
	 * The list section key; compareTo reads a null section as "#".
	 */
	private String alpha;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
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

	public Byte getConnected() {
		return connected;
	}

	public void setConnected(Byte connected) {
		this.connected = connected;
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

	public Byte getGender() {
		return gender;
	}

	public void setGender(Byte gender) {
		this.gender = gender;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public Byte getBirthdayType() {
		return birthdayType;
	}

	public void setBirthdayType(Byte birthdayType) {
		this.birthdayType = birthdayType;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public String getBgBig() {
		return bgBig;
	}

	public void setBgBig(String bgBig) {
		this.bgBig = bgBig;
	}

	public String getBgSmall() {
		return bgSmall;
	}

	public void setBgSmall(String bgSmall) {
		this.bgSmall = bgSmall;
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

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public Byte getSync() {
		return sync;
	}

	public void setSync(Byte sync) {
		this.sync = sync;
	}

	public Byte getSyncAvatar() {
		return syncAvatar;
	}

	public void setSyncAvatar(Byte syncAvatar) {
		this.syncAvatar = syncAvatar;
	}

	public Byte getSyncBg() {
		return syncBg;
	}

	public void setSyncBg(Byte syncBg) {
		this.syncBg = syncBg;
	}

	public String getColorWord() {
		return colorWord;
	}

	public void setColorWord(String colorWord) {
		this.colorWord = colorWord;
	}

	public Byte getStatus() {
		return status;
	}

	public void setStatus(Byte status) {
		this.status = status;
	}

	public Date getReadTime() {
		return readTime;
	}

	public void setReadTime(Date readTime) {
		this.readTime = readTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getAlpha() {
		return alpha;
	}

	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}

	/**
	 * Cards sort by their alpha section (" " first, "#" last, letters between), then by pinyin
	 * within a section.
	 */
	@Override
	public int compareTo(Card another) {
		// A card with no section is placed with the "#" section, not before the others.
		String a1 = alpha == null ? "#" : alpha;
		String a2 = another.getAlpha() == null ? "#" : another.getAlpha();
		int c = AlphaUtil.stringCompareTo(a1, a2);
		// Only cards in the same section get this far, so pinyin sorts names inside one section.
		if (c == 0) {
			String p1 = pinyin == null ? "" : pinyin;
			String p2 = another.getPinyin() == null ? "" : another.getPinyin();
			// A null pinyin counts as "" and sorts first in its section. Case is ignored, so
			// "zhang" and "ZHANG" compare as 0 and their order depends on the sort used. For
			// example "zhang" before "Zhao", since 'n' < 'o'.
			c = p1.compareToIgnoreCase(p2);
		}
		return c;
	}

}
