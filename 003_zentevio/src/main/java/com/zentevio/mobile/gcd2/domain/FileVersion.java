package com.zentevio.mobile.gcd2.domain;

import com.zentevio.mobile.util.JSONObjectAble;

/**
 * One stored version of a disk file, as listed with its records.
 */
public class FileVersion extends JSONObjectAble {
	private Long id = null;
	private Long fid = null;
	private String hash = null;
	private Long size = null;
	private Long updatorId = null;
	private String createTime = null;
	private String updateTime = null;

	public Long getId() {
		return id;
	}
}
