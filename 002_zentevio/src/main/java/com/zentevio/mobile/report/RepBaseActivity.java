/*
 * Base for report screens. The final doOnCreate first runs RepModel's quiet SSO sync; if that
 * returns false it closes the screen with gapiProcClose and skips the subclass hook rptOnCreate.
 */
package com.zentevio.mobile.report;

import android.os.Bundle;

import com.zentevio.mobile.report.model.RepModel;
import com.zentevio.mobileapp.framework.GActivity;

public abstract class RepBaseActivity extends GActivity {

	public static final String TAG_ALERT="TAG_ALERT";
	
	@Override
	final protected void doOnCreate(Bundle savedInstanceState) {
		if(!RepModel.getInstance().doSsoSynQuitely()){
			gapiProcClose();
			return;
		}
		rptOnCreate(savedInstanceState);
	}

	abstract protected void rptOnCreate(Bundle savedInstanceState);

}
