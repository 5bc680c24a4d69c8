/*
 * Holds a single public string constant that other classes can reference.
 */
package com.zentevio.util;

public class SystemCircleUtil {
	
	public static final String SYSTEM_CIRCLE_IM = "im";
	
}
