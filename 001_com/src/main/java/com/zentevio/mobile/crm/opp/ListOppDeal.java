/*
 * Holder for a list of deals, two long-keyed maps and a count.
 */
package com.zentevio.mobile.crm.opp;

import com.zentevio.mobile.crm.domain.Deal;

import java.util.List;
import java.util.Map;

public class ListOppDeal {
	 List<Deal> list;
	Map<Long,String> clientnameMap;
	Map<Long, Object> cusMap;
	int count;
}
