/*
 * Application that, on creation, loads resource URLs, registers the screens in Reg, sets up shared
 * preferences and then publishes itself through getInstance.
 */
package com.zentevio.mobile.bpm;

import com.zentevio.mobile.bpm.util.ResourceConfig;
import com.zentevio.mobile.bpm.util.SharedPreferencesManager;
import com.zentevio.mobileapp.framework.BaseApplication;

public class BpmApplication extends BaseApplication{
	
	public static final String TAG = "BpmApplication";
	
	/**
	 * Stays null until onCreate reaches its final step.
	 */
	private static BpmApplication instance = null;
	
	public static BpmApplication getInstance(){
		return instance;
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        ResourceConfig.initUrl();
        Reg.init();
        SharedPreferencesManager.init(this);
        instance = this;
    }
	
}
