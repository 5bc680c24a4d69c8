/*
 * Welcome screen on the PhoneGap base that stays open when the user changes. Its lifecycle
 * overrides only delegate to the base class.
 */
package com.zentevio.mobile.home.activity;

import android.os.Bundle;
import android.util.Log;

import com.zentevio.mobile.activity.BasePhoneGapActivity;

public class WelcomeActivity extends BasePhoneGapActivity{

	@Override
	protected int getRootLayoutId() {
		return 0;
	}
	
	//only logs the user change; this activity is not closed
	@Override
	protected void detealUserChange(){
		Log.i(getLogTag(), this.getClass().getSimpleName()+ "rec detealUserChange not close");
	}

	@Override
	protected boolean isNeedHeartBeat() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Only delegates; the base class does the cleanup.
		super.onDestroy();
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// Only delegates; the base class handles creation with the saved state.
		super.doOnCreate(savedInstanceState);
		
	}
	
}
