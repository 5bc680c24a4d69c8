/*
 * Holds a produce listing result: an item count, the produces, and two price totals.
 */
package com.zentevio.mobile.crm.produce;

import com.zentevio.mobile.crm.domain.Produce;

import java.util.List;

public class ListProduceRes {

	public Integer count;

	public List<Produce> list;

	public Double totalExceptPrice;

	public Double totalPrice;

}
