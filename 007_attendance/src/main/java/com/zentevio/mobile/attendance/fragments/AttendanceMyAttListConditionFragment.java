/*
 * Fills the left filter pane with seven attendance filter types, each shown as a name and its
 * numeric code. The inherited list view gets a SimpleAdapter over a list of maps. A tap reads the
 * code back from the row's value view and passes it, with the name, to the registered selection
 * listener.
 */
package com.zentevio.mobile.attendance.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zentevio.mobile.attendance.KqConstants;
import com.zentevio.mobile.attendance.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 考勤-我的考勤条件选择Fragment
 * 
 */
public class AttendanceMyAttListConditionFragment extends AttendanceListConditionFragment
{

  /**
   * The parent's onCreateView runs first; its returned view is ignored, and the inherited listView
   * is returned instead.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);

    List<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
    // The adapter binds the "type" key to the name view and "val" to the value view; the click
    // handler depends on this binding to recover the code.
    SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), itemList, R.layout.l_attendance_listview_item, new String[] { "type", "val" }, new int[] {
        R.id.attListViewItem_textView, R.id.attListViewVal_textView });

    HashMap<String, Object> itemMap = new HashMap<String, Object>();
    itemMap.put("type", getString(R.string.all));
    itemMap.put("val", KqConstants.ATTENDANCE_FILTERTYPE_ALL);
    itemList.add(itemMap);

    itemMap = new HashMap<String, Object>();
    itemMap.put("type", getString(R.string.unnormal_late));
    itemMap.put("val", KqConstants.ATTENDANCE_FILTERTYPE_LATE);
    itemList.add(itemMap);

    itemMap = new HashMap<String, Object>();
    itemMap.put("type", getString(R.string.unnormal_early));
    itemMap.put("val", KqConstants.ATTENDANCE_FILTERTYPE_EARLY);
    itemList.add(itemMap);

    itemMap = new HashMap<String, Object>();
    itemMap.put("type", getString(R.string.unnormal_absent));
    itemMap.put("val", KqConstants.ATTENDANCE_FILTERTYPE_ABSENT);
    itemList.add(itemMap);

    itemMap = new HashMap<String, Object>();
    itemMap.put("type", getString(R.string.unnormal_noSIgnIn));
    // Codes do not follow list order: NOSIGNIN comes before NOSIGNOUT. Callers receive the code,
    // not the list position.
    itemMap.put("val", KqConstants.ATTENDANCE_FILTERTYPE_NOSIGNIN);
    itemList.add(itemMap);
    
    itemMap = new HashMap<String, Object>();
    itemMap.put("type", getString(R.string.unnormal_noSignOut));
    itemMap.put("val", KqConstants.ATTENDANCE_FILTERTYPE_NOSIGNOUT);
    itemList.add(itemMap);

    itemMap = new HashMap<String, Object>();
    itemMap.put("type", getString(R.string.unnormal_overtime));
    // The body fragment checks for this code to switch to packed overtime rows.
    itemMap.put("val", KqConstants.ATTENDANCE_FILTERTYPE_OVERTIME);
    itemList.add(itemMap);

    listView.setAdapter(listAdapter);
    // Position 0 is the All entry.
    listView.setSelection(0);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        TextView typeValView = (TextView)view.findViewById(R.id.attListViewVal_textView);
        // The code is parsed from the text the adapter wrote, so every val must stay an integer;
        // the click position is not used.
        int typeVal = Integer.parseInt(typeValView.getText().toString());

        // Without a listener the tap is ignored.
        if (listViewSelectedListener != null)
        {
          TextView typeNameView = (TextView)view.findViewById(R.id.attListViewItem_textView);
          listViewSelectedListener.onListViewItem(typeVal, typeNameView.getText().toString());
        }
      }
    });

    return listView;
  }
}
