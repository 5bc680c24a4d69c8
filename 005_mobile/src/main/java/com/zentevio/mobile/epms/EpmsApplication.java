/*
 * At app start, after base setup, initializes EpmsConstants URLs, then runs Reg.init.
 */
package com.zentevio.mobile.epms;

import com.zentevio.mobileapp.framework.BaseApplication;

public class EpmsApplication extends BaseApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		EpmsConstants.initUrl();
		Reg.init();
	}
}
