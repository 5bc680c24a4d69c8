/*
 * Broadcast receiver base whose final onReceive passes each broadcast to doOnReceive and logs any
 * Exception it throws, so a failing handler does not propagate out of onReceive.
 */
package com.zentevio.mobileapp.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class BaseExCatchedReceiver extends BroadcastReceiver {

	protected abstract void doOnReceive(Context context, Intent intent);

	private String getLogTag() {
		return "zentevio:" + this.getClass().getSimpleName();
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			doOnReceive(context, intent);
		} catch (Exception ex) {
			Log.e(getLogTag(), "", ex);
		}
	}
}
