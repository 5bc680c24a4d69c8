/*
 * Keeps the bundle context the OSGi framework passes to start in a static field that
 * getBundleContext returns to this package, and logs each start and stop under the runtime class
 * name.
 */
package com.zentevio.mobileapp.framework;

import android.util.Log;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class BaseBundleActivator implements BundleActivator{
    /**
     * Shared by every instance and null until start runs; stop leaves it set.
     */
    static BundleContext bundleContext = null;
	private String getLogTag() {
		return this.getClass().getName();
	}
	@Override
	public void start(BundleContext context) throws Exception {
		bundleContext = context;
		Log.i(getLogTag(),"你号我是插件,我已经启动了"+" 我的BundleId为："+context.getBundle().getName());
	}
	@Override
	public void stop(BundleContext context) {
		Log.i(getLogTag(),"你号我是插件,我被停止了"+" 我的BundleId为："+context.getBundle().getName());
	}
	/**
	 * Returns null if start has not yet been called.
	 */
	static BundleContext getBundleContext() {
		return bundleContext;
	}

}
