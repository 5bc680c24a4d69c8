package com.zentevio.mobile.crm.index;

import java.io.Serializable;

/**
 * One hit of the CRM search index (searchClientByName): the indexed item's id and name.
 * isCaseLimit 3 marks a company client.
 */
public class CrmDataIdx implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long itemId;
	private String name;
	private Byte isCaseLimit;

	public Long getItemId() {
		return itemId;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Byte getIsCaseLimit() {
		return isCaseLimit;
	}

	public void setIsCaseLimit(Byte isCaseLimit) {
		this.isCaseLimit = isCaseLimit;
	}
}
