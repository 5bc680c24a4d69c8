/*
 * Builds a tappable list of four task-status choices (no limit, unfinished, timed out, done) and
 * reports the tapped row to a registered listener as an unlimit flag, an int status and the row's
 * label. Each row map carries a "text" label and, except for the first row, a "val" status, and
 * SimpleAdapter binds them to R.id.text and R.id.val. A click on the root view outside the rows
 * hides this fragment through CommonFunc.
 */
package com.zentevio.mobile.crm.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zentevio.mobile.crm.CommonFunc;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskFilterStatusListFrag extends Fragment {

	private View mRoot;
	/**
	 * Set through setTaskStatusListener; while it is null, row taps do nothing.
	 */
	private TaskStatusListener filterSelectedListener;

	public interface TaskStatusListener {
		public void selected(boolean unlimit, int val, String text);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRoot = inflater.inflate(R.layout.l_crmm_list, null);
		ListView listView = (ListView) mRoot.findViewById(R.id.list);

		// The rows are added after the adapter wraps this list, and the adapter reads the same
		// list when the ListView draws, so all four rows still appear.
		List<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
		SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), itemList,
				R.layout.l_crmm_list_item, new String[] { "text", "val" },
				new int[] { R.id.text, R.id.val });

		// The no-limit row has no "val" key, so its val TextView stays empty and the click handler
		// uses position 0 for it instead of parsing it.
		HashMap<String, Object> itemMap = new HashMap<String, Object>();
		itemMap.put("text", getString(R.string.unlimit));
		itemList.add(itemMap);

		itemMap = new HashMap<String, Object>();
		itemMap.put("text", getString(R.string.task_unfinish));
		itemMap.put("val", CrmConstants.TASK_STATUSLIST_UNFINISH);
		itemList.add(itemMap);

		itemMap = new HashMap<String, Object>();
		itemMap.put("text", getString(R.string.timeout));
		itemMap.put("val", CrmConstants.TASK_STATUSLIST_TIMEOUT);
		itemList.add(itemMap);

		itemMap = new HashMap<String, Object>();
		itemMap.put("text", getString(R.string.done));
		itemMap.put("val", CrmConstants.TASK_STATUSLIST_FINISHED);
		itemList.add(itemMap);

		listView.setAdapter(listAdapter);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View view, int pos,
					long id) {
				if (filterSelectedListener != null) {
					TextView tv = (TextView) view.findViewById(R.id.text);
					TextView tv1 = (TextView) view.findViewById(R.id.val);
					boolean unlimit = false;
					int val = -1;
					// Row 0 reports unlimit true with val left at -1. Other rows parse back the
					// status constant that SimpleAdapter wrote as text into R.id.val.
					if (pos == 0) {
						unlimit = true;
					} else {
						val = Integer.parseInt(tv1.getText().toString());
					}
					filterSelectedListener.selected(unlimit, val, tv.getText()
							.toString());
				}
			}
		});

		// Taps on the root, outside the list rows, close the picker.
		mRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CommonFunc.hideFragment(getActivity().getSupportFragmentManager(),
						TaskFilterStatusListFrag.this);
			}
		});
		return mRoot;
	}

	public void setTaskStatusListener(
			TaskStatusListener filterSelectedListener) {
		this.filterSelectedListener = filterSelectedListener;
	}
}
