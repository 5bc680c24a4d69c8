/*
 * Adds date entry to the single-line text component. Keyboard input is turned off, and lifting a
 * finger on the field opens a DateTimeScrollerDialog limited to ten years on either side of the
 * current year. The chosen date is written into the field as year-month-day.
 */
package com.zentevio.mobile.bpm.custom;

import android.content.Context;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zentevio.mobile.bpm.domain.Component;
import com.zentevio.mobile.bpm.util.StringUtil;
import com.zentevio.mobile.library.component.DateTimeScroller;
import com.zentevio.mobile.library.component.DateTimeScrollerDialog;

import java.util.Calendar;

public class BpmComDate extends BpmComEditText {
	
	public BpmComDate(Context context) {
		super(context);
	}
	
	public BpmComDate(final Context context, final Component component) {
		super(context, component);
		tagSelfDefault(component.getIdx());
		setName(component.getName());
		
		final EditText et = this.getEditText();
		// TYPE_NULL stops the soft keyboard, so the dialog is the only way to enter text.
		et.setInputType(InputType.TYPE_NULL);
		et.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(MotionEvent.ACTION_UP == event.getAction()) {
					Calendar nowDate = Calendar.getInstance();
					Calendar minDate = Calendar.getInstance();
					Calendar maxDate = Calendar.getInstance();
					// Calendar months start at 0, so the range runs from January 1 ten years back
					// to December 31 ten years ahead.
					minDate.set(nowDate.get(Calendar.YEAR) - 10, 0, 1);
					maxDate.set(nowDate.get(Calendar.YEAR) + 10, 11, 31);
					
					DateTimeScrollerDialog dateTimeDlg = new DateTimeScrollerDialog(context, new DateTimeScrollerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateTimeSet(DateTimeScroller view, int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
							// monthOfYear is 0-based, hence the +1. Month and day go through
							// StringUtil.pad.
							et.setText(year + "-" + StringUtil.pad(monthOfYear+1) + "-" + StringUtil.pad(dayOfMonth));
						}
					}, 7, nowDate, minDate, maxDate, component.getName());
					
					dateTimeDlg.show();
				}
				// Returning true consumes every touch, so the EditText's own touch handling does
				// not run.
				return true;
			}
		});
	}

}
