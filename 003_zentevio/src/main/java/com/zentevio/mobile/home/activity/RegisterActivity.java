/*
 * Registration screen on the resizable base, with both hooks answering constants.
 */
package com.zentevio.mobile.home.activity;

import com.zentevio.mobile.wb.activity.ResizableActivity;

public class RegisterActivity extends ResizableActivity {

	@Override
	protected int getRootLayoutId() {
		return 0;
	}

	@Override
	protected boolean isNeedHeartBeat() {
		return false;
	}

}
