/*
 * Pairs a uid with a role id. Both are boxed, so a numeric role comparison must check for null
 * first or unboxing throws.
 */
package com.zentevio.mobile.epms.domain;

/**
 * 用户与项目的关系, roleId 小于3为项目管理者
 */
public class UserProjectRelation extends BaseObject {
	private static final long serialVersionUID = 1L;
	private Long uid;
	private Integer roleId;
	public Long getUid() {
		return uid;
	}
	public void setUid(Long uid) {
		this.uid = uid;
	}
	public Integer getRoleId() {
		return roleId;
	}
	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}
}
