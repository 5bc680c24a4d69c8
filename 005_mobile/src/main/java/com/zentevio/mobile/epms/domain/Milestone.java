/*
 * Milestone record with id, pId, pCreatorId, name, description and end date. The accessors are
 * plain pass-throughs, and nothing checks the date or the text.
 */
package com.zentevio.mobile.epms.domain;

import java.util.Date;

/**
 * 里程碑
 */
public class Milestone extends BaseObject {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Long pId;
	private Long pCreatorId;
	private String msName;
	private String msDescription;
	/**
	 * The setter keeps the Date reference itself, so later changes to that Date object show here.
	 */
	private Date msEndDate;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getpId() {
		return pId;
	}
	public void setpId(Long pId) {
		this.pId = pId;
	}
	public Long getpCreatorId() {
		return pCreatorId;
	}
	public void setpCreatorId(Long pCreatorId) {
		this.pCreatorId = pCreatorId;
	}
	public String getMsName() {
		return msName;
	}
	public void setMsName(String msName) {
		this.msName = msName;
	}
	public String getMsDescription() {
		return msDescription;
	}
	public void setMsDescription(String msDescription) {
		this.msDescription = msDescription;
	}
	public Date getMsEndDate() {
		return msEndDate;
	}
	public void setMsEndDate(Date msEndDate) {
		this.msEndDate = msEndDate;
	}
}
