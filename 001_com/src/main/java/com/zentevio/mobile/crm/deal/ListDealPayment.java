/*
 * Result of a payment list request; the fragments read only list, allowing null.
 */
package com.zentevio.mobile.crm.deal;

import com.zentevio.mobile.crm.domain.DealPayment;

import java.util.List;

public class ListDealPayment {

	public int count;
	public int type;
	public List<DealPayment> list;

}
