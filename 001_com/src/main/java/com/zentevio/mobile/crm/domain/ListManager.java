/*
 * Wraps a company id and its list of Manager entries, with no logic.
 */
package com.zentevio.mobile.crm.domain;

import java.util.List;

/**
 * listManagerAction 的结果: 公司 id 与管理员列表。
 */
public class ListManager extends BaseObject {
	private static final long serialVersionUID = 1L;

	private Long companyId;
	private List<Manager> list;

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public List<Manager> getList() {
		// Returns the stored list itself, which is null until setList is called.
		return list;
	}

	public void setList(List<Manager> list) {
		this.list = list;
	}

}
