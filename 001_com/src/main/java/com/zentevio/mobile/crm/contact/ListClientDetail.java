/*
 * Payload that the detail, create and update requests are parsed into: the client plus its custom
 * fields, values, extra info and a Long-to-name map.
 */
package com.zentevio.mobile.crm.contact;

import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientCustomFieldInfo;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;

import java.util.List;
import java.util.Map;

public class ListClientDetail {
	public Client client;
	public List<ClientCustomFieldInfo> customList;
	public Map<Long, String> clientNameMap;
	public List<ClientExtraInfo> exInfoList;
	public List<CustomField> customFieldList;
	public List<CustomFieldValue> valueList;
}
