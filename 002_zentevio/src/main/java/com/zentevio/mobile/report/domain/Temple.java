/*
 * A serializable template bean with plain getters and setters; Component and BaseReport point to
 * it by their tid fields. period and periodMore are kept as raw strings, and nothing here parses
 * or checks them. status is a boxed Byte that may be null, and startTime is a mutable Date kept by
 * reference.
 */
package com.zentevio.mobile.report.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * A report template: period is "n:天|周|月|年", periodMore the days of it ("1,3,5"); status 1 = in use.
 */
public class Temple implements Serializable {
	private static final long serialVersionUID = 2876160519341958210L;

	private Long id;
	private String name;
	private Byte status;
	private String period;
	private String periodMore;
	private Date startTime;
	private Long companyId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Byte getStatus() {
		return status;
	}

	public void setStatus(Byte status) {
		this.status = status;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getPeriodMore() {
		return periodMore;
	}

	public void setPeriodMore(String periodMore) {
		this.periodMore = periodMore;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}
}
