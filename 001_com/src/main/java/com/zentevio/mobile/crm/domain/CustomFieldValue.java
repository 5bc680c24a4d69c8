/*
 * Holds one option of a custom field as plain fields with getters and setters.
 */
package com.zentevio.mobile.crm.domain;

/**
 * 自定义字段的一个选项。
 */
public class CustomFieldValue extends BaseObject {
	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * It must equal the owning CustomField's id for valueOf to pick this option; valueOf joins the
	 * matching names as "A,B". A null here throws in that loop.
	 */
	private Long customFieldId;
	private String name;
	private Integer value;
	private Integer showOrder;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCustomFieldId() {
		return customFieldId;
	}

	public void setCustomFieldId(Long customFieldId) {
		this.customFieldId = customFieldId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public Integer getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(Integer showOrder) {
		this.showOrder = showOrder;
	}

}
