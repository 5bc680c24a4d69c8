/*
 * Pairs a user id with a case-folder id for one member; unlike the other relation classes it has
 * no id field of its own, and type is stored as given.
 */
package com.zentevio.mobile.crm.domain;

/**
 * 案例夹的成员; type 区分权限。
 */
public class UserCaseRelation extends BaseObject {
	private static final long serialVersionUID = 1L;

	private Long uid;
	private Byte type;
	private Long caseId;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public Byte getType() {
		return type;
	}

	public void setType(Byte type) {
		this.type = type;
	}

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

}
