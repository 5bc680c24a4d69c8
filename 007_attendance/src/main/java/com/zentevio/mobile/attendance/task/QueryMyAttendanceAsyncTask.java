/*
 * Loads one page of the user's own attendance sheets and drives an IDataLoading view through the
 * request. Loading is flagged and shown before posting, and on success the result rows and total
 * count are handed back. setDataLoading must be called first, and the object passed must be a
 * Fragment, because its activity is used as the callback context.
 */
package com.zentevio.mobile.attendance.task;

import android.support.v4.app.Fragment;

import com.zentevio.mobile.attendance.KqConstants;
import com.zentevio.mobile.attendance.commons.domain.PagerResult;
import com.zentevio.mobile.attendance.commons.domain.SimpleSheet;
import com.zentevio.mobile.attendance.interfaces.IAsyncTask;
import com.zentevio.mobile.attendance.interfaces.IDataLoading;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryMyAttendanceAsyncTask implements IAsyncTask {
    private IDataLoading mDataLoading;

    /**
     * Identity of the most recent request; null until the first postAsync.
     */
    private Object mToken = null;

    @Override
    public void postAsync(int page, int filterType, String beginDate, String endDate) {

        mDataLoading.setLoading(true);
        mDataLoading.showLoading();

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("filterType", filterType);
        data.put("page", page);
        // Pages are fixed at PAGE_SIZE rows.
        data.put("pageSize", KqConstants.PAGE_SIZE);
        data.put("beginDate", beginDate);
        data.put("endDate", endDate);

        // Each call creates a fresh object, and every callback compares it by reference, so a
        // response is applied only if no later postAsync has replaced mToken; for example, after
        // requests for pages 1 and then 2, a late reply for page 1 is ignored.
        final Object tokenGen = new Object();
        mToken = tokenGen;
        HcFactory.getGlobalHc().postAsyn(KqConstants.URL_ATTENDANCE_QUERY_MINE,
                data,
                new TypeToken<ZentevioRestapiRes<PagerResult<SimpleSheet>>>() {},
                new HcAsyncTaskPostExe<PagerResult<SimpleSheet>>(1, ((Fragment) mDataLoading).getActivity()) {
                    @Override
                    public void ok(PagerResult<SimpleSheet> data) {

                        //只有最后的异步要生效
                        if (tokenGen == mToken) {
                            mDataLoading.closeLoading();
                            List<SimpleSheet> list = data.getRows();
                            mDataLoading.loadData(list, data.getCount());
                        }
                    }

                    @Override
                    protected void ohterErr(int httpCode, Exception e) {
                        // A superseded request skips the view update but still reaches the base
                        // error handling below.
                        if (tokenGen == mToken) {
                            mDataLoading.closeLoading();
                            mDataLoading.setLoading(false);
                        }
                        super.ohterErr(httpCode, e);
                    }

                    @Override
                    protected void statusCodeErr(ZentevioRestapiRes<PagerResult<SimpleSheet>> ret) {
                        if (tokenGen == mToken) {
                            mDataLoading.closeLoading();
                            mDataLoading.setLoading(false);
                        }
                        super.statusCodeErr(ret);
                    }
                }
        );

    }

    @Override
    public void setDataLoading(IDataLoading dataLoading) {
        this.mDataLoading = dataLoading;
    }
}
