/*
 * Public-field holder for a deal-list result: the deals, a count, client names by id,
 * DealCustomFieldInfo lists keyed by Long, and two price totals.
 */
package com.zentevio.mobile.crm.list;

import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.DealCustomFieldInfo;

import java.util.List;
import java.util.Map;

public class ListDeal {
    public List<Deal> list;
    public Map<Long, String> clientNameMap;
    public Map<Long, List<DealCustomFieldInfo>> cusMap;
    public int count;

    public double totalPrice;

    public double collectedPrice;
}
