/*
 * Local activity that records itself as the latest top activity when reused with a new intent, and
 * requests logout when back has no fragment left to pop.
 */
package com.zentevio.mobile.activity;

import android.content.Intent;

import com.zentevio.mobile.platform.GmActivityManager;

public abstract class BaseLocalTopActivity extends BaseLocalActivity {
	@Override
	protected void onNewIntent(Intent intent) {
		// Registered before the superclass handles the intent.
		GmActivityManager.getInstance().setTopLatest(this);
		super.onNewIntent(intent);
	}
	
	
	@Override
	public void onBackPressed() {
		// nothing left on the fragment back stack: log out
		if (!gapiPopFragBackStack()) {
			requestLogout();
		}
	}
}
