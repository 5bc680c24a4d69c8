/*
 * Lets the user pick one name from the list passed in the "names" extra. Each text change filters
 * the list by case-insensitive substring. Tapping a result returns it as the "name" extra with
 * RESULT_OK and closes the screen. Cancel closes with no result, and clearing the text or pressing
 * the clear control empties the list.
 */
package com.zentevio.mobile.attendance.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.attendance.R;
import com.zentevio.mobileapp.framework.GActivity;

import java.util.ArrayList;
import java.util.List;

public class AttendancePositionSearchActivity extends GActivity {
	private Button mCancelBtn;
	private EditText mKeywordEditText;
	private LinearLayout mClearLayout;
	private ListView mStaffsListView;
	/**
	 * The full candidate list, filled once from the intent.
	 */
	private List<String> mNames = new ArrayList<String>();

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		setContentView(R.layout.l_attendance_position_search);
		mCancelBtn = (Button) findViewById(R.id.searchCancelBtn);
		mKeywordEditText = (EditText) findViewById(R.id.searchEditText);
		mClearLayout = (LinearLayout) findViewById(R.id.searchClear);
		mStaffsListView = (ListView) findViewById(R.id.searchStaffList);
		TextView footerView = new TextView(this);
		footerView.setHeight(0);
		// The zero-height footer is added before the first setAdapter, which older ListView
		// versions require.
		mStaffsListView.addFooterView(footerView, null, true);

		mCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		mKeywordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable e) {
				// Empty text clears the list. Searching would match every name, because
				// contains("") is always true.
				if (e.toString().equals("")) {
					clearListView();
				} else {
					search(e.toString());
				}
			}
		});
		mClearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// setText also fires the watcher, which clears the list as well.
				mKeywordEditText.setText("");
				clearListView();
			}
		});
		mStaffsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
				// Item views come from the list item layout as TextViews. Their text becomes the
				// "name" extra.
				TextView nameTextView = (TextView) view;
				Intent data = new Intent();
				data.putExtra("name", nameTextView.getText());
				// The result is set before onBackPressed finishes the activity, so the caller
				// receives it.
				setResult(RESULT_OK, data);
				onBackPressed();
			}
		});

		Intent intent = getIntent();
		ArrayList<String> names = intent.getStringArrayListExtra("names");
		// The caller must pass "names". If it is missing, the list is null and addAll throws.
		mNames.addAll(names);
	}

	/**
	 * 搜索
	 *
	 * @param keyword
	 */
	private void search(String keyword) {
		// Example: keyword "AN" against ["Anna", "Bob"] gives ["Anna"], because both sides are
		// lowercased.
		clearListView();
		List<String> tmpNames = new ArrayList<String>();
		for (String name : mNames) {
			if (name.toLowerCase().contains(keyword.toLowerCase())) {
				tmpNames.add(name);
			}
		}
		// With no matches, the empty adapter set by clearListView stays in place.
		if (tmpNames.size() > 0) {
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter(AttendancePositionSearchActivity.this,
					R.layout.l_attendance_position_search_list_item, tmpNames);
			mStaffsListView.setAdapter(arrayAdapter);
		}
	}

	private void clearListView() {
		// The list is cleared by installing a new empty adapter.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter(AttendancePositionSearchActivity.this,
				R.layout.l_attendance_position_search_list_item, new ArrayList<String>());
		mStaffsListView.setAdapter(arrayAdapter);
	}
}
