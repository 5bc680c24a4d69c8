/*
 * Holds a serializable list of Contact entries and builds a transient map from user id to Contact
 * on the first synchronized call. While the list is null, the getter returns null.
 */
package com.zentevio.mobile.contact.domain.gson;

import com.zentevio.mobile.contact.domain.Contact;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeletedStaffs implements Serializable {
	private static final long serialVersionUID = 2352438298591609646L;

	List<Contact> userInfos;

	public List<Contact> getUserInfos() {
		return this.userInfos;
	}

	public void setUserInfos(List<Contact> userInfos) {
		this.userInfos = userInfos;
	}

	private transient Map<Long, Contact> userInfosUidMap;

	public synchronized Map<Long, Contact> getUserInfosUidMap() {
		if (this.userInfos == null) {
			return null;
		}

		if (this.userInfosUidMap == null) {
			this.userInfosUidMap = new ConcurrentHashMap<Long, Contact>();
			for (Contact u : userInfos) {
				// ConcurrentHashMap refuses null keys, so contacts without a user id are skipped.
				if (u.getUserId() != null) {
					this.userInfosUidMap.put(u.getUserId(), u);
				}
			}
		}
		return this.userInfosUidMap;
	}

}
