/*
 * Pairs one Client with a list of manager uids, both held in public fields.
 */
package com.zentevio.mobile.crm.record;

import com.zentevio.mobile.crm.domain.Client;

import java.util.List;

public class AtUser {

	public Client client;
	public List<Long> managerUidList;

}
