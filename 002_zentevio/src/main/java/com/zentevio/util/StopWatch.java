package com.zentevio.util;

import android.util.Log;

/**
 * Lap timer: starts when built; each stop() records the time since the previous one;
 * log()/warn() print the laps and the total under the name.
 */
public class StopWatch {

	private static final String TAG = "StopWatch";

	private final String name;
	private final long start;
	private long last;
	private final StringBuilder laps = new StringBuilder();

	public StopWatch(String name) {
		this.name = name;
		this.start = System.currentTimeMillis();
		this.last = start;
	}

	public long stop() {
		long now = System.currentTimeMillis();
		long lap = now - last;
		last = now;
		laps.append(lap).append("ms ");
		return lap;
	}

	private String text() {
		return name + " total:" + (last - start) + "ms laps:" + laps;
	}

	public void log() {
		Log.i(TAG, text());
	}

	public void warn() {
		Log.w(TAG, text());
	}
}
