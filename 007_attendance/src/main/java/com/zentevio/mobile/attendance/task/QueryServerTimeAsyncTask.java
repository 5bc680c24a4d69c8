/*
 * Asks the server for its current time and gives the activity the offset from the device clock in
 * milliseconds.
 */
package com.zentevio.mobile.attendance.task;

import com.zentevio.mobile.attendance.KqConstants;
import com.zentevio.mobile.attendance.activity.local.AttendanceSignActivity;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class QueryServerTimeAsyncTask {
    private AttendanceSignActivity signActivity;

    public QueryServerTimeAsyncTask(AttendanceSignActivity signActivity) {
        this.signActivity = signActivity;
    }

    public void postAasync() {
        Map<String, Object> data = new HashMap<String, Object>();
        HcFactory.getGlobalHc().postAsyn(
                KqConstants.URL_ATTENDANCE_SERVER_TIME,
                data,
                new TypeToken<ZentevioRestapiRes<Map<String, Date>>>() {
                },
                new HcAsyncTaskPostExe<Map<String, Date>>(1, signActivity) {
                    @Override
                    public void ok(Map<String, Date> data) {
                        Date serverTime = data.get("serverTime");
                        long clientTime = new Date().getTime();
                        // Positive when the server is ahead: a server time of 10:00:05.000 against
                        // a device time of 10:00:00.000 gives 5000. The device time is read when
                        // the reply arrives, so network delay shrinks the value, and a reply
                        // without serverTime throws NullPointerException here.
                        long diff = serverTime.getTime() - clientTime;
                        signActivity.setDiffTime(diff);
                    }
                });
    }

}
