/*
 * Singleton model that asks the attendance server for the current day's sheets: it posts an empty
 * parameter map and hands the decoded map of sheet lists to the caller's callback.
 */
package com.zentevio.mobile.attendance.model;

import com.zentevio.mobile.attendance.KqConstants;
import com.zentevio.mobile.attendance.commons.domain.SimpleSheet;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SheetModel extends BaseModel {

    private static SheetModel instance = null;

    public void queryTodaySheets(HcAsyncTaskPostExe<Map<String, List<SimpleSheet>>> iTaskexe) {

        Map<String, Object> data = new HashMap<String, Object>();

        HcFactory.getGlobalHc().postAsyn(KqConstants.URL_ATTENDANCE_TODAY_SHEETS, data,
                new TypeToken<ZentevioRestapiRes<Map<String, List<SimpleSheet>>>>() {
                }, iTaskexe);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; after destroyModel,
     * the next call builds a new one.
     */
    public static synchronized SheetModel getInstance() {
        if (instance == null) {
            instance = new SheetModel();
        }

        return instance;
    }

    /** 销毁资源 */
    @Override
    public void destroyModel() {
        instance = null;
    }
}
