/*
 * Keeps one lazily created counter of live activities. activityAdded raises it and acitivtyDestory
 * lowers it, and each change is printed to standard output. Callers must pair the two calls so
 * that the count returns to zero.
 */
package com.zentevio.mobile.attendance;

import org.apache.commons.lang.StringUtils;

public class ActivityCounter {
	private static ActivityCounter instance = null;

	private int activitiesCount  = 0;

	private ActivityCounter(){
		if (StringUtils.equals(KqConstants.APPLICATION_PACKAGE_NAME, AttendanceApplication.getApp().getPackageName())){
		}
    }

	public static ActivityCounter getInstance(){
		if (instance == null){
			instance = new ActivityCounter();
		}
		return instance;
	}

	public void activityAdded(){
		activitiesCount ++;
        System.out.println("activities total:" + activitiesCount);
	}

	public void acitivtyDestory(){
		activitiesCount --;
        System.out.println("activities total:" + activitiesCount);
		if (activitiesCount == 0){
			System.out.println("activity数量为零，关闭程序：mapManager destory");
			// Clearing the instance at zero means the next getInstance call builds a fresh counter
			// that starts from 0.
			instance = null;
		}
	}
}
