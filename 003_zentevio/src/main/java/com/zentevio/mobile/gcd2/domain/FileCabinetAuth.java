package com.zentevio.mobile.gcd2.domain;

import com.zentevio.mobile.util.JSONObjectAble;

/**
 * One user's right on a company-disk cabinet; auth 3 marks a leader.
 */
public class FileCabinetAuth extends JSONObjectAble {
	private Long targetId = null;
	private Integer auth = null;

	public Long getTargetId() {
		return targetId;
	}

	public Integer getAuth() {
		return auth;
	}
}
