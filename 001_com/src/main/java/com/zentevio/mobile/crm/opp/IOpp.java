/*
 * Gives access to an opportunity, its client and its custom field and extra info lists.
 * OppActivity returns empty lists; OppAddActivity returns null for the opportunity and the lists.
 */
package com.zentevio.mobile.crm.opp;

import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.domain.Opportunity;

import java.util.List;

public interface IOpp {
	Opportunity getOpp();
	Client getClient();
	void setClient(Client client);
	List<CustomFieldValue> getValueList();
	List<CustomField> getCustomFieldList();
	List<ClientExtraInfo> getExInfoList();
	
}
