/*
 * Base callback that delivers one result to onPostExecute, choosing the thread from the syn flag
 * and the caller's thread. With syn set, or when already on the main looper, it calls straight
 * through. Otherwise it posts the call to the main thread via BaseApplication.runInMain. A
 * non-null token selects the two-argument onPostExecute.
 */
package com.zentevio.mobile.util;

import android.os.Looper;
import android.util.Log;

import com.zentevio.mobileapp.framework.BaseApplication;

public abstract class AsyncTaskPostExe <T>{

	private T oriData = null;
	
	protected final boolean isInMain() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
	
	public AsyncTaskPostExe() {
	}
	
	public AsyncTaskPostExe(Object token) {
		this.token = token;
	}
	
	public AsyncTaskPostExe(Object token, boolean syn) {
		this.token = token;
		this.syn = syn;
	}
	
	public AsyncTaskPostExe(boolean syn) {
		this.syn = syn;
	}
	
	protected final T getRunExecuteInput(){
		return this.oriData;
	}
	
	/**
	 * The try only covers calls made in place. A callback posted to the main thread runs later,
	 * outside it.
	 */
	public final void runExecute(final T data) {
		try {
			this.oriData = data;
			if (syn) {
				if (token == null) {
					onPostExecute(data);
				} else {
					onPostExecute(data, token);
				}
			} else {
				if (isInMain()) {
					if (token == null) {
						onPostExecute(data);
					} else {
						onPostExecute(data, token);
					}
				} else {
					BaseApplication.getApp().runInMain(
							new BaseApplication.IRunInMain() {
								@Override
								public void exe() {
									if (token == null) {
										onPostExecute(data);
									} else {
										onPostExecute(data, token);
									}
								}
							});
				}
			}
		} catch (Exception e) {
			Log.e("AsyncTaskPostExe", "", e);
		}
	}
	
	protected void onPostExecute(T t) {
	}
	
	protected void onPostExecute(T t, Object token) {
	}
	
	private Object token = null;
	
	private boolean syn = false;
	
	protected final Object getToken() {
		return token;
	}
	
	protected final boolean getSyn() {
		return syn;
	}
}
