/*
 * Top-level activity that returns 0 as its root layout id.
 */
package com.zentevio.mobile.wb.activity;

import com.zentevio.mobile.activity.BaseTopActivity;

public class WbDataListActivity extends BaseTopActivity {
	@Override
	protected int getRootLayoutId() {
		return 0;
	}
}
