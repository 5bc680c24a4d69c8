/*
 * Contact data with getters only, so the fields are either set through reflection or stay at their
 * defaults. Absent values stay null.
 */
package com.zentevio.mobile.epms;

import com.zentevio.mobile.epms.domain.BaseObject;

/**
 * 联系人信息, 由主程序 os.loadStaffs / os.loadCompany 返回的 json 解析
 */
public class UserInfo extends BaseObject {
	private static final long serialVersionUID = 1L;
	private Long userId;
	private String name;
	private String avatarSmall;
	/**
	 * Boxed Byte, so a missing status is null rather than 0.
	 */
	private Byte userStatus;//1 已激活
	public Long getUserId() {
		return userId;
	}
	public String getName() {
		return name;
	}
	public String getAvatarSmall() {
		return avatarSmall;
	}
	public Byte getUserStatus() {
		return userStatus;
	}
}
