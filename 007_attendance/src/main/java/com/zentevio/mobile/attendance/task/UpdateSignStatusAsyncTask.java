/*
 * Drives a once-per-second refresh of the sign activity: the background loop publishes progress
 * and sleeps, and each progress update calls updateStatus on the UI thread, until the task is
 * cancelled.
 */
package com.zentevio.mobile.attendance.task;

import android.os.AsyncTask;

import com.zentevio.mobile.attendance.activity.local.AttendanceSignActivity;

import java.util.Date;

/**
 * 更新页面状态
 */
public class UpdateSignStatusAsyncTask extends AsyncTask<Date, Void, Void> {
    private AttendanceSignActivity signActivity;

    public UpdateSignStatusAsyncTask(AttendanceSignActivity signActivity) {
        System.out.println("UpdateSignStatusAsyncTask");
        this.signActivity = signActivity;
    }

    @Override
    protected Void doInBackground(Date... params) {
        while (!isCancelled()) {
            // Published before the sleep, so the first refresh happens at once; each pass also
            // passes a marker to AttendanceSignActivity.appendLog.
            publishProgress();
            AttendanceSignActivity.appendLog("\r\nUpdateSignStatusAsyncTask doInBackground");
            try {
                // An interruption from cancel(true) is logged, and the loop then stops on
                // isCancelled.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                AttendanceSignActivity.appendLog("\r\nUpdateSignStatusAsyncTask doInBackground InterruptedException");
            } catch (Exception e) {
                e.printStackTrace();
                AttendanceSignActivity.appendLog("\r\nUpdateSignStatusAsyncTask doInBackground Exception");
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        signActivity.updateStatus();
    }
}
