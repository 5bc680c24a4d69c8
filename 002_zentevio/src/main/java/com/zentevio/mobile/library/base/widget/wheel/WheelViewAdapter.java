/*
 * View item source for a wheel: a count, a view per index or an empty filler, each given a
 * convertView to reuse, plus observers registered for data changes.
 */
package com.zentevio.mobile.library.base.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    public int getItemsCount();

    public View getItem(int index, View convertView, ViewGroup parent);

    public View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
