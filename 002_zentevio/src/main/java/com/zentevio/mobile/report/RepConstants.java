/*
 * Holds the report module's list page size, set to thirty.
 */
package com.zentevio.mobile.report;

public class RepConstants {
	public static final Integer LIST_PAGE_SIZE=30;
	
}
