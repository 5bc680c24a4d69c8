/*
 * Payload of the custom-field request: field definitions and their values, filled by Gson.
 */
package com.zentevio.mobile.crm.contact;

import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;

import java.util.List;

public class ListCustom {
	public List<CustomField> list;
	public List<CustomFieldValue> valueList;
}
