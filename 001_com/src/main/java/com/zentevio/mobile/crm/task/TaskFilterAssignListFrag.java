/*
 * Drop-down fragment offering two task assignment filters. A tap on a row reports its position and
 * label to the registered TaskAssignListener, and a tap on the root view hides the fragment
 * through CommonFunc.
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
import com.zentevio.mobile.crm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskFilterAssignListFrag extends Fragment {
	private View mRoot;
	private TaskAssignListener assignListener;

	@Override
	public View onCreateView(	LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.l_crmm_list, null);
		final ListView listView = (ListView) mRoot.findViewById(R.id.list);
		// List order fixes the positions reported to the listener: 0 is the assigned-to-me entry
		// and 1 is the I-assigned entry.
		final List<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
		final SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), itemList, R.layout.l_crmm_list_item, new String[] {"text" }, new int[] {R.id.text });
		HashMap<String, Object> itemMap;
		itemMap = new HashMap<String, Object>();
		itemMap.put("text", getString(R.string.task_assigned_me2));
		itemList.add(itemMap);

		itemMap = new HashMap<String, Object>();
		itemMap.put("text", getString(R.string.task_iassign2));
		itemList.add(itemMap);

		listView.setAdapter(listAdapter);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent, View view, int position, long _id) { 
				// With no listener set, row taps do nothing and the fragment stays visible.
				if (assignListener != null) {
					// The label is read back from the tapped row, so the listener gets the text
					// exactly as displayed.
					TextView tv = (TextView)view.findViewById(R.id.text);
					assignListener.selected(position, tv.getText().toString());
				}

			} 
		});

		// Touches that reach the root, outside the list rows, close the drop-down.
		mRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonFunc.hideFragment(getActivity().getSupportFragmentManager(), TaskFilterAssignListFrag.this);
			}
		});
		return mRoot;
	}
	
	public void setTaskAssignListener (TaskAssignListener listener){
		assignListener = listener;
	}

	/**
	 * Implemented by the host to apply the chosen assignment filter, for example by saving it
	 * through TaskFilterHandler.setAssignType.
	 */
	public interface TaskAssignListener{
		public void selected (int position, String text);
	}

}
