/*
 * Sets syn, so callbacks run on the delivering thread and are never posted to the main thread.
 */
package com.zentevio.mobile.util;

public abstract class HcSyncTaskPostExe <T>extends HcAsyncTaskPostExe<T>{
	public HcSyncTaskPostExe() {
		super(true);
	}
}
