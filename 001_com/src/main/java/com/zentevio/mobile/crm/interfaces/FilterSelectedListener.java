/*
 * Callback reporting one filter choice as a key and value pair.
 */
package com.zentevio.mobile.crm.interfaces;

public interface FilterSelectedListener {
	
	public void selected(String key, String value);
	
}
