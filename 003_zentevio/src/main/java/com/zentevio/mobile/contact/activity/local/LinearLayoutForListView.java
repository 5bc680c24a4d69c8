package com.zentevio.mobile.contact.activity.local;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout filled from a list adapter, for short lists inside a ScrollView (the
 * card page's extra infos): every row is added as a child, so it is never scrolled on its own.
 */
public class LinearLayoutForListView extends LinearLayout {
	private BaseAdapter adapter;
	private int dividerHeight = 0;

	public LinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Replaces all rows with the adapter's views.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, this);
			addView(v);
		}
	}

	public int getDividerHeight() {
		return dividerHeight;
	}
}
