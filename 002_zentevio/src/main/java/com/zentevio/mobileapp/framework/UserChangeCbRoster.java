/*
 * Sends a user-change broadcast on to registered callbacks. The constructor registers a receiver
 * for the user-change action, limited to senders holding the app's permission, and puts a close
 * callback on AppCloseCbRoster. On each broadcast every non-null callback runs, newest first. A
 * callback that throws is logged and the rest still run. destroy() unregisters the receiver,
 * empties the list and clears the singleton, so the next getInstance() registers a new receiver.
 */
package com.zentevio.mobileapp.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.List;
import java.util.Vector;

public class UserChangeCbRoster {

	private static UserChangeCbRoster instance;
	private BaseApplication baseApplication;
	private List<UserChangeCb> cbList = new Vector<UserChangeCb>();

	private UserChangeCbRoster(BaseApplication baseApplication) {
		this.baseApplication = baseApplication;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zentevio.mobile.userchange");
		baseApplication.registerReceiver(userChangeReceiver, intentFilter,
				"com.zentevio.mobile.permission.gleasyapp", null);
		AppCloseCbRoster.getInstance().addCb(appCloseCb);
	}

	public synchronized static UserChangeCbRoster getInstance() {
		if (UserChangeCbRoster.instance == null) {
			UserChangeCbRoster.instance = new UserChangeCbRoster(
					BaseApplication.getApp());
		}
		return UserChangeCbRoster.instance;
	}

	private String getLogTag() {
		return "zentevio:" + getClass().getSimpleName();
	}

	/**
	 * Java runs field initializers before the constructor body whatever their position in the
	 * file, so this field and userChangeReceiver are set when the constructor uses them.
	 */
	private AppCloseCbRoster.AppCloseCb appCloseCb = new AppCloseCbRoster.AppCloseCb() {

		@Override
		public void execute() {
			destroy();
		}
	};

	private BroadcastReceiver userChangeReceiver = new BaseExCatchedReceiver() {

		@Override
		public void doOnReceive(Context context, Intent intent) {
			Log.i(UserChangeCbRoster.this.getLogTag(), getClass().getSimpleName()
					+ " rec MSG_USER_CHANGE");
			// Walking from the last index down keeps the loop valid when a callback removes itself
			// from cbList while running.
			for (int index = cbList.size() - 1; index >= 0; index--) {
				UserChangeCb cb = cbList.get(index);
				if (cb != null) {
					try {
						cb.execute();
					} catch (Exception e) {
						Log.e(UserChangeCbRoster.this.getLogTag(), "", e);
					}
				}
			}
		}

	};

	/**
	 * contains uses equals(), so adding the same callback twice keeps one entry and it runs once
	 * per broadcast; null is ignored.
	 */
	public void addCb(UserChangeCb cb) {
		if (cb != null) {
			if (!cbList.contains(cb)) {
				cbList.add(cb);
			}
		}
	}

	public void removeCb(UserChangeCb cb) {
		if (cb != null) {
			cbList.remove(cb);
		}
	}

	/**
	 * The null check lets a second destroy() skip unregisterReceiver, which throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	public void destroy() {
		if (userChangeReceiver != null) {
			baseApplication.unregisterReceiver(userChangeReceiver);
			AppCloseCbRoster.getInstance().removeCb(appCloseCb);
			userChangeReceiver = null;
		}
		cbList.clear();
		// A later getInstance() builds a new roster with an empty list, so callers must add their
		// callbacks again.
		UserChangeCbRoster.instance = null;
	}

	public interface UserChangeCb {
		public void execute();
	}

}
