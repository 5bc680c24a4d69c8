package com.zentevio.mobile.home.activity;

import android.util.Log;

import com.zentevio.mobile.activity.BasePhoneGapActivity;

/**
 * Root layout id 0 and no heartbeat, the same setup as WelcomeActivity.
 */
public class LoginActivity extends BasePhoneGapActivity {

	@Override
	protected int getRootLayoutId() {
		return 0;
	}

	//only logs the user change; this activity is not closed
	@Override
	protected void detealUserChange() {
		Log.i(getLogTag(), this.getClass().getSimpleName() + "rec detealUserChange not close");
	}

	@Override
	protected boolean isNeedHeartBeat() {
		return false;
	}
}
