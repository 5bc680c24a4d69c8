/*
 * Supplies the current search condition; CriteriaOppListFrag reads its id to filter opportunities.
 */
package com.zentevio.mobile.crm.criteria;

import com.zentevio.mobile.crm.domain.SearchCondition;

/**
 * 搜索条件
 */
public interface ICondition {
	public SearchCondition getCondition();
}
