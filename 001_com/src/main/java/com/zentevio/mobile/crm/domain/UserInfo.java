/*
 * Holds one colleague's profile: user id, display name, small avatar reference, company id, a
 * status code and an email address. There are plain getters and setters only, so any field reads
 * null until it is set.
 */
package com.zentevio.mobile.crm.domain;

/**
 * 从 OS 取来的同事/公司信息(staffs、company)。
 */
public class UserInfo extends BaseObject {
	private static final long serialVersionUID = 1L;

	private Long userId;
	private String name;
	private String avatarSmall;
	private Long companyId;
	/**
	 * Kept as a raw code; this class gives its values no meaning.
	 */
	private Integer userStatus;
	private String zentevioEmail;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public void setAvatarSmall(String avatarSmall) {
		this.avatarSmall = avatarSmall;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public Integer getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(Integer userStatus) {
		this.userStatus = userStatus;
	}

	public String getZentevioEmail() {
		return zentevioEmail;
	}

	public void setZentevioEmail(String zentevioEmail) {
		this.zentevioEmail = zentevioEmail;
	}

}
