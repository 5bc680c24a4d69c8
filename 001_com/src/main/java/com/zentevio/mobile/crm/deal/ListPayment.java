/*
 * Holder with a single public field carrying one deal payment.
 */
package com.zentevio.mobile.crm.deal;

import com.zentevio.mobile.crm.domain.DealPayment;

public class ListPayment {

	public DealPayment dealPayment;

}
