/*
 * Base for list fragments that shares a page size of 30 with its subclasses.
 */
package com.zentevio.mobile.report.home;

import com.zentevio.mobile.report.RepBaseFrag;

public abstract class BaseListFrag  extends RepBaseFrag{
	static final int pageSize = 30;
}
