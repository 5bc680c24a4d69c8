/*
 * Behaves as a plain AutoCompleteTextView: each of its three constructors hands its arguments to
 * the matching super constructor.
 */
package com.zentevio.mobile.attendance.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Auto-complete field of the staff-name search screen.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

	public CustomAutoCompleteTextView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation from XML uses this two-argument form.
	 */
	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
