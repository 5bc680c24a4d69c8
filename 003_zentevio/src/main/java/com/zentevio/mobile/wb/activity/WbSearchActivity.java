/*
 * Phone-gap activity that returns 0 as its root layout id.
 */
package com.zentevio.mobile.wb.activity;

import com.zentevio.mobile.activity.BasePhoneGapActivity;

public class WbSearchActivity extends BasePhoneGapActivity {
		@Override
		protected int getRootLayoutId() {
			return 0;
		}
}
