/*
 * Sends a sign-in or sign-out for a sheet using the last position held by a GLocationListener,
 * then reports the outcome to the sign activity. On success it shows an alert naming the address
 * and resets the activity's data. On either error path it returns the activity to the unsigned
 * state before the base handling runs.
 */
package com.zentevio.mobile.attendance.task;

import com.zentevio.mobile.attendance.KqConstants;
import com.zentevio.mobile.attendance.R;
import com.zentevio.mobile.attendance.activity.local.AttendanceSignActivity;
import com.zentevio.mobile.attendance.listener.GLocationListener;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 执行签到的异步任务
 */
public class SignAsyncTask {

    private AttendanceSignActivity signActivity;
    private int mInOrOut = 0;

    public SignAsyncTask(AttendanceSignActivity signActivity) {
        this.signActivity = signActivity;
    }

    public void postAsync(final int inOrOut, final long sheetId, final GLocationListener gListener) {
        this.mInOrOut = inOrOut;
        // The display text falls back to the unknown-address string, but the request leaves out
        // the address entirely unless the listener holds one.
        String addressStr = KqConstants.getString(R.string.location_unkown_address);
        String addressStrForDb = null;
        if (gListener.getAddress() != null) {
            addressStr = gListener.getAddress();
            addressStrForDb = gListener.getAddress();
        }
        // Built before posting, so the alert shows the address as it was when the request was
        // sent, even if the listener updates it in the meantime.
        final String alertContent = AttendanceSignActivity.getSignedStr(addressStr, inOrOut);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("sheetId", sheetId);
        // Coordinates are sent only once a fix has been stored; before that, lng and lat are
        // absent from the request.
        if (gListener.getLng() != null) {
            data.put("lng", gListener.getLng().doubleValue());
        }
        if (gListener.getLat() != null) {
            data.put("lat", gListener.getLat().doubleValue());
        }
        if (addressStrForDb != null) {
            data.put("address", addressStrForDb);
        }

        // Always tagged with the GCJ-02 constant; the listener's values are sent without
        // conversion.
        data.put("coorType", KqConstants.COOR_TYPE_GCJ02);

        data.put("inOrOut", mInOrOut);
        data.put("mobile", 1);
        HcFactory.getGlobalHc().postAsyn(KqConstants.URL_ATTENDANCE_SIGN,
                data,
                new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
                },
                new HcAsyncTaskPostExe<Map<String, Object>>(1, signActivity) {
                    @Override
                    public void ok(Map<String, Object> data) {
                        signActivity.showAlert(KqConstants.getString(R.string.alert), alertContent);
                        signActivity.resetData();
                    }

                    @Override
                    protected void ohterErr(int httpCode, Exception e) {
                        signActivity.setUnSignState();
                        super.ohterErr(httpCode, e);
                    }

                    @Override
                    protected void statusCodeErr(ZentevioRestapiRes<Map<String, Object>> ret) {
                        signActivity.setUnSignState();
                        super.statusCodeErr(ret);
                    }

                });
    }

}
