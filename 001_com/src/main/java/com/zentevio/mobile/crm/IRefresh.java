/*
 * Single-method contract that asks an implementer to refresh itself.
 */
package com.zentevio.mobile.crm;

public interface IRefresh {
	void refresh();
	
}
