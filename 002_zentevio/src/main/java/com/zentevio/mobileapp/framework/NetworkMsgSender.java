/*
 * Rebroadcasts connectivity changes as an app-wide event. init() builds one instance, and its
 * constructor registers a receiver for connectivity-change broadcasts. That registration is
 * limited to senders holding the app's permission, and it also adds a close callback to
 * AppCloseCbRoster. On each change the receiver sends a global-event intent carrying a fixed event
 * id, and only receivers with the same permission get it. At app close the callback unregisters
 * the receiver and takes itself off the roster.
 */
package com.zentevio.mobileapp.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class NetworkMsgSender {

	/**
	 * The constructor replaces this value, so the receiver that gets registered and later
	 * unregistered is the one created there.
	 */
	private NetworkReceiver networkReceiver = new NetworkReceiver();
	private static NetworkMsgSender instance;
	private BaseApplication baseApplication;
	private AppCloseCbRoster.AppCloseCb appCloseCb = new AppCloseCbRoster.AppCloseCb() {

		@Override
		public void execute() {
			baseApplication.unregisterReceiver(networkReceiver);
			AppCloseCbRoster.getInstance().removeCb(appCloseCb);
		}
	};

	/**
	 * Synchronized, so concurrent first calls build only one instance and register only one
	 * receiver.
	 */
	public static synchronized NetworkMsgSender init() {
		if (instance == null) {
			instance = new NetworkMsgSender(BaseApplication.getApp());
		}
		return instance;
	}

	private NetworkMsgSender(BaseApplication baseApplication) {
		this.baseApplication = baseApplication;
		networkReceiver = new NetworkReceiver();
		IntentFilter networkFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// With a broadcast permission given, only senders that hold it reach this receiver.
		this.baseApplication.registerReceiver(networkReceiver, networkFilter,
				"com.zentevio.mobile.permission.gleasyapp", null);
		AppCloseCbRoster.getInstance().addCb(appCloseCb);
	}

	private class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent globalIntent = new Intent();
			globalIntent.putExtra("ipc.eventId",
					"Constants.system.evt.connectivityChange");
			// The body is the literal four-letter string, not an absent extra, so listeners
			// reading it get a non-null value.
			globalIntent.putExtra("ipc.messageBody", "null");
			globalIntent.setAction("com.zentevio.mobile.globalEvtNotify");
			baseApplication.sendBroadcast(globalIntent,
					"com.zentevio.mobile.permission.gleasyapp");
		}
	}
}
