/*
 * Adds date-and-time entry to the single-line text component. Keyboard input is off, and lifting a
 * finger opens a DateTimeScrollerDialog bounded ten years either side of the current year. The
 * choice is written as year-month-day followed by hour:minute.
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

public class BpmComDateTime extends BpmComEditText {
	
	public BpmComDateTime(Context context) {
		super(context);
	}
	
	public BpmComDateTime(final Context context, final Component component) {
		super(context, component);
		tagSelfDefault(component.getIdx());
		setName(component.getName());
		
		final EditText et = this.getEditText();
		et.setInputType(InputType.TYPE_NULL);
		et.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(MotionEvent.ACTION_UP == event.getAction()) {
					Calendar nowDate = Calendar.getInstance();
					Calendar minDate = Calendar.getInstance();
					Calendar maxDate = Calendar.getInstance();
					// Calendar months are 0-based: the lower bound is January 1 at 01:01 ten years
					// back, and the upper bound is December 31 at 23:59 ten years ahead. Seconds
					// are left as they were in the current time.
					minDate.set(nowDate.get(Calendar.YEAR) - 10, 0, 1, 1, 1);
					maxDate.set(nowDate.get(Calendar.YEAR) + 10, 11, 31, 23, 59);
					
					DateTimeScrollerDialog dateTimeDlg = new DateTimeScrollerDialog(context, new DateTimeScrollerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateTimeSet(DateTimeScroller view, int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
							// monthOfYear is 0-based, hence the +1. Month, day, hour and minute
							// all go through StringUtil.pad.
							et.setText(year + "-" + StringUtil.pad(monthOfYear+1) + "-" + StringUtil.pad(dayOfMonth) + " " +
									StringUtil.pad(hour) + ":" + StringUtil.pad(minute));
						}
					}, nowDate, minDate, maxDate, component.getName());
					
					dateTimeDlg.show();
				}
				// Consuming every touch keeps the EditText's own touch handling from running.
				return true;
			}
		});
	}

}
