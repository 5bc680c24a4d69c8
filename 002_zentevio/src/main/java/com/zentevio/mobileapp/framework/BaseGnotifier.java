/*
 * Hands out notification ids from one counter shared across the process and keeps the ids it has
 * issued, so it can cancel them on logout or in doOnDestroy. The constructor clears ids 0 to 29
 * once per process. It then registers logout and login-success receivers through the context,
 * which must implement IGcontext. Subclasses call genNotificationId for each notification and
 * override onReLoginSuccess to react to a new login.
 */
package com.zentevio.mobileapp.framework;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

public class BaseGnotifier {
	private Set<Integer> idSet = new HashSet<Integer>();
	private BaseExCatchedReceiver logoutRec = new BaseExCatchedReceiver() {

		@Override
		protected void doOnReceive(Context context, Intent intent) {
			for (Integer id : idSet) {
				getNotificationManager().cancel(id);
			}
		}
	};

	/**
	 * Starts at 0, so the first id is 1; the synchronized increment gives concurrent instances
	 * distinct ids.
	 */
	private static int lastNotificationId = 0;
	private static boolean clearDone = false;

	private static synchronized int genNotificationIdInner() {
		return ++lastNotificationId;
	}

	private static synchronized void doClear(Context context) {
		if (!clearDone) {
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			for (int i = 0; i < 30; i++) {
				mNotificationManager.cancel(i);
			}
			clearDone = true;
		}
	}

	public BaseGnotifier(Context context) {
		// The cast throws ClassCastException for a Context that does not implement IGcontext; it
		// must run before init, which reads this field.
		this.context = (IGcontext) context;
		init();
	}

	private void init() {
		doClear(getContext());
		IntentFilter filter = new IntentFilter(
				FrameworkConstants.MSG_USER_LOGOUT);
		
		context.gapiRegisterReceiverInner(logoutRec, filter);

		context.gapiRegisterReceiverInner(loginSucRec,
				new IntentFilter(FrameworkConstants.MSG_USER_LONGIN_SUCCESS));
	}

	protected final int genNotificationId() {
		int ret = genNotificationIdInner();
		idSet.add(ret);
		return ret;
	}

	protected void onReLoginSuccess() {
		
	}
	
	private BaseExCatchedReceiver loginSucRec = new BaseExCatchedReceiver() {
		@Override
		protected void doOnReceive(Context context, Intent intent) {
			onReLoginSuccess();
		}
	};

	public void doOnDestroy() {
		for (Integer id : idSet) {
			getNotificationManager().cancel(id);
		}
		// Any exception from unregistering is swallowed, so cancelling ids above still happens and
		// destroy never fails here.
		try {
		getContext().unregisterReceiver(logoutRec);
		getContext().unregisterReceiver(loginSucRec);
		}catch(Exception e) {
			//skip
		}
	}

	private IGcontext context;

	protected final Context getContext() {
		return (Context) context;
	}

	protected final NotificationManager getNotificationManager() {
		return (NotificationManager) getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
