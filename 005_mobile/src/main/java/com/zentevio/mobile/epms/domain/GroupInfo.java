/*
 * Group record with id, name, uid and a display position. As an IOrder, it reports showOrder as
 * its order value.
 */
package com.zentevio.mobile.epms.domain;

import com.zentevio.mobile.epms.interfaces.IOrder;

/**
 * 项目分组
 */
public class GroupInfo extends BaseObject implements IOrder {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String name;
	private Long uid;
	private Integer showOrder;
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
	public Long getUid() {
		return uid;
	}
	public void setUid(Long uid) {
		this.uid = uid;
	}
	public Integer getShowOrder() {
		return showOrder;
	}
	public void setShowOrder(Integer showOrder) {
		this.showOrder = showOrder;
	}
	@Override
	public Integer getOrder() {
		return showOrder;
	}
}
