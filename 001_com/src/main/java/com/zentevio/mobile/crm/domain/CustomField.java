/*
 * Describes one custom field definition as plain fields with getters and setters. The custom field
 * info valueOf builders read its id, type code and isTimeSeg flag.
 */
package com.zentevio.mobile.crm.domain;

/**
 * 自定义字段定义。customFieldTypeId 是 FieldType 的代码。
 */
public class CustomField extends BaseObject {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String nameId;
	/**
	 * It must be non-null for valueOf, which unboxes it. Codes outside FieldType's range map to
	 * EMPTY, so such a field gets no defaults.
	 */
	private Integer customFieldTypeId;
	private Byte isRequseted;
	/**
	 * valueOf compares it to a Byte of 1 with equals, so null throws there and any other value
	 * counts as not segmented.
	 */
	private Byte isTimeSeg;
	private Integer showOrder;
	private Integer type;
	private Long companyId;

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

	public String getNameId() {
		return nameId;
	}

	public void setNameId(String nameId) {
		this.nameId = nameId;
	}

	public Integer getCustomFieldTypeId() {
		return customFieldTypeId;
	}

	public void setCustomFieldTypeId(Integer customFieldTypeId) {
		this.customFieldTypeId = customFieldTypeId;
	}

	public Byte getIsRequseted() {
		return isRequseted;
	}

	public void setIsRequseted(Byte isRequseted) {
		this.isRequseted = isRequseted;
	}

	public Byte getIsTimeSeg() {
		return isTimeSeg;
	}

	public void setIsTimeSeg(Byte isTimeSeg) {
		this.isTimeSeg = isTimeSeg;
	}

	public Integer getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(Integer showOrder) {
		this.showOrder = showOrder;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

}
