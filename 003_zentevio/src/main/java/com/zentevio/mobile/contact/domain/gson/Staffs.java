/*
 * Serializable holder for a linked list of Long values, stored and returned by the accessor pair
 * without copying.
 */
package com.zentevio.mobile.contact.domain.gson;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Staffs implements Serializable {
	private static final long serialVersionUID = -1236592617162158286L;

	LinkedList<Long> staffs;

	public List<Long> getStaffs() {
		return staffs;
	}

	public void setStaffs(LinkedList<Long> staffs) {
		this.staffs = staffs;
	}

}
