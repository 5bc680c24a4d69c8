/*
 * Holder of a public list of Long user ids, null until assigned.
 */
package com.zentevio.mobile.gcd2.model.rt;

import com.zentevio.mobile.util.JSONObjectAble;

import java.util.List;

public class ShareFileAllUsersRT extends JSONObjectAble {
	public List<Long> users = null;

	public ShareFileAllUsersRT() {
	}
	
}
