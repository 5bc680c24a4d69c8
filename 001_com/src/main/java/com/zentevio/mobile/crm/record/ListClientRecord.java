/*
 * Holds one page of clients with a total count and id-to-name maps for clients, opportunities and
 * deals.
 */
package com.zentevio.mobile.crm.record;

import com.zentevio.mobile.crm.domain.Client;

import java.util.List;
import java.util.Map;

public class ListClientRecord {

	public List<Client> list;
	public Integer count;
	public Map<Long, String> clientNameMap;
	public Map<Long, String> opportunityNameMap;
	public Map<Long, String> dealNameMap;

}
