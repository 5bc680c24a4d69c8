/*
 * Static helpers shared by the attendance screens, with no state of their own: each method stands
 * alone and reads only its arguments, the clock or the app resources. Some drive the UI: they
 * rotate a view with a kept end state, or show and hide fragments in their own manager, with or
 * without slide animations. Others build display text through KqConstants.getString: a weekday
 * name from a Calendar day constant, or an overtime label from a minute count. The rest compute
 * values: a six-month "yyyy-MM-dd" date range, a bitmap of a view, and dp/px conversions based on
 * screen density.
 */
package com.zentevio.mobile.attendance.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zentevio.mobile.attendance.KqConstants;
import com.zentevio.mobile.attendance.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonFunc {
	
	/**
	 * Plays rotate_counterclockwise on the view; rotateDown plays the _reverse resource, so the
	 * two are used as a pair.
	 */
	public static void rotateUp(View view, Context mContext) {
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.rotate_counterclockwise);
		// Keeps the view at the animation's final transform once it ends; without it the view
		// snaps back to where it started.
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	public static void rotateDown(View view, Context mContext) {
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.rotate_counterclockwise_reverse);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
	
	/**
	 * day must be a Calendar.DAY_OF_WEEK value (SUNDAY = 1 through SATURDAY = 7); e.g. 2 matches
	 * Calendar.MONDAY and gives the week_monday string. Any other int falls to default and returns
	 * "".
	 */
	public static String getWeek(int day) {
		String week = "";

		switch (day) {
		case Calendar.SUNDAY:
			week = KqConstants.getString(R.string.week_sunday);
			break;
		case Calendar.MONDAY:
			week = KqConstants.getString(R.string.week_monday);
			break;
		case Calendar.TUESDAY:
			week = KqConstants.getString(R.string.week_tuesday);
			break;
		case Calendar.WEDNESDAY:
			week = KqConstants.getString(R.string.week_wednesday);
			break;
		case Calendar.THURSDAY:
			week = KqConstants.getString(R.string.week_thursday);
			break;
		case Calendar.FRIDAY:
			week = KqConstants.getString(R.string.week_friday);
			break;
		case Calendar.SATURDAY:
			week = KqConstants.getString(R.string.week_saturday);
			break;
		default:
			break;
		}

		return week;
	}
	
	/**
	 * A null overtime returns "" with no prefix. Otherwise the value is read as minutes: 45 gives
	 * prefix + "45" + minutes unit; 135 splits into hour 2 and minute 15, giving prefix + "2" +
	 * hours unit + "15" + minutes unit; 120 gives only the hours part, because a zero minute count
	 * is left off. Negative values take the first branch.
	 */
	public static String getOvertime(Integer overtime) {
		String result = "";
		if(null != overtime){
			result = KqConstants.getString(R.string.overtime);
			if (overtime < 60) {
				result += overtime + KqConstants.getString(R.string.unit_minutes);
			} else if (overtime >= 60) {
				int hour = overtime / 60;
				// The remainder of the division, the same as overtime % 60.
				int minute = (overtime - hour * 60);
				result += hour + KqConstants.getString(R.string.unit_hours);
				if (minute != 0) {
					result += minute + KqConstants.getString(R.string.unit_minutes);
				}
			}
		}
		return result;

	}
	
	/**
	 * Returns {begin, end}: end is today and begin is six calendar months earlier, both
	 * "yyyy-MM-dd". If the day of the month does not exist in the earlier month, Calendar.add
	 * moves it to that month's last day.
	 */
	public static String[] getBeginEndDates() {
		String[] dates = new String[2];
		Calendar calendar = Calendar.getInstance();
		Date curDate = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		// The end date is formatted before add() because add changes the same Calendar in place.
		dates[1] = sdf.format(curDate);
		calendar.add(Calendar.MONTH, -6);
		Date beginDate = calendar.getTime();
		dates[0] = sdf.format(beginDate);
		return dates;
	}
	
	/**
	 * Uses the fragment's own manager, so the fragment must already be added; commit only
	 * schedules the change.
	 */
	public static void showFragment(Fragment fragment) {
		FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
		ft.show(fragment);
		ft.commit();
	}
	
	/**
	 * Counterpart of slideShowFragment: the same two animation resources, in swapped slots.
	 */
	public static void slideHideFragment(Fragment fragment) {
		FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
		// Only the second and third slots get animations; 0 in the outer slots means no animation
		// there.
		ft.setCustomAnimations(0, R.anim.exit_down_to_up, R.anim.enter_up_to_down, 0);
		ft.hide(fragment);
		ft.commit();
	}
	
	public static void hideFragment(Fragment fragment) {
		FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
		ft.hide(fragment);
		ft.commit();
	}
	
	public static void slideShowFragment(Fragment fragment) {
		FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
		// The slots are enter, exit, popEnter, popExit, so show plays enter_up_to_down.
		ft.setCustomAnimations(R.anim.enter_up_to_down, 0, 0,R.anim.exit_down_to_up);
		ft.show(fragment);
		ft.commit();
	}
	
	/**
	 * 要为一个View生成DrawingCache，需先完成两步：
	 * 1 measure 
	 * 2 layout
	 * 然后再调用getDrawingCache方法即可
	 */
	public static Bitmap getBitmapFromView(View view){
		// UNSPECIFIED with size 0 lets the view pick its own content size. Layout then places it
		// at the origin with that size, so a view that was never laid out still gets a non-zero
		// drawing cache. The returned bitmap belongs to the view's drawing cache.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}
	
	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */  
	public static int dip2px(Context context, float dpValue) {     
		final float scale = context.getResources().getDisplayMetrics().density;      
		// The cast truncates, so + 0.5f rounds positive results to the nearest int: 3dp at density
		// 1.5 is 4.5 + 0.5 = 5.0, which gives 5.
		return (int) (dpValue * scale + 0.5f);     
	}
	
	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	 */  
	public static int px2dip(Context context, float pxValue) {     
		final float scale = context.getResources().getDisplayMetrics().density;      
		// Inverse of dip2px with the same rounding: 5px at density 1.5 is 3.33 + 0.5 = 3.83, which
		// gives 3.
		return (int) (pxValue / scale + 0.5f);     
	} 

}
