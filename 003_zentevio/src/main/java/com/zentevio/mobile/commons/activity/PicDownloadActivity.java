/*
 * A BasePhoneGapActivity whose only added behaviour is returning 0 from getRootLayoutId.
 */
package com.zentevio.mobile.commons.activity;

import com.zentevio.mobile.activity.BasePhoneGapActivity;

public class PicDownloadActivity extends BasePhoneGapActivity {

	@Override
    protected int getRootLayoutId() {
	    return 0;
    }
	

	
}
