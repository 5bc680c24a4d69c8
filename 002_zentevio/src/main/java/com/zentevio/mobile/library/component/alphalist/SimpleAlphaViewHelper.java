/*
 * Gives a SimpleAlphaView a larger touch area. Each touch on this layout, including its children,
 * goes to the attached alpha view and is always consumed here.
 */
package com.zentevio.mobile.library.component.alphalist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SimpleAlphaViewHelper extends LinearLayout{
	private SimpleAlphaView alphaView;

	public SimpleAlphaViewHelper(Context context) {
		super(context);
	}

	public SimpleAlphaViewHelper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setAlphaView(SimpleAlphaView alphaView)
	{
		this.alphaView = alphaView;
	}
	
	// forwards all touches to the alpha view
	@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// setAlphaView must run before the first touch. Coordinates are relative to this
			// layout and are passed on unchanged.
			alphaView.dispatchTouchEvent(event);
		return true;
	}
}
