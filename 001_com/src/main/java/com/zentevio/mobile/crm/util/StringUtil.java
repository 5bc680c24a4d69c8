package com.zentevio.mobile.crm.util;

/**
 * String helpers for the CRM plug-in.
 */
public class StringUtil {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
