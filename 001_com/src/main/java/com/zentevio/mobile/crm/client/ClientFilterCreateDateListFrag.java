/*
 * Shows a fixed list of creation-date ranges. When a row is tapped, it turns that row into a date
 * type code plus start and end strings, and hands them to the registered listener together with
 * the row's label. onCreateView builds the rows and the click handler. The two formatters it
 * creates are shared with that handler, so they exist before any click can happen. Row positions
 * map one-to-one onto the switch cases, so reordering the rows means reordering the cases too.
 */
package com.zentevio.mobile.crm.client;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zentevio.mobile.crm.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ClientFilterCreateDateListFrag extends Fragment {
	/**
	 * Day-only format. Its output gets " 00:00" or " 23:59" appended, which gives whole-day bounds
	 * in the same shape sdf2 produces.
	 */
	private SimpleDateFormat sdf;
	private SimpleDateFormat sdf2;
	/**
	 * Set through setDateSelectedListener; while it is null, taps are ignored.
	 */
	private DateSelectedListener dateSelectedListener;
	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.CHINESE);
		sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINESE);
		View v = aInflater.inflate(R.layout.l_crmm_list, null);
		ListView listView = (ListView) v.findViewById(R.id.list);
		List<HashMap<String,Object>> itemList = new ArrayList<HashMap<String,Object>>();
		// Each row is a one-key map, and SimpleAdapter binds its "text" value to R.id.text in the
		// item layout.
		SimpleAdapter listAdapter = new SimpleAdapter(getActivity(),itemList,R.layout.l_crmm_list_item,new String[] {"text"},new int[] {R.id.text});
		
    	// Row 0 matches no switch case, so tapping it sends empty type, start and end strings.
    	HashMap<String,Object> itemMap = new HashMap<String,Object>();
    	itemMap.put("text", getString(R.string.unlimit));
		itemList.add(itemMap);
		
		HashMap<String,Object> itemMap1 = new HashMap<String,Object>();
		itemMap1.put("text",  getString(R.string.time_today));
		itemList.add(itemMap1);
		
		HashMap<String,Object> itemMap2 = new HashMap<String,Object>();
		itemMap2.put("text",  getString(R.string.time_yestoday));
		itemList.add(itemMap2);
		
		HashMap<String,Object> itemMap3 = new HashMap<String,Object>();
		itemMap3.put("text",  getString(R.string.time_this_week));
		itemList.add(itemMap3);
		
		HashMap<String,Object> itemMap4 = new HashMap<String,Object>();
		itemMap4.put("text",  getString(R.string.time_past_month));
		itemList.add(itemMap4);
		
		HashMap<String,Object> itemMap5 = new HashMap<String,Object>();
		itemMap5.put("text",  getString(R.string.time_past_3month));
		itemList.add(itemMap5);
		
		HashMap<String,Object> itemMap6 = new HashMap<String,Object>();
		itemMap6.put("text", getString(R.string.time_past_6month));
		itemList.add(itemMap6);
		
		HashMap<String,Object> itemMap7 = new HashMap<String,Object>();
		itemMap7.put("text", getString(R.string.time_past_year));
		itemList.add(itemMap7);
		
		HashMap<String,Object> itemMap8 = new HashMap<String,Object>();
		itemMap8.put("text", getString(R.string.time_year_ago));
		itemList.add(itemMap8);
		
		listView.setAdapter(listAdapter);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(dateSelectedListener!=null){
					// Any field a case does not set stays empty; all three stay empty for row 0.
					String dateType="";
					String start="";
	    			String end="";
	    			// Current local time; each case moves this instance before formatting it.
	    			Calendar c=Calendar.getInstance();
					switch (position) {
					case 1:
						dateType="today";
						String date=sdf.format(c.getTime());
						start=date+" 00:00";
						end=date+" 23:59";
						break;
					case 2:
						c.add(Calendar.DATE, -1);
						dateType="yestoday";
						String date2=sdf.format(c.getTime());
						start=date2+" 00:00";
						end=date2+" 23:59";
						break;
					case 3:
						// Steps back to the Monday of the current week. DAY_OF_WEEK runs from
						// Sunday=1 to Saturday=7, so Monday gives (2+5)%7=0 days back, Wednesday
						// (4+5)%7=2, and Sunday (1+5)%7=6. Only start is set, leaving end empty.
						c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
						dateType="week";
						String date3=sdf.format(c.getTime());
						start=date3+" 00:00";
						break;
					case 4:
						// Month rollback keeps the current time of day, and Calendar clamps the
						// day of month, so one month back from the 31st lands on the last day of
						// the shorter month. Only start is set.
						c.add(Calendar.MONTH, -1);
						dateType="1";
						start=sdf2.format(c.getTime());
						break;
					case 5:
						c.add(Calendar.MONTH, -3);
						dateType="3";
						start=sdf2.format(c.getTime());
						break;
					case 6:
						c.add(Calendar.MONTH, -6);
						dateType="6";
						start=sdf2.format(c.getTime());
						break;
					case 7:
						c.add(Calendar.MONTH, -12);
						dateType="12";
						start=sdf2.format(c.getTime());
						break;
					// Uses the same type "12" as row 7 but fills end instead of start, so the
					// range reaches up to one year ago. Only start versus end tells the two rows
					// apart.
					case 8:
						c.add(Calendar.MONTH, -12);
						dateType="12";
						end=sdf2.format(c.getTime());
						break;
					}
					// The label is read from the tapped row's view, so it is the localized string
					// the user saw.
					TextView tv=(TextView) view.findViewById(R.id.text);
					dateSelectedListener.selected(dateType,start,end,tv.getText().toString());
				}
				
			}
			
		});
		return v;
	}
	public void setDateSelectedListener(DateSelectedListener dateSelectedListener) {
		this.dateSelectedListener = dateSelectedListener;
	}
	public interface DateSelectedListener{
		public void selected(String dateType,String start,String end,String dateText);
	}
}
