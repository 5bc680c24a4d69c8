/*
 * Public-field holder for an opportunity-list result: the opportunities, a count, client names by
 * id, OpportunityCustomFieldInfo lists keyed by Long, and total and estimate prices.
 */
package com.zentevio.mobile.crm.list;

import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.OpportunityCustomFieldInfo;

import java.util.List;
import java.util.Map;

public class ListOpp {
    public List<Opportunity> list;
    public Map<Long, String> clientNameMap;
    public Map<Long, List<OpportunityCustomFieldInfo>> cusMap;
    public int count;

    public double totalPrice;

    public double estimatePrice;
}
