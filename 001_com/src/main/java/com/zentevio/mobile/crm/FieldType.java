package com.zentevio.mobile.crm;

/**
 * 自定义字段的类型。The ordinal is the custom_field_type_id the server stores, so the order
 * must not change.
 */
public enum FieldType {
	EMPTY, TEXTFIELD, TEXTAREA, RADIO, CHECKBOX, MENU, DATE;

	/**
	 * Type for a stored code; codes outside the range give EMPTY.
	 */
	public static FieldType valueOf(int ordinal) {
		if (ordinal < 0 || ordinal >= values().length) {
			return EMPTY;
		}
		return values()[ordinal];
	}
}
