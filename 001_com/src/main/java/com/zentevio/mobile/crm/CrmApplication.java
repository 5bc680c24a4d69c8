/*
 * After the framework application's own setup, this initialises the CRM URLs and then calls
 * Reg.init, once per process start.
 */
package com.zentevio.mobile.crm;

import android.util.Log;

import com.zentevio.mobileapp.framework.BaseApplication;

public class CrmApplication extends BaseApplication {
	public void onCreate() {
	    super.onCreate();
	    	Log.i(getLogTag(), "CrmApplication----onCreate");
		CrmConstants.initUrl();
		Reg.init();

	}
}
