/*
 * Any Exception thrown by doRun is logged under a tag built from the subclass's simple name
 * instead of propagating.
 */
package com.zentevio.mobileapp.framework;

import android.util.Log;

public abstract class BaseRunnalble implements Runnable {
	private String getLogTag() {
		return FrameworkConstants.LOG_TAG_PREFIX
				+ this.getClass().getSimpleName();
	}
	public void run() {
		try {
			doRun();
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
	}

	public abstract void doRun();
}
