/*
 * Holds a flag saying whether all components are ready, plus one listener told each time a
 * component finishes initializing; the flag is set only through setAllReady, never by
 * notifications.
 */
package com.zentevio.mobileapp.framework;

public class ConcurrentInitHelper {

	private boolean allReady;

	private SomeCompomentInitedListener someCompomentInitedListener;

	public boolean isAllReady() {
		return allReady;
	}

	public void setAllReady(boolean allReady) {
		this.allReady = allReady;
	}

	/**
	 * Replaces any previous listener; passing null makes notifySomeCompomentInited a no-op.
	 */
	public void regSomeCompomentInitedListener(SomeCompomentInitedListener someCompomentInitedListener) {
		this.someCompomentInitedListener = someCompomentInitedListener;
	}
	
	public void notifySomeCompomentInited(Object object) {
		if (someCompomentInitedListener != null) {
			someCompomentInitedListener.someCompomentInited(object);
		}
	}
	
	public interface SomeCompomentInitedListener {
		public void someCompomentInited(Object object);
	}
}
