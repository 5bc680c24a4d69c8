/*
 * Lazily created singleton that keeps a list of restart callbacks and runs them when the
 * application receives the "com.zentevio.mobile.gapprestart" broadcast. Construction registers the
 * receiver on the application and subscribes to app close. On close, destroy unregisters the
 * receiver, clears the callbacks and drops the instance, so the next getInstance builds a fresh
 * one.
 */
package com.zentevio.mobileapp.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.List;
import java.util.Vector;

public class GappRestartCbRoster {

	private static GappRestartCbRoster instance;

	/**
	 * Registered with a permission, so only broadcasters holding it are delivered. The null
	 * handler means the receiver runs on the main thread.
	 */
	private GappRestartCbRoster(BaseApplication baseApplication) {
		this.baseApplication = baseApplication;

		IntentFilter loginFilter = new IntentFilter();
		loginFilter.addAction("com.zentevio.mobile.gapprestart");
		baseApplication.registerReceiver(restartReceiver, loginFilter,
				"com.zentevio.mobile.permission.gleasyapp", null);

		AppCloseCbRoster.getInstance().addCb(appCloseCb);
	}

	/**
	 * single instance
	 */
	public static synchronized GappRestartCbRoster getInstance() {
		// Synchronized, so concurrent first calls create a single instance.
		if (instance == null) {
			instance = new GappRestartCbRoster(BaseApplication.getApp());
		}
		return instance;
	}

	private String getLogTag() {
		return "zentevio" + ":" + getClass().getSimpleName();
	}

	public interface GappRestartCb {
		public void execute();
	}

	private AppCloseCbRoster.AppCloseCb appCloseCb = new AppCloseCbRoster.AppCloseCb() {
		@Override
		public void execute() {
			GappRestartCbRoster.this.destroy();
		}
	};

	private BroadcastReceiver restartReceiver = new BaseExCatchedReceiver() {

		@Override
		public void doOnReceive(Context context, Intent intent) {
			// Runs callbacks from the last to the first, so a callback that removes itself does
			// not shift entries still to be visited. For example, with [a, b, c], if c removes
			// itself, indices 1 and 0 remain valid. An exception from one callback is logged, and
			// the rest still run.
			Log.i(GappRestartCbRoster.this.getLogTag(), getClass().getSimpleName()
					+ " rec MSG_USER_CHANGE");

			// 因为Gappcb里面可能有逻辑导致unRegist自身的会有同步删除队列的情况发生！
			for (int i = cbList.size() - 1; i >= 0; i--) {
				GappRestartCb cb = cbList.get(i);
				if (cb == null) {
					continue;
				}
				try {
					cb.execute();
				} catch (Exception e) {
					Log.e(GappRestartCbRoster.this.getLogTag(), "", e);
				}
			}
		}
	};

	private BaseApplication baseApplication;

	public void addCb(GappRestartCb gappRestartCb) {

		// Null callbacks and duplicates are ignored, so each callback runs once per broadcast.
		if (gappRestartCb == null) {
			return;
		}
		if (cbList.contains(gappRestartCb)) {
			return;
		}
		cbList.add(gappRestartCb);
	}

	public void removeCb(GappRestartCb gappRestartCb) {
		if (gappRestartCb == null) {
			return;
		}
		cbList.remove(gappRestartCb);
	}

	public void destroy() {
		// The null check makes a second destroy skip unregistering, while the list and the
		// instance are still cleared.
		if (restartReceiver != null) {
			baseApplication.unregisterReceiver(restartReceiver);
			AppCloseCbRoster.getInstance().removeCb(appCloseCb);
			restartReceiver = null;
		}
		cbList.clear();
		instance = null;
	}

	/**
	 * A Vector, so single add, remove and get calls are synchronized.
	 */
	private List<GappRestartCb> cbList = new Vector<GappRestartCb>();
}
