/*
 * Single-method callback taking an untyped result, which the receiver casts as needed.
 */
package com.zentevio.mobile.crm.interfaces;

public interface ICallBack {
	void exe(Object obj);
}
