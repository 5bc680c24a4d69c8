/*
 * Implements IAsyncTask, but postAsync only checks that a data loader was supplied through
 * setDataLoading, and throws IllegalStateException with the message "can not find DataLoading"
 * when none was.
 */
package com.zentevio.mobile.attendance.task;

import com.zentevio.mobile.attendance.interfaces.IAsyncTask;
import com.zentevio.mobile.attendance.interfaces.IDataLoading;

public class QueryAttendanceDetailAsyncTask implements IAsyncTask {
    private IDataLoading dataLoading;

    @Override
    public void postAsync(int page, int filterType, String startDate, String endDate) {
        try {
            if (dataLoading == null) throw new Exception("can not find DataLoading");
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }


    @Override
    public void setDataLoading(IDataLoading dataLoading) {
        this.dataLoading = dataLoading;
    }
}
