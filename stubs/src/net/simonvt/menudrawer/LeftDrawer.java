/* Stand-in for menudrawer 2.x's LeftDrawer (the report home screen's layout names it; menudrawer 3.x,
 * the served version, dropped the class): a drawer sliding in from the left, i.e. 3.x's SlidingDrawer. */
package net.simonvt.menudrawer;

import android.content.Context;
import android.util.AttributeSet;

public class LeftDrawer extends SlidingDrawer {

	public LeftDrawer(Context context) {
		super(context);
	}

	public LeftDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeftDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
