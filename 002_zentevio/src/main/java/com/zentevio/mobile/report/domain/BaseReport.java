/*
 * An abstract serializable bean with the fields every report shares: its id, the user uid, the
 * template tid, the company and the creation time, each with a plain getter and setter. createTime
 * is a mutable Date kept by reference.
 */
package com.zentevio.mobile.report.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * A report of one user for one template and period; period text and parsing are the subclass's.
 */
public abstract class BaseReport implements Serializable {
	private static final long serialVersionUID = -7416530409137361071L;

	private Long id;
	private Long uid;
	private Long tid;
	private Long companyId;
	private Date createTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public Long getTid() {
		return tid;
	}

	public void setTid(Long tid) {
		this.tid = tid;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Gives the report's period split into parts; each subclass decides the array's length and
	 * content.
	 */
	public abstract String[] getPeriodParsed();
}
