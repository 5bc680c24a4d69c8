/*
 * Top-level activity that returns 0 as its layout id and null as its start URL.
 */
package com.zentevio.mobile.wb.activity;

import com.zentevio.mobile.activity.BaseTopActivity;

public class YourActivity extends BaseTopActivity {
	@Override
	protected int getRootLayoutId() {
		return 0;
	}
	@Override
	protected String getInitUrl() {
		return null;
	}
}
