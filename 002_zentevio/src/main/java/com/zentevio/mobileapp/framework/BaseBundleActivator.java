/*
 * OSGi activator whose start stores the bundle context in a static field that
 * BaseApplication.genBundleContext reads. stop only logs, so the stored context stays set after
 * the bundle stops.
 */
package com.zentevio.mobileapp.framework;

import android.util.Log;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class BaseBundleActivator implements BundleActivator {
	static BundleContext bundleContext = null;

	private String getLogTag() {
		return this.getClass().getName();
	}

	@Override
	public void start(BundleContext context) throws Exception {
		bundleContext = context;
		Log.i(getLogTag(), "你号我是插件,我已经启动了 我的BundleId为："
				+ context.getBundle().getName());
	}

	@Override
	public void stop(BundleContext context) {
		Log.i(getLogTag(), "你号我是插件,我被停止了 我的BundleId为："
				+ context.getBundle().getName());
	}

	static BundleContext getBundleContext() {
		return bundleContext;
	}

}
