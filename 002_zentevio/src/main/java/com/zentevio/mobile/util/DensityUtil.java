/*
 * Multiplies or divides by the display density and adds 0.5 before the int cast to round; at
 * density 1.5, 10dp gives 15px and 16px gives 11dp.
 */
package com.zentevio.mobile.util;

import android.content.Context;

/**
 * dp / px conversion with the display density.
 */
public class DensityUtil {

	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
