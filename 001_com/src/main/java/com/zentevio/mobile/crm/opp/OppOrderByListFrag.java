/*
 * Shows a fixed four-row list of sort options and reports a click to the registered listener as a
 * sort key plus the row's displayed label. Row position picks the key: 0 gives createDate, 1
 * updateDate, 2 deadlineDate and 3 expectPrice. Clicks do nothing until setOrderBySelectedListener
 * has been called.
 */
package com.zentevio.mobile.crm.opp;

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
import com.zentevio.mobile.crm.interfaces.FilterSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OppOrderByListFrag extends Fragment {
    private FilterSelectedListener dateSelectedListener;



    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.l_crmm_list, null);
        ListView listView = (ListView) root.findViewById(R.id.list);

        List<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
        // The adapter maps each row's "text" entry into the R.id.text view of the item layout.
        SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), itemList, R.layout.l_crmm_list_item, new String[] { "text" }, new int[] {
                R.id.text });

        // The order of these adds sets the positions that the click switch maps to keys, so the
        // two must change together.
        HashMap<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put("text", getString(R.string.time_create));
        itemList.add(itemMap);
        HashMap<String, Object> itemMap1 = new HashMap<String, Object>();
        itemMap1.put("text", getString(R.string.time_follow_update));
        itemList.add(itemMap1);
        HashMap<String, Object> itemMap2 = new HashMap<String, Object>();
        itemMap2.put("text", getString(R.string.trading_time));
        itemList.add(itemMap2);
        HashMap<String, Object> itemMap3 = new HashMap<String, Object>();
        itemMap3.put("text", getString(R.string.expected_earnings));
        itemList.add(itemMap3);

        listView.setAdapter(listAdapter);
        listView.setSelection(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, the click is ignored.
                if (dateSelectedListener != null) {
                    // createDate is the default, covering position 0 and any position outside 1 to
                    // 3.
                    String orderBy = "createDate";
                    switch (position){
                        case 1:
                            orderBy="updateDate";
                            break;
                        case 2:
                            orderBy="deadlineDate";
                            break;
                        case 3:
                            orderBy="expectPrice";
                            break;
                        default:
                            break;
                    }
                    // The label is read from the clicked row's view, so the listener receives the
                    // localized string shown on screen.
                    TextView tv = (TextView) view.findViewById(R.id.text);

                    dateSelectedListener.selected(orderBy, tv.getText().toString());
                }
            }
        });

        return root;
    }

    /**
     * Replaces any earlier listener; passing null turns click reporting off.
     */
    public void setOrderBySelectedListener(FilterSelectedListener l) {
        dateSelectedListener = l;
    }
}
