/*
 * Lets a loader take an IDataLoading receiver, then fetch a page by type and date range.
 */
package com.zentevio.mobile.attendance.interfaces;

public interface IAsyncTask {
    public void setDataLoading(IDataLoading i);
    public void postAsync(int pageIndex, int type, String startDate, String endDate);
}
