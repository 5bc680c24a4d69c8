/*
 * Holds one public map from string keys to integer values.
 */
package com.zentevio.mobile.crm.list;

import java.util.Map;

public class Count {
	public Map<String, Integer> result;

}
