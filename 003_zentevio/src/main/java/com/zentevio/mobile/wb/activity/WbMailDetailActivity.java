/*
 * Phone-gap activity with root layout id 0 that opens the bundled mail-detail HTML page as its
 * start URL.
 */
package com.zentevio.mobile.wb.activity;

import com.zentevio.mobile.activity.BasePhoneGapActivity;

public class WbMailDetailActivity extends BasePhoneGapActivity {
	@Override
	protected int getRootLayoutId() {
		return 0;
	}
	@Override
	protected String getInitUrl() {
		return "file:///android_asset/www/modules/prjs/wb/html/WbMailDetail.html";
	}
}
