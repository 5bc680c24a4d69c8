/*
 * Receiver for paged loading: it keeps a loading flag, takes SimpleSheet lists tagged by type, and
 * shows or closes the loading indicator.
 */
package com.zentevio.mobile.attendance.interfaces;

import com.zentevio.mobile.attendance.commons.domain.SimpleSheet;

import java.util.List;

public interface IDataLoading {
    public void setLoading(boolean b);
    public boolean isLoading();
    public void loadData(List<SimpleSheet> list, int type);
    public void showLoading();
    public void closeLoading();
}
