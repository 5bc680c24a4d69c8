/*
 * Declares a single boolean check() for implementers to supply.
 */
package com.zentevio.mobile.crm.record;

public interface IParam {

	public boolean check();
}
