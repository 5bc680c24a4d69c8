/*
 * Stateless static helpers used by the calendar screens. They cover the length of the previous
 * month, short toasts, arrow rotation animations, Chinese weekday names, the screen width in
 * pixels, turning hyphenated dates into 年月日 form, and a badge count capped at 99.
 */
package com.zentevio.mobile.calendar;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Map;

public class CommonFunc {
	
	/**
	 * 得到上一个月的天数
	 * @param now //当前包含这个月的任意一天
	 * @return
	 */
	public static int getDaysCountForLastMonth(Calendar now) {
		// Works on a copy so the caller's Calendar is left unchanged. Calendar.add clamps the day
		// to a valid value, so moving back one month from the 31st still lands in the previous
		// month. For example, any day in March of a leap year gives 29.
		Calendar date = Calendar.getInstance();
		date.setTime(now.getTime());
		date.add(Calendar.MONTH, -1);
		return date.getActualMaximum(Calendar.DATE);
	}
	
	public static void showToast(Activity activity ,String str){
		Toast.makeText(activity, str,Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 旋转－逆时针
	 * @param arrowIcon
	 * @param context
	 */
	public static void rotateUp(View arrowIcon,Context context){
		Animation rotation = AnimationUtils.loadAnimation(context,
				R.anim.rotate_counterclockwise);
		// Keeps the rotated end state after the animation finishes, so the arrow stays turned
		// until the opposite rotation runs.
		rotation.setFillAfter(true);
		arrowIcon.startAnimation(rotation);
	}
	
	/**
	 * 旋转－顺时针
	 * @param arrowIcon
	 * @param context
	 */
	public static void rotateDown(View arrowIcon,Context context){
		Animation rotation = AnimationUtils.loadAnimation(context,
				R.anim.rotate_counterclockwise_reverse);
		rotation.setFillAfter(true);
		arrowIcon.startAnimation(rotation);
	}
	
	/**
	 * 得到中文星期几
	 * @param week
	 * @return
	 */
	public static String getWeek(int week){
		// Expects Calendar.DAY_OF_WEEK numbering, where 1 is Sunday. Any value outside 1–7 returns
		// an empty string.
		String result = "";
		switch (week) {
		case 1:
			result = "星期天";
			break;
		case 2:
			result = "星期一";
			break;
		case 3:
			result = "星期二";
			break;
		case 4:
			result = "星期三";
			break;
		case 5:
			result = "星期四";
			break;
		case 6:
			result = "星期五";
			break;
		case 7:
			result = "星期六";
			break;
		}
		return result;
	}
	
	/**
	 * @param context
	 * @return 得到屏幕的宽度像素
	 */
    public static int getSreenWidth(Context context){
    	new DisplayMetrics();
		return context.getResources().getDisplayMetrics().widthPixels;
    }
    
    /**
     * 将例如2014-02-20格式的字符串格式化为年月日格式
     * @param input
     * @return
     */
    public static String formatString(String input){
		// Replaces only the first two hyphens, with 年 and then 月, and appends 日. Input with no
		// hyphens just gets 日 added, and a null input throws.
		String temp = input.replaceFirst("-", "年");
    	temp = temp.replaceFirst("-", "月");
    	temp += "日";
    	return temp;
    } 
    
    /**
     * 统计各个项目的提醒数量，最多显示99
     * @param countMap
     * @param tv
     */
    public static void genCount(Map<Integer, Integer> countMap, TextView tv) {
		// Adds only non-null positive counts, then caps the sum at 99. For example, {1:3, 2:120}
		// shows 99 and {1:0} hides the badge. When the view is null, nothing happens.
		int num = 0;
		for (Integer type : countMap.keySet()) {
			if(countMap.get(type)!=null && countMap.get(type)>0){
				num += countMap.get(type);
			}
		}
		num = num > 99 ? 99 : num;
		if(tv != null && num > 0){
			tv.setVisibility(View.VISIBLE);
			tv.setText(String.valueOf(num));
		}else if(tv != null){
			// INVISIBLE hides the badge but keeps its layout space, and the text is reset to "0".
			tv.setVisibility(View.INVISIBLE);
			tv.setText("0");
		}
	}

 
    
}
