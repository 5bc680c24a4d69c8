/*
 * Holds, in public fields, an opportunity together with its client, extra info list, custom field
 * values, custom field definitions and opportunity custom field info.
 */
package com.zentevio.mobile.crm.opp;

import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.OpportunityCustomFieldInfo;

import java.util.List;

public class ListOppDetail {
     public Opportunity opportunity;
     public Client client;
     public List<ClientExtraInfo> exList;
     public List<CustomFieldValue> valueList;
     public List<CustomField> customFieldList;
     public List<OpportunityCustomFieldInfo> customList;
}
