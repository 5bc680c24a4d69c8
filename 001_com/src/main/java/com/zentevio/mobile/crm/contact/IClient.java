/*
 * Read access to a client together with its custom field definitions, custom field values and
 * extra info entries.
 */
package com.zentevio.mobile.crm.contact;

import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;

import java.util.List;

public interface IClient {
	public Client getClient() ;
	public List<CustomFieldValue> getValueList();
	public List<CustomField> getCustomFieldList();
	public List<ClientExtraInfo> getExInfoList();
}
