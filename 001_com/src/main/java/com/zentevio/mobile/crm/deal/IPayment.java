/*
 * Read access to a deal and to one of its payments.
 */
package com.zentevio.mobile.crm.deal;

import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.DealPayment;

public interface IPayment {

	public Deal getDeal();

	public DealPayment getDealPayment();

}
