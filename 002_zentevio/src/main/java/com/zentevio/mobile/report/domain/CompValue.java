/*
 * A serializable bean that ties a report (rid) and a template field (compId) to the stored value
 * text, together with the company id. Each field has a plain getter and setter and stays null
 * until it is set.
 */
package com.zentevio.mobile.report.domain;

import java.io.Serializable;

/**
 * The value (HTML) one report gives one template field.
 */
public class CompValue implements Serializable {
	private static final long serialVersionUID = 5610412783564219817L;

	private Long id;
	private Long rid;
	private Long compId;
	private Long companyId;
	private String value;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getRid() {
		return rid;
	}

	public void setRid(Long rid) {
		this.rid = rid;
	}

	public Long getCompId() {
		return compId;
	}

	public void setCompId(Long compId) {
		this.compId = compId;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
