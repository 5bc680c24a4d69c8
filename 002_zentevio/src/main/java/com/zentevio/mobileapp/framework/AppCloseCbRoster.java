/*
 * Keeps a process-wide list of callbacks to run when an app-close broadcast arrives. The single
 * instance is created lazily by getInstance or init, and its constructor registers a receiver for
 * that action that only accepts senders holding the named permission. On receipt the receiver
 * marks BaseApplication as closed and runs every callback from last added to first, logging and
 * skipping any that throw. It then calls destroy, which unregisters the receiver, empties the list
 * and clears the instance, so the next getInstance builds and registers a fresh one.
 */
package com.zentevio.mobileapp.framework;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.List;
import java.util.Vector;

/**
 * 当app退出的时候其Application继承类穿插执行做配置使用（可以多个）
 */
public class AppCloseCbRoster {
	public static interface AppCloseCb {
		public void execute();
	}

	private static AppCloseCbRoster instance = null;

	/**
	 * Needs BaseApplication.getApp() to be set already, because the constructor calls
	 * registerReceiver on whatever context it is given.
	 */
	public synchronized static AppCloseCbRoster getInstance() {
		if (instance == null) {
			instance = new AppCloseCbRoster(BaseApplication.getApp());
		}
		return instance;
	}

	public synchronized static AppCloseCbRoster init(Application application) {
		if (instance == null) {
			instance = new AppCloseCbRoster(application);
		}
		return instance;
	}

	private String getLogTag() {
		return "zentevio:" + this.getClass().getSimpleName();
	}

	private List<AppCloseCb> cbList = new Vector<AppCloseCb>();
	private Context application = null;

	private AppCloseCbRoster(Context application) {
		super();
		this.application = application;
		IntentFilter broadcastFilter = new IntentFilter();
		broadcastFilter.addAction("com.zentevio.mobile.appclose");
		application.registerReceiver(appCloseMsgReceiver, broadcastFilter,
				"com.zentevio.mobile.permission.gleasyapp", null);
	}

	public void addCb(AppCloseCb cb) {
		if (cb == null) {
			return;
		}
		// Equality is by equals, so adding the same callback twice still runs it once per close.
		if (!cbList.contains(cb)) {
			cbList.add(cb);
		}
	}

	public void removeCb(AppCloseCb cb) {
		if (cb == null) {
			return;
		}
		cbList.remove(cb);
	}

	public void destroy() {
		if (appCloseMsgReceiver != null) {
			application.unregisterReceiver(appCloseMsgReceiver);
			appCloseMsgReceiver = null;
		}

		cbList.clear();
		instance = null;
	}

	private BroadcastReceiver appCloseMsgReceiver = new BaseExCatchedReceiver() {
		@Override
		public void doOnReceive(final Context context, Intent intent) {
			Log.i(getLogTag(), getClass().getSimpleName()
					+ " rec MSG_APP_CLOSE");
			BaseApplication.setClose();
			// Walks by index from the end, so a callback that removes itself only shifts entries
			// that have already run.
			for (int i = cbList.size() - 1; i >= 0; i--) {
				AppCloseCb cb = cbList.get(i);
				if (cb != null) {
					try {
						cb.execute();
					} catch (Exception e) {
						Log.e(getLogTag(), "", e);
					}
				}
			}
			destroy();
		}
	};
}
