/*
 * Holds a serializable list of Staff entries and builds a transient map from user id to Staff on
 * the first synchronized call. While the list is null, the getter returns null and builds nothing.
 */
package com.zentevio.mobile.contact.domain.gson;

import com.zentevio.mobile.contact.domain.Staff;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserInfos implements Serializable {
	private static final long serialVersionUID = 2352438298591609646L;

	LinkedList<Staff> userInfos;

	public List<Staff> getUserInfos() {
		return this.userInfos;
	}

	public void setUserInfos(LinkedList<Staff> userInfos) {
		this.userInfos = userInfos;
	}

	private transient Map<Long, Staff> userInfosUidMap;

	public synchronized Map<Long, Staff> getUserInfosUidMap() {
		if (this.userInfos == null) {
			return null;
		}

		if (this.userInfosUidMap == null) {
			this.userInfosUidMap = new ConcurrentHashMap<Long, Staff>();
			// When two entries share a user id, the later one in list order replaces the earlier.
			for (Staff u : userInfos) {
				this.userInfosUidMap.put(u.getUserId(), u);
			}
		}
		return this.userInfosUidMap;
	}

}
