/*
 * Holds the member list returned after an invite changes a topic. The list is stored and returned
 * as given and stays null until set.
 */
package com.zentevio.mobile.im.model.ret;

import com.zentevio.mobile.im.domain.GtalkUser;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of updateTopicByInviteAction: the topic's members after the change.
 */
public class UpdateTopicByInviteData implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<GtalkUser> gtalkUsers;

	public List<GtalkUser> getGtalkUsers() {
		return gtalkUsers;
	}

	public void setGtalkUsers(List<GtalkUser> gtalkUsers) {
		this.gtalkUsers = gtalkUsers;
	}

}
