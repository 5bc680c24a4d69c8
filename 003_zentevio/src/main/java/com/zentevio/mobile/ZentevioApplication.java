/*
 * Application subclass that starts the plugin framework to supply its system bundle context, then
 * fills the URL constants and prepares download storage and Reg during onCreate.
 */
package com.zentevio.mobile;

import android.util.Log;

import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.platform.ApkPlugManager;
import com.zentevio.mobile.platform.DownloadCtxDAO;
import com.zentevio.mobileapp.framework.BaseApplication;

import org.osgi.framework.BundleContext;

public class ZentevioApplication extends BaseApplication {

	@Override
	protected BundleContext genBundleContext() {
		// The manager must be initialized here because getInstance is used on the very next line.
		ApkPlugManager.getAndInit(this);
		return ApkPlugManager.getInstance().getFrame().getSystemBundleContext();
	}

	@Override
	public void onCreate() {
		Log.w(getLogTag(), "ZentevioApplication start");
		super.onCreate();

		ZentevioConstants.initUrl();
		GcdConstants.URL.init();//强制提前初始化Url.init()方法

		DownloadCtxDAO.initInstance(this);
		Reg.init();
	}

}
