package com.zentevio.mobile.gcd2.model;

import com.zentevio.mobile.util.JSONObjectAble;

/**
 * One manager of the company disk cabinets.
 */
public class FileCabinetManager extends JSONObjectAble {
	private Long userId = null;

	public Long getUserId() {
		return userId;
	}
}
