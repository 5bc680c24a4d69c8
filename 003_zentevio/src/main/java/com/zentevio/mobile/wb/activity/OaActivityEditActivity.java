/*
 * Resizable activity that returns 0 as its root layout id.
 */
package com.zentevio.mobile.wb.activity;

// 新建编辑活动的界面
public class OaActivityEditActivity extends ResizableActivity {
	@Override
	protected int getRootLayoutId() {
		return 0;
	}
}
