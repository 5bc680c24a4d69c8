/*
 * A plain bean for one chat participant, with getters and setters only and no checks on any value.
 * It is Serializable with a fixed serialVersionUID, and it is the element type of
 * UpdateTopicByInviteData's member list. The no-argument constructor leaves every field null.
 */
package com.zentevio.mobile.im.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;

/**
 * A member of a topic (a chat participant): user id and shown name.
 */
public class GtalkUser extends JSONObjectAble implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long uid;
	private String name;
	private String avatarSmall;
	private String placeHolder;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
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

	public String getPlaceHolder() {
		return placeHolder;
	}

	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
	}

	public GtalkUser() {
	}

	/**
	 * Sets only id and name; avatarSmall and placeHolder stay null until set.
	 */
	public GtalkUser(Long uid, String name) {
		this.uid = uid;
		this.name = name;
	}

}
