/*
 * Result holder with one public list of Long user ids, which starts out null.
 */
package com.zentevio.mobile.gcd2.model.rt;

import com.zentevio.mobile.util.JSONObjectAble;

import java.util.List;

public class CabinetUserIdsRT extends JSONObjectAble {
	public List<Long> userIds = null;

	public CabinetUserIdsRT() {
	}
}
