/*
 * Shifts a view horizontally by a pixel offset. API 11 and later set translationX; older devices
 * apply a zero-length TranslateAnimation kept after it ends via fillAfter.
 */
package com.zentevio.mobile.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.TranslateAnimation;

public class CompatUtil {
	
	@SuppressLint("NewApi")
	public static void setTranslationX(View view, int offsetX) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setTranslationX(offsetX);
		} else {
			final TranslateAnimation anim = new TranslateAnimation(offsetX, offsetX, 0, 0);
	        anim.setFillAfter(true);
	        anim.setDuration(0);
			view.startAnimation(anim);
		}
	}
	
}
