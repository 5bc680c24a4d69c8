/*
 * Serializable bean of seven nullable fields (id, tid, target, company id and three Byte values)
 * with plain getters and setters that do no checks.
 */
package com.zentevio.mobile.report.domain;

import java.io.Serializable;

public class TempleAuth implements Serializable {

	private static final long serialVersionUID = -4729180877736480034L;
	private Long id;
	private Long tid;
	private Long target;
	private Byte type;
	private Byte leader;
	private Byte seftDept;
	private Long companyId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTid() {
		return tid;
	}

	public void setTid(Long tid) {
		this.tid = tid;
	}

	public Long getTarget() {
		return target;
	}

	public void setTarget(Long target) {
		this.target = target;
	}

	public Byte getType() {
		return type;
	}

	public void setType(Byte type) {
		this.type = type;
	}

	public Byte getLeader() {
		return leader;
	}

	public void setLeader(Byte leader) {
		this.leader = leader;
	}

	public Byte getSeftDept() {
		return seftDept;
	}

	public void setSeftDept(Byte seftDept) {
		this.seftDept = seftDept;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	/**
	 * Lists every field in declaration order and prints null for unset wrappers, for example
	 * TempleAuth [id=1, tid=2, target=null, type=null, leader=null, seftDept=null,
	 * companyId=null].
	 */
	@Override
	public String toString() {
		return "TempleAuth [id=" + id + ", tid=" + tid + ", target=" + target
				+ ", type=" + type + ", leader=" + leader + ", seftDept="
				+ seftDept + ", companyId=" + companyId + "]";
	}	
}
