/*
 * Holds a produce search reply: opportunity id, relation list, a Long-keyed produce map and a
 * count.
 */
package com.zentevio.mobile.crm.produce;

import com.zentevio.mobile.crm.domain.OpportunityProduceRelation;
import com.zentevio.mobile.crm.domain.Produce;

import java.util.List;
import java.util.Map;

public class SearchProducesResult {

	public Long	opportunityId;
	public List<OpportunityProduceRelation> list;
	public Map<Long, Produce> produceMap;
	public Integer count;

}
