/*
 * Logs a snapshot of system memory from ActivityManager at info level; it reads the values and
 * keeps nothing.
 */
package com.zentevio.mobile.attendance.common;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class PerformanceTools {

	static public void displayBriefMemory(Context context) {
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// availMem is in bytes; >> 10 divides by 1024, so 2,097,152 logs as 2048k. The threshold
		// below is logged in raw bytes.
		Log.i("检测", "系统剩余内存:" + (info.availMem >> 10) + "k");
		Log.i("检测", "系统是否处于低内存运行：" + info.lowMemory);
		Log.i("检测", "当系统剩余内存低于" + info.threshold + "时就看成低内存运行");
	}
}
