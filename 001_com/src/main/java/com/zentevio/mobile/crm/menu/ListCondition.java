/*
 * Holder for a list of search conditions; MenuActivity casts fetched data to it.
 */
package com.zentevio.mobile.crm.menu;

import com.zentevio.mobile.crm.domain.SearchCondition;

import java.util.List;

public class ListCondition {
	public List<SearchCondition> list;
}
