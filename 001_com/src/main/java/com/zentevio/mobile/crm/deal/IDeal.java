/*
 * Gives fragments read access to the deal a host activity shows, along with its client,
 * opportunity, extra client info and custom fields. The two payment fragments cast their activity
 * to it and use getDeal.
 */
package com.zentevio.mobile.crm.deal;

import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Opportunity;

import java.util.List;

public interface IDeal {

	public Client getClient();

	public Deal getDeal();

	public Opportunity getOpp();

	public List<ClientExtraInfo> getExInfoList();

	public List<CustomField> getCustomFieldList();

	public List<CustomFieldValue> getValueList();

}
