/*
 * Payload of the name search: a list of CrmDataIdx entries.
 */
package com.zentevio.mobile.crm.contact;

import com.zentevio.mobile.crm.index.CrmDataIdx;

import java.util.List;

public class SearchClient {
	public List<CrmDataIdx> list;

}
