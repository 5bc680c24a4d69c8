/*
 * Shows the update-date choices for the client filter. On a tap, it reports a date type code,
 * start and end bounds, a never-updated flag and the row's label to the registered listener. Rows
 * 1 to 7 build the same values as the creation-date list. Row 8 sets only the flag, and rows 9 to
 * 13 fill only end, so they bound the date from above. Row positions map one-to-one onto the
 * switch cases.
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

public class ClientFilterUpdateDateListFrag extends Fragment {
	/**
	 * Day-only format. Fixed times are appended to its output so the bounds match the sdf2 shape.
	 */
	private SimpleDateFormat sdf;
	private SimpleDateFormat sdf2;
	/**
	 * While this is null, taps do nothing.
	 */
	private UpdateDateSelectedListener dateSelectedListener;
	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.CHINESE);
		sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINESE);
		View v = aInflater.inflate(R.layout.l_crmm_list, null);
		ListView listView = (ListView) v.findViewById(R.id.list);
		List<HashMap<String,Object>> itemList = new ArrayList<HashMap<String,Object>>();
		SimpleAdapter listAdapter = new SimpleAdapter(getActivity(),itemList,R.layout.l_crmm_list_item,new String[] {"text"},new int[] {R.id.text});
		
    	// Row 0 hits no case, so every string stays empty and the flag stays false.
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
		itemMap8.put("text", getString(R.string.follow_never));
		itemList.add(itemMap8);
		
		HashMap<String,Object> itemMap9 = new HashMap<String,Object>();
		itemMap9.put("text", getString(R.string.follow_no_this_week));
		itemList.add(itemMap9);
		
		HashMap<String,Object> itemMap10 = new HashMap<String,Object>();
		itemMap10.put("text", getString(R.string.follow_no_month));
		itemList.add(itemMap10);
		
		HashMap<String,Object> itemMap11 = new HashMap<String,Object>();
		itemMap11.put("text", getString(R.string.follow_no_3month));
		itemList.add(itemMap11);
		
		HashMap<String,Object> itemMap12 = new HashMap<String,Object>();
		itemMap12.put("text", getString(R.string.follow_no_6month));
		itemList.add(itemMap12);
		
		HashMap<String,Object> itemMap13 = new HashMap<String,Object>();
		itemMap13.put("text", getString(R.string.follow_no_year));
		itemList.add(itemMap13);
		
		listView.setAdapter(listAdapter);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(dateSelectedListener!=null){
					String dateType="";
					String start="";
	    			String end="";
	    			// Only row 8 sets this; every other row sends false, so picking any other row
	    			// turns the flag off.
	    			boolean updateDateNull=false;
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
						// Back to this week's Monday: Sunday=1 gives (1+5)%7=6 days back, Monday=2
						// gives 0, and Friday=6 gives 4.
						c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK)+5)%7));
						dateType="week";
						String date3=sdf.format(c.getTime());
						start=date3+" 00:00";
						break;
					case 4:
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
					case 8:
						// Sends the flag with empty type, start and end, so no date bound goes
						// with it.
						updateDateNull=true;
						break;
					case 9:
						// Same Monday step as row 3, but the date becomes end at 00:00, so the
						// range stops at the start of this week.
						c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK)+5)%7));
						dateType="8week";
						// The codes for rows 9 to 13 are "8" followed by the code of the matching
						// row 3 to 7.
						String date4=sdf.format(c.getTime());
						end=date4+" 00:00";
						break;
					case 10:
						// Month steps keep the current time of day, and Calendar clamps the day of
						// month; e.g. one month back from the 31st gives the last day of the
						// previous month.
						c.add(Calendar.MONTH, -1);
						dateType="81";
						end=sdf2.format(c.getTime());
						break;
					case 11:
						c.add(Calendar.MONTH, -3);
						dateType="83";
						end=sdf2.format(c.getTime());
						break;
					case 12:
						c.add(Calendar.MONTH, -6);
						dateType="86";
						end=sdf2.format(c.getTime());
						break;
					case 13:
						c.add(Calendar.MONTH, -12);
						dateType="812";
						end=sdf2.format(c.getTime());
						break;
					}
					// The label comes from the tapped row's view, so it is the localized text the
					// user saw.
					TextView tv=(TextView) view.findViewById(R.id.text);
					dateSelectedListener.selected(dateType,start,end,updateDateNull,tv.getText().toString());
				}
				
			}
			
		});
		return v;
	}
	public void setDateSelectedListener(UpdateDateSelectedListener dateSelectedListener) {
		this.dateSelectedListener = dateSelectedListener;
	}
	public interface UpdateDateSelectedListener{
		public void selected(String dateType,String start,String end,boolean updateDateNull,String dateText);
	}
}
