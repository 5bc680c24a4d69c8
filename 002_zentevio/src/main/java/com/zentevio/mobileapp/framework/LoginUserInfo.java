package com.zentevio.mobileapp.framework;

import com.zentevio.mobile.util.JSONObjectAble;

/**
 * The logged-in user as plug-ins see it: read with Gson from the host's {@code userInfo} JSON.
 */
public class LoginUserInfo extends JSONObjectAble {
	private Long userId;
	private String userAccount;
	private String name;

	public Long getUserId() {
		return userId;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public String getName() {
		return name;
	}
}
