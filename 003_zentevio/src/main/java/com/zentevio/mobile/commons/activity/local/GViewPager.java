/*
 * ViewPager that can be locked so it neither intercepts nor handles touches, leaving them to its
 * children. While intercepting, it watches each gesture and sends one local broadcast with the
 * PicDownloadLocalActivity NOTIFY_HIDE_HEADER action the first time the finger moves past the
 * touch slop.
 */
package com.zentevio.mobile.commons.activity.local;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class GViewPager extends ViewPager {
	private int tapx = 0;
	private int tapy = 0;
	
	private int scrollSlop;
	
	/**
	 * Armed on ACTION_DOWN and cleared on ACTION_UP or after broadcasting, so a gesture sends at
	 * most one broadcast.
	 */
	private boolean shouldchk = false;
	
	
	private boolean isLocked = false;
	
	public GViewPager(Context context) {
		super(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
        scrollSlop = configuration.getScaledTouchSlop(); 
	}

	public GViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
        scrollSlop = configuration.getScaledTouchSlop(); 
	}
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (this.isLocked) {
			return false;
		}
		boolean ret = false;
		try {
			switch (MotionEventCompat.getActionMasked(ev)) {
			case MotionEvent.ACTION_DOWN:	
				tapx = (int)ev.getX();
				tapy = (int)ev.getY();
				this.shouldchk = true;
				break;
			case MotionEvent.ACTION_UP:
				this.shouldchk = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// once the finger moves beyond the touch slop, ask the picture screen to hide its header
				if (shouldchk) {
					int newx = (int)ev.getX();
					int newy = (int)ev.getY();
					// With a slop of 16 px, a down at (100, 200) and a move to (110, 220) trips
					// the check, since the y distance of 20 exceeds 16.
					if (Math.abs(newx-tapx)>scrollSlop || Math.abs(newy-tapy)>scrollSlop) {
						LocalBroadcastManager bcm = LocalBroadcastManager.getInstance(this.getContext()); 
						Intent intent = new Intent("com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity.NOTIFY_HIDE_HEADER");
						bcm.sendBroadcast(intent);
						this.shouldchk = false;
					}
				}

			}
			ret = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.isLocked ? false:super.onTouchEvent(event);
	}

	public void toggleLock() {
		this.isLocked = !this.isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public boolean isLocked() {
		return isLocked;
	}
	
	
	
}
