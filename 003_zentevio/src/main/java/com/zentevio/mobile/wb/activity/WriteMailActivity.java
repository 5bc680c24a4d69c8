/*
 * Resizable activity that returns 0 as its root layout id.
 */
package com.zentevio.mobile.wb.activity;

// 写邮件的窗口
public class WriteMailActivity extends ResizableActivity {
	@Override
	protected int getRootLayoutId() {
		return 0;
	}
}
