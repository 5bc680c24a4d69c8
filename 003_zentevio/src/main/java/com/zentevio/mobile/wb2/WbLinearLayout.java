/*
 * Forwards each size change of the layout to one optional listener, after the normal handling has
 * run.
 */
package com.zentevio.mobile.wb2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports its size changes (the mail detail footer under the web view).
 */
public class WbLinearLayout extends LinearLayout {

	/**
	 * Receives the new and the previous width and height in pixels; the previous values are 0 on
	 * the first layout.
	 */
	public interface WbOnResizeListener {
		public void onResize(int w, int h, int oldw, int oldh);
	}

	private WbOnResizeListener wbOnResizeListener;

	public WbLinearLayout(Context context) {
		super(context);
	}

	public WbLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier listener; null stops the reports.
	 */
	public void setWbOnResizeListener(WbOnResizeListener l) {
		wbOnResizeListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (wbOnResizeListener != null) {
			wbOnResizeListener.onResize(w, h, oldw, oldh);
		}
	}
}
