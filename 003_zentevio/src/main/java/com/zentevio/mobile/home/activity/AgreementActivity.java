/*
 * Agreement screen built on the PhoneGap base activity, with both hooks answering constants.
 */
package com.zentevio.mobile.home.activity;

import com.zentevio.mobile.activity.BasePhoneGapActivity;

public class AgreementActivity extends BasePhoneGapActivity {

	@Override
	protected int getRootLayoutId() {
		return 0;
	}

	@Override
	protected boolean isNeedHeartBeat() {
		return false;
	}
}
