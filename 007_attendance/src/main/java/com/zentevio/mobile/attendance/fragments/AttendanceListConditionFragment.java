/*
 * Shows a ListView of search conditions, inflated as the fragment's whole view, and keeps the list
 * and a selection listener in protected fields for subclasses. This class itself only builds the
 * list with a zero-height footer and stores the listener given to SetListViewSelectedListener.
 */
package com.zentevio.mobile.attendance.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.attendance.R;

/**
 * 用于搜索条件的界面
 */
public class AttendanceListConditionFragment extends Fragment {

	protected ListView listView;
	protected ListViewSelectedListener listViewSelectedListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout's root must be a ListView, or this cast throws ClassCastException.
		listView = (ListView) inflater.inflate(R.layout.l_attendance_search_list_condition, container, false);
		//设置高度为0的尾部
		TextView view = new TextView(this.getActivity());
		view.setHeight(0);
		listView.addFooterView(view,null, true);
		return listView;
	}

	public void SetListViewSelectedListener(ListViewSelectedListener listViewSelectedListener) {
		this.listViewSelectedListener = listViewSelectedListener;
	}

	// 用于设置列表的事件
	public interface ListViewSelectedListener {
		public void onListViewItem(int id, String text);
	}
}
