/*
 * A serializable bean with plain getters and setters for a user's id, display name and two avatar
 * strings, one small and one big. Every field is an object and stays null until it is set.
 */
package com.zentevio.mobile.report.domain;

import java.io.Serializable;

/**
 * A colleague as the host's staff list gives it.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = -617508118290046447L;

	private Long userId;
	private String name;
	private String avatarSmall;
	private String avatarBig;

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

	public String getAvatarBig() {
		return avatarBig;
	}

	public void setAvatarBig(String avatarBig) {
		this.avatarBig = avatarBig;
	}
}
