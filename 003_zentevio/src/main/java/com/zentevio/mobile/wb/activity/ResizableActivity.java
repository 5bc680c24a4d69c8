/*
 * Base for activities whose root view is a vertical ResizeLayout, supplied by overriding
 * createRootLayout; subclasses add only their layout id.
 */
package com.zentevio.mobile.wb.activity;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentevio.mobile.activity.BasePhoneGapActivity;
import com.zentevio.mobile.layout.KeyboardChangeListener;
import com.zentevio.mobile.layout.ResizeLayout;

/**
 * 独立出来用于键盘遮罩
 */
public abstract class ResizableActivity extends BasePhoneGapActivity {
	// 在根布局上加一个resizeLayout
	@Override
	protected ViewGroup createRootLayout(){
		// Built from the application context rather than the activity.
		ResizeLayout rootLayOut = new ResizeLayout(getApplicationContext());
		rootLayOut.setOrientation(LinearLayout.VERTICAL);
		// Clickable, so taps that land on the bare root are consumed there.
		rootLayOut.setClickable(true);
		rootLayOut.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		// Size changes reported by the layout start no action here.
		rootLayOut.setKeyboardChangeListener(new KeyboardChangeListener() {
			@Override
			public void onKeyboardChange(int w, int h, int oldw, int oldh) {
				// 键盘变化时不做处理
			}
		});
		return rootLayOut;
	}
}
