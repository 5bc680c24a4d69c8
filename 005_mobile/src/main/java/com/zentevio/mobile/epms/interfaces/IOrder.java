/*
 * Declares one method, getOrder, for implementers to return an Integer.
 */
package com.zentevio.mobile.epms.interfaces;

public interface IOrder {
	
	public Integer getOrder();	
}
