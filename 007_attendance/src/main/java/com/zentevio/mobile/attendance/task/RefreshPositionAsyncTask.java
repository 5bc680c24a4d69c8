/*
 * Background timer that wakes every 30 seconds and publishes progress until it is cancelled;
 * onPause and onResume toggle the flag that onProgressUpdate checks on the UI thread.
 */
package com.zentevio.mobile.attendance.task;

import android.os.AsyncTask;
import android.util.Log;

import com.zentevio.mobile.attendance.activity.local.AttendancePositionActivity;

import java.util.Date;

/**
 * 刷新位置的定时器
 */
public class RefreshPositionAsyncTask extends AsyncTask<Date, Void, Void> {
    private AttendancePositionActivity mPositionActivity;

    private boolean mResume = true;

    public RefreshPositionAsyncTask(AttendancePositionActivity activity) {
        this.mPositionActivity = activity;
    }

    @Override
    protected Void doInBackground(Date... params) {
        while (!isCancelled()) {
            try {
                // Sleeps 30 * 1000 ms; cancel(true) interrupts the sleep, the exception is logged,
                // and the loop then exits on isCancelled.
                Thread.sleep(30 * 1000);
                publishProgress();
            } catch (InterruptedException e) {
                Log.e("考勤系统", "刷新数据的定时器出错", e);
            } catch (Exception e) {
                Log.e("考勤系统", "刷新数据的定时器出错", e);
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (mResume) {
        }
    }

    public void onPause() {
        mResume = false;
    }

    public void onResume() {
        mResume = true;
    }
}
