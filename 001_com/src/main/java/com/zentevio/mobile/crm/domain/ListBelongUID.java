/*
 * Holds a list of user ids, stored and returned by reference without copying.
 */
package com.zentevio.mobile.crm.domain;

import java.util.List;

public class ListBelongUID {
	private List<Long> uidsList;

	public List<Long> getUidsList() {
		return uidsList;
	}

	public void setUidsList(List<Long> uidsList) {
		this.uidsList = uidsList;
	}
	
}
