/*
 * Fetches name suggestions for a keyword. doInBackground makes a blocking post for the first page
 * of at most five names, and onPostExecute, on the UI thread, passes a non-empty list to the
 * search activity. A network failure ends as a null result, which leaves the activity unchanged.
 */
package com.zentevio.mobile.attendance.task;

import android.os.AsyncTask;

import com.zentevio.mobile.attendance.KqConstants;
import com.zentevio.mobile.attendance.activity.local.SearchUserNamesActivity;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * 考勤签到时员工查询的异步调用
 *
 */
public class SearchUserNamesAsyncTask extends
        AsyncTask<String, Void, ZentevioRestapiRes<Map<String, List<String>>>> {
    private String url = KqConstants.URL_ATTENDANCE
            + "/user/searchUserNames.json";
    private SearchUserNamesActivity staffNameSearchActivity;

    public SearchUserNamesAsyncTask(
            SearchUserNamesActivity staffNameSearchActivity) {
        this.staffNameSearchActivity = staffNameSearchActivity;
    }

    @Override
    protected ZentevioRestapiRes<Map<String, List<String>>> doInBackground(
            String... params) {
        // The keyword is the first execute argument; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException.
        String staffName = params[0];
        ZentevioRestapiRes<Map<String, List<String>>> data = null;
        try {
            Map<String, Object> param = new HashMap<String, Object>();

            // 需要显示搜索建议的员工名称
            param.put("keyword", staffName);
            // 第几页
            param.put("page", 1);
            // 分页大小
            param.put("pageSize", 5);
            data = HcFactory.getGlobalHc().post(url, param,
                    new TypeToken<ZentevioRestapiRes<Map<String, List<String>>>>() {
                    });
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when either caught exception occurred; unchecked exceptions are not caught here.
        return data;

    }

    @Override
    protected void onPostExecute(ZentevioRestapiRes<Map<String, List<String>>> result) {
        if (result != null) {
            // Status 999 is only printed; any other status is read as success.
            if (result.getStatus() == 999) {
                System.out.println("获取考勤列表出错：" + result.getDescription());
            } else {
                Map<String, List<String>> data = result.getData();
                List<String> names = data.get("names");
                // An empty list leaves the activity's names as they were; a reply without a
                // "names" entry throws NullPointerException on this line.
                if (!names.isEmpty()) {
                    staffNameSearchActivity.resetUserNames(names);
                }
            }
        }
    }
}
