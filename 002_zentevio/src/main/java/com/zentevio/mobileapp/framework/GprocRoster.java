/*
 * Keeps one process-wide registry that maps a process name (pname) to a GprocCtx describing the
 * activity, package, url and flags used for that name. getInstance creates the single instance
 * lazily under the class lock. addGprocCtx replaces any entry with the same pname, and getCtx
 * returns null for unknown names. destroy drops the static instance, so the next getInstance
 * starts with an empty map.
 */
package com.zentevio.mobileapp.framework;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GprocRoster {

	/**
	 * Immutable description of one registered process; the constructor asks the PackageManager to
	 * derive singleInstance.
	 */
	public static class GprocCtx {
		public final String pname;
		public final String activity;
		public final String url;
		public final String pkgName;
		public final boolean sendAuth;
		public final boolean singleInstance;
		/**
		 * package为apk插件
		 */
		public final boolean apkPlug;

		/**
		 * The shorter constructors pass null pkgName (meaning the app's own package), and false
		 * for sendAuth and apkPlug.
		 */
		public GprocCtx(String pname, String activity, String url) {
			this(pname, activity, url, null, false, false);
		}

		public GprocCtx(String pname, String activity, String url, String pkgName) {
			this(pname, activity, url, pkgName, false, false);
		}

		public GprocCtx(String pname, String activity, String url, String pkgName, boolean sendAuth) {
			this(pname, activity, url, pkgName, sendAuth, false);
		}

		public GprocCtx(String pname, String activity, String url, String pkgName, boolean sendAuth, boolean apkPlug) {
			this.url = url;
			this.pname = pname;
			this.activity = activity;
			this.sendAuth = sendAuth;
			this.apkPlug = apkPlug;

			PackageManager pm = BaseApplication.getApp().getPackageManager();

			// A null, empty or all-space pkgName falls back to the running app's package name.
			if (!StringUtils.isBlank(pkgName)) {
				this.pkgName = pkgName;
			} else {
				this.pkgName = BaseApplication.getApp().getPackageName();
			}

			ComponentName component = new ComponentName(this.pkgName, this.activity);
			ActivityInfo info = null;
			try {
				// If the activity cannot be found, info stays null and singleInstance is false.
				info = pm.getActivityInfo(component, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (info != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
				this.singleInstance = true;
			} else {
				this.singleInstance = false;
			}
		}
	}

	/**
	 * Keyed by pname; the last added context for a name wins.
	 */
	private Map<String, GprocCtx> pnameActivitMap = new HashMap<String, GprocCtx>();
	private final Application application;

	private static String getLogTag() {
		return "zentevio:" + FrameworkIntentUtil.class.getSimpleName();
	}

	private GprocRoster() {
		this.application = BaseApplication.getApp();
	}

	public void addGprocCtx(GprocCtx processCtx) {
		pnameActivitMap.put(processCtx.pname, processCtx);
	}

	public GprocCtx getCtx(String pname) {
		return pnameActivitMap.get(pname);
	}

	private static GprocRoster instance = null;

	public static synchronized GprocRoster getInstance() {
		if (instance == null) {
			instance = new GprocRoster();
		}
		return instance;
	}

	/**
	 * Clears only the static reference; code still holding the old instance keeps its map.
	 */
	public void destroy() {
		instance = null;
	}
}
