/*
 * Reports layout changes of this RelativeLayout to one registered listener, passing the new bounds
 * together with the bounds it last reported. The remembered bounds start at zero, so the first
 * report gives zeros as the old values.
 */
package com.zentevio.mobile.attendance.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

@SuppressLint("NewApi")
public class CustomRelativeLayout extends RelativeLayout {
	private OnLayoutChangeListener onLayoutChangelistener;
	private int oldLeft = 0;
	private int oldTop = 0;
	private int oldRight = 0;
	private int oldBottom = 0;

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (onLayoutChangelistener != null && changed) {
			onLayoutChangelistener.onLayoutChange(this, l, t, r, b, oldLeft, oldTop, oldRight, oldBottom);

			// These are updated only when a changed layout was delivered, so layouts that run
			// while no listener is set leave them unchanged.
			oldLeft = l;
			oldTop = t;
			oldRight = r;
			oldBottom = b;
		}

	}

	public void setOnLayoutChangeListener(OnLayoutChangeListener onLayoutChangelistener) {
		this.onLayoutChangelistener = onLayoutChangelistener;
	}

}
