/*
 * Links one follow-up record to one case folder by their ids, with an id of its own for the link;
 * the fields are plain nullable values without validation.
 */
package com.zentevio.mobile.crm.domain;

/**
 * 跟进记录与案例夹的关联。
 */
public class RecordCaseRelation extends BaseObject {
	private static final long serialVersionUID = 1L;

	private Long id;
	private Long caseId;
	private Long recordId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

}
