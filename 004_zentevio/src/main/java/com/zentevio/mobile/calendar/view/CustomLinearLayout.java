/*
 * A LinearLayout that forwards its size and layout callbacks to one optional listener, each time
 * after the framework's own handling has run. A holder can react to final measurements without
 * subclassing again.
 */
package com.zentevio.mobile.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its size and layout changes to a listener.
 */
public class CustomLinearLayout extends LinearLayout {

	public interface OnChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);

		void onLayoutChanged(boolean changed, int l, int t, int r, int b);
	}

	private OnChangedListener onChangedListener;

	public CustomLinearLayout(Context context) {
		super(context);
	}

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only one listener is kept, and setting null stops the forwarding.
	 */
	public void setOnSizeChangedListener(OnChangedListener onChangedListener) {
		this.onChangedListener = onChangedListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onChangedListener != null) {
			onChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// super.onLayout positions the children first, so child bounds are final when the listener
		// runs.
		super.onLayout(changed, l, t, r, b);
		if (onChangedListener != null) {
			onChangedListener.onLayoutChanged(changed, l, t, r, b);
		}
	}
}
