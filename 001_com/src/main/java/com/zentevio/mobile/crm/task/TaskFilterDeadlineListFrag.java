/*
 * Drop-down fragment of deadline filters that turns the tapped row into a start and end string,
 * formatted "yyyy-MM-dd HH:mm", and passes both with the row label to TaskDeadlineListener. Empty
 * strings mark an open end. Each range is computed from the current time at the moment of the tap.
 * Tapping the root view hides the fragment.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TaskFilterDeadlineListFrag extends Fragment {
	private View mRoot;
	private TaskDeadlineListener filterSelectedListener;
	private SimpleDateFormat sdf;
	private SimpleDateFormat sdf2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// sdf gives the date part that fixed " 00:00" or " 23:59" times are appended to; sdf2
		// formats an exact minute for the rolling ranges.
		sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
		mRoot = inflater.inflate(R.layout.l_crmm_list, null);
		final ListView listView = (ListView) mRoot.findViewById(R.id.list);
		final List<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
		final SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), itemList, R.layout.l_crmm_list_item, new String[] {"text" }, new int[] {R.id.text });
		
		HashMap<String, Object> itemMap;
		
		// The order of these ten rows is what the position switch below depends on; adding or
		// moving a row shifts every case.
		itemMap = new HashMap<String, Object>();
		itemMap.put("text", getString(R.string.unlimit));
		itemList.add(itemMap);
		
		itemMap = new HashMap<String, Object>();
		itemMap.put("text", getString(R.string.time_today));
		itemList.add(itemMap);
		
		itemMap = new HashMap<String, Object>();
		itemMap.put("text", getString(R.string.time_yestoday));
		itemList.add(itemMap);
		
		itemMap = new HashMap<String, Object>();
		itemMap.put("text", getString(R.string.time_tomorrow));
		itemList.add(itemMap);
		
		itemMap = new HashMap<String, Object>();
		itemMap.put("text", getString(R.string.time_this_week));
		itemList.add(itemMap);
		
		itemMap = new HashMap<String, Object>();
		itemMap.put("text", getString(R.string.time_past_month));
		itemList.add(itemMap);
		
		itemMap = new HashMap<String, Object>();
		itemMap.put("text", getString(R.string.time_past_3month));
		itemList.add(itemMap);
		
		itemMap = new HashMap<String, Object>();
		itemMap.put("text", getString(R.string.time_past_6month));
		itemList.add(itemMap);
		
		itemMap = new HashMap<String, Object>();
		itemMap.put("text", getString(R.string.time_past_year));
		itemList.add(itemMap);
		
		itemMap = new HashMap<String, Object>();
		itemMap.put("text", getString(R.string.time_year_ago));
		itemList.add(itemMap);

		listView.setAdapter(listAdapter);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent, View view, int position, long _id) {
				if (filterSelectedListener != null) {
					TextView tv = (TextView)view.findViewById(R.id.text); 
					// Both ends stay empty for position 0 (no limit) and any unknown position;
					// position 9 leaves only start empty.
					String start = "";
					String end = "";
					Calendar now = Calendar.getInstance();
					switch (position) {
					case 0:
						break;
					// Today, yesterday and tomorrow each span one whole calendar day: for a day D,
					// start is "D 00:00" and end is "D 23:59".
					case 1:
						String date = sdf.format(now.getTime());
						start = date + " 00:00";
						end = date + " 23:59";
						break;
					case 2:
						// DAY_OF_MONTH arithmetic rolls across month and year ends, so yesterday
						// on the 1st is the last day of the previous month.
						now.add(Calendar.DAY_OF_MONTH, -1);
						date = sdf.format(now.getTime());
						start = date + " 00:00";
						end = date + " 23:59";
						break;
					case 3:
						now.add(Calendar.DAY_OF_MONTH, 1);
						date = sdf.format(now.getTime());
						start = date + " 00:00";
						end = date + " 23:59";
						break;
					case 4:
						// Both set() calls resolve within a week starting Monday, so the range is
						// the current week's Monday through its Sunday, whatever the locale.
						now.setFirstDayOfWeek(Calendar.MONDAY);
						now.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
						date = sdf.format(now.getTime());
						start = date + " 00:00";
						Calendar endCal = Calendar.getInstance();
						endCal.setFirstDayOfWeek(Calendar.MONDAY);
						endCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
						date = sdf.format(endCal.getTime());
						end = date + " 23:59";
						break;
					// Rolling ranges start at the current minute moved back by whole months and
					// end at 23:59 today. Calendar clamps the day, so one month back from the 31st
					// into a 30-day month gives the 30th.
					case 5:
						now.add(Calendar.MONTH, - 1);
						start = sdf2.format(now.getTime());
						endCal = Calendar.getInstance();
						date = sdf.format(endCal.getTime());
						end = date + " 23:59";
						break;
					case 6:
						now.add(Calendar.MONTH, -3);
						start = sdf2.format(now.getTime());
						endCal = Calendar.getInstance();
						date = sdf.format(endCal.getTime());
						end = date + " 23:59";
						break;
					case 7:
						now.add(Calendar.MONTH, -6);
						start = sdf2.format(now.getTime());
						endCal = Calendar.getInstance();
						date = sdf.format(endCal.getTime());
						end = date + " 23:59";
						break;
					case 8:
						now.add(Calendar.MONTH, -12);
						start = sdf2.format(now.getTime());
						endCal = Calendar.getInstance();
						date = sdf.format(endCal.getTime());
						end = date + " 23:59";
						break;
					// "A year ago" is open-ended: no start, and it ends at the current minute
					// twelve months back, so it only touches the window that position 8 begins.
					case 9:
						now.add(Calendar.MONTH, -12);
						end = sdf2.format(now.getTime());
						break;

					default:
						break;
					}
					// The label sent is the one shown on the tapped row.
					filterSelectedListener.selected(start, end, tv.getText().toString());
				}
			}
		});

		
		// Touches that reach the root, outside the list rows, close the drop-down.
		mRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonFunc.hideFragment(getActivity().getSupportFragmentManager(), TaskFilterDeadlineListFrag.this);
			}
		});
		return mRoot;
	}
	
	
	public void setTaskDeadlineListener (TaskDeadlineListener listener){
		this.filterSelectedListener = listener;
	}
	
	/**
	 * Receives the computed range and label, for example to pass to TaskFilterHandler.setDeadline.
	 */
	public interface TaskDeadlineListener {
		public void selected (String start, String end, String text);
	}

}
