/*
 * Resizable activity that returns 0 as its root layout id.
 */
package com.zentevio.mobile.wb.activity;

// 回复等的窗口
public class OaReplyActivity extends ResizableActivity {
	@Override
	protected int getRootLayoutId() {
		return 0;
	}
}
