/*
 * Holds a deal together with its client, extra client info, custom field definitions, deal custom
 * field info and field values. It has public fields only and no logic.
 */
package com.zentevio.mobile.crm.deal;

import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.DealCustomFieldInfo;

import java.util.List;

public class ListDealDetail {

	public Client client;
	public Deal deal;
	public List<ClientExtraInfo> exList;
	public List<CustomField> customFieldList;
	public List<DealCustomFieldInfo> customList;
	public List<CustomFieldValue> valueList;

}
