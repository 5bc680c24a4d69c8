/*
 * Scroll view that watches its own touches to classify finger gestures and to notice when its
 * content is scrolled to the bottom. A down event stores a copy of itself and its raw screen
 * position. Move events measure against that position to report vertical swipes. The up event
 * reports a horizontal swipe, or else a plain release with the stored down event. Touches are
 * never consumed, so normal scrolling still happens.
 */
package com.zentevio.mobile.attendance.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView implements View.OnTouchListener {

	public interface ScrollViewListener {
		void onScreenScrollDown(float curY, float preY);
		void onScreenScrollUp(float curY, float preY);
		void onScreenScrollRight(float curX, float preX);
		void onScreenScrollLeft(float curX, float preX);
		void onScrollEnded();
		void onMouseUp(MotionEvent upEvent, MotionEvent startEvent);
	}

	private ScrollViewListener scrollViewListener = null;

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	public CustomScrollView(Context context) {
		super(context);
		setOnTouchListener(this);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The last child is taken as the content. d is its bottom minus the bottom edge of the
		// visible window, so 0 means scrolled exactly to the end: bottom 1200, height 800 and
		// scrollY 400 give 0.
		View view = getChildAt(getChildCount() - 1);
		int d = view.getBottom();
		d -= (getHeight() + getScrollY());

		if (d == 0 && scrollViewListener != null) {
			scrollViewListener.onScrollEnded();
		}

		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Copy of the latest down event, passed to onMouseUp as the gesture's start. It is recycled
	 * before a new copy replaces it.
	 */
	private MotionEvent mOldEvent;
	private float mAbsoluteOldY = 0;
	private float mAbsoluteOldX = 0;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.mOldEvent != null) {
				this.mOldEvent.recycle();
			}
			this.mOldEvent = MotionEvent.obtain(event);
			this.mAbsoluteOldY = event.getRawY();
			this.mAbsoluteOldX = event.getRawX();

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			float curY = event.getRawY();
			float curX = event.getRawX();

			float distanceY = curY - this.mAbsoluteOldY;
			float absoluteDistanceX = Math.abs(curX - this.mAbsoluteOldX);

			// A move counts as downward only beyond 20 pixels and when vertical travel exceeds
			// horizontal travel; y going from 100 to 130 with an x shift of 10 reports down. It
			// fires on every qualifying move event, not once per gesture.
			if (distanceY > 20 && distanceY > absoluteDistanceX) {
				if (scrollViewListener != null) {
					scrollViewListener.onScreenScrollDown(curY, this.mAbsoluteOldY);
				}
			} else if (distanceY < -20 && absoluteDistanceX < -distanceY) {
				if (scrollViewListener != null) {
					scrollViewListener.onScreenScrollUp(curY, this.mAbsoluteOldY);
				}
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			float curY = event.getRawY();
			float curX = event.getRawX();

			float distanceX = curX - this.mAbsoluteOldX;
			float absoluteDistanceY = Math.abs(curY - this.mAbsoluteOldY);

			// Horizontal direction is decided only on release, with the same 20 pixel threshold.
			// Any release that is not a horizontal swipe, including one ending a vertical swipe,
			// goes to onMouseUp.
			if (distanceX > 20 && distanceX > absoluteDistanceY) {
				if (scrollViewListener != null) {
					scrollViewListener.onScreenScrollRight(curX, this.mAbsoluteOldX);
				}
			} else if (distanceX < -20 && Math.abs(distanceX) > absoluteDistanceY) {
				if (scrollViewListener != null) {
					scrollViewListener.onScreenScrollLeft(curX, this.mAbsoluteOldX);
				}
				
			} else {
				if (scrollViewListener != null) {
					scrollViewListener.onMouseUp(event, this.mOldEvent);
				}
			}

		}

		// Returning false leaves the event to ScrollView's own handling.
		return false;
	}

	public void setOnScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	/**
	 * Lets a caller move the vertical baseline, so later move events measure from the new point
	 * rather than from the down position.
	 */
	public void setAbsoluteOldY(float oldY){
		this.mAbsoluteOldY = oldY;
	}
	
}
