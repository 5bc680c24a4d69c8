/*
 * Resizable activity that returns 0 as its root layout id.
 */
package com.zentevio.mobile.wb.activity;

public class WbDetailActivity extends ResizableActivity {
	@Override
	protected int getRootLayoutId() {
		return 0;
	}
}
