/*
 * Public holder with no behavior that groups client, company-client, case box, opportunity and
 * deal lists with a Long-keyed client map; every field starts null.
 */
package com.zentevio.mobile.crm.msg;

import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Opportunity;

import java.util.List;
import java.util.Map;

public class ListCurrent {
	public List<Client> clientList;
	public List<Client> clientCompanyList;
	public List<CaseBox> caseBoxList;
	public List<Opportunity> opportunityList;
	public List<Deal> dealList;
	public Map<Long, Client> clientMap;
}
