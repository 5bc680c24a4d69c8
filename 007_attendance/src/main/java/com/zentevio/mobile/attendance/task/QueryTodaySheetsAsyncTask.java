/*
 * Fetches the current day's sheets, passes the "rows" list to the sign activity, and records each
 * step in a static text log. The log is one StringBuilder shared by all instances, and every
 * access goes through synchronized static methods that lock on the class, so calls from different
 * threads do not interleave. Each postAsync clears the log first, so getLogStr shows only the
 * latest request.
 */
package com.zentevio.mobile.attendance.task;

import com.zentevio.mobile.attendance.KqConstants;
import com.zentevio.mobile.attendance.activity.local.AttendanceSignActivity;
import com.zentevio.mobile.attendance.commons.domain.SimpleSheet;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class QueryTodaySheetsAsyncTask {

    private AttendanceSignActivity signActivity;

    /**
     * Appends the text as is with no separator, so consecutive markers run together.
     */
    public static synchronized void appendLog(String addstring) {
        logsbInner.append(addstring);
    }

    public static synchronized void clearlog() {
        logsbInner.delete(0, logsbInner.length());
    }

    /**
     * Initialized when the class loads, before any static method can run, so its place after the
     * methods does not matter.
     */
    private static StringBuilder logsbInner = new StringBuilder();


    public static synchronized String getLogStr() {
        return logsbInner.toString();
    }

    public QueryTodaySheetsAsyncTask(AttendanceSignActivity signActivity) {
        this.signActivity = signActivity;
    }

    public void postAsync() {
        Map<String, Object> data = new HashMap<String, Object>();
        try {
            clearlog();
        } catch (Exception ex) {
        }
        appendLog("begin do URL_ATTENDANCE_TODAY_SHEETS");
        HcFactory.getGlobalHc().postAsyn(
                KqConstants.URL_ATTENDANCE_TODAY_SHEETS,
                data,
                new TypeToken<ZentevioRestapiRes<Map<String, List<SimpleSheet>>>>() {
                },
                new HcAsyncTaskPostExe<Map<String, List<SimpleSheet>>>(1, signActivity) {
                    @Override
                    public void ok(Map<String, List<SimpleSheet>> data) {
                        appendLog("begin do URL_ATTENDANCE_TODAY_SHEETS get data");
                        // A reply without a "rows" entry passes null to setSheets.
                        List<SimpleSheet> simpleSheetList = data.get("rows");
                        signActivity.setSheets(simpleSheetList);
                    }


                    @Override
                    protected void ohterErr(int statusCode, Exception e) {
                        super.ohterErr(statusCode, e);
                        appendLog("begin do URL_ATTENDANCE_TODAY_SHEETS ohterErr");
                    }


                    @Override
                    protected void statusCodeErr(ZentevioRestapiRes<Map<String, List<SimpleSheet>>> ret) {
                        // Runs the base handling first, then appends the same marker text as the
                        // other error path.
                        super.statusCodeErr(ret);
                        appendLog("begin do URL_ATTENDANCE_TODAY_SHEETS ohterErr");
                    }
                });
    }

}
