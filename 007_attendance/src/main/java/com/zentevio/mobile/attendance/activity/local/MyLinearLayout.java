/*
 * Builds a LinearLayout that, when created from XML through its (Context, AttributeSet)
 * constructor, fills itself with six copies of the expanded attendance row layout.
 */
package com.zentevio.mobile.attendance.activity.local;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zentevio.mobile.attendance.R;

public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity or the cast throws ClassCastException. Each copy is
		// inflated with no parent, so layout_* attributes on the row's root are dropped and
		// addView gives every row this layout's default params.
		LinearLayout aView = (LinearLayout) ((Activity) context)
				.getLayoutInflater().inflate(R.layout.l_attendance_row_expanded,
						null);
		LinearLayout bView = (LinearLayout) ((Activity) context)
				.getLayoutInflater().inflate(R.layout.l_attendance_row_expanded,
						null);
		LinearLayout cView = (LinearLayout) ((Activity) context)
				.getLayoutInflater().inflate(R.layout.l_attendance_row_expanded,
						null);
		LinearLayout dView = (LinearLayout) ((Activity) context)
				.getLayoutInflater().inflate(R.layout.l_attendance_row_expanded,
						null);
		LinearLayout eView = (LinearLayout) ((Activity) context)
				.getLayoutInflater().inflate(R.layout.l_attendance_row_expanded,
						null);
		LinearLayout fView = (LinearLayout) ((Activity) context)
				.getLayoutInflater().inflate(R.layout.l_attendance_row_expanded,
						null);

		this.addView(aView);
		this.addView(bView);
		this.addView(cView);
		this.addView(dView);
		this.addView(eView);
		this.addView(fView);
	}

}
