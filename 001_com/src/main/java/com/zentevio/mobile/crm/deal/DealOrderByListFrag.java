/*
 * Fragment that shows six fixed sort choices for the deal list and reports the chosen one to a
 * FilterSelectedListener. onCreateView fills a SimpleAdapter with the six labels. A row click
 * turns the row position into a server sort key and sends it together with the label shown in that
 * row. The listener is set through setOrderBySelectedListener; while none is set, clicks do
 * nothing.
 */
package com.zentevio.mobile.crm.deal;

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

/**
 * 查询过滤时使用
 */
public class DealOrderByListFrag extends Fragment {

    /**
     * Receives the sort key and the display label; it stays null until setOrderBySelectedListener
     * is called.
     */
    private FilterSelectedListener dateSelectedListener; // 接口

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.l_crmm_list, null);
        ListView listView = (ListView) root.findViewById(R.id.list);

        // 生成动态数组，并且转载数据
        List<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
        // SimpleAdapter
        SimpleAdapter listAdapter = new SimpleAdapter(
                getActivity(),
                itemList,// 数据源
                R.layout.l_crmm_list_item,// 显示布局
                new String[]{"text"},
                new int[]{R.id.text});
        // Row order here must match the position switch in the click handler: creation, follow-up
        // update, total price, signing, start, end.
        HashMap<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put("text", getString(R.string.time_create));
        itemList.add(itemMap);
        itemMap = new HashMap<String, Object>();
        itemMap.put("text", getString(R.string.time_follow_update));
        itemList.add(itemMap);
        itemMap = new HashMap<String, Object>();
        itemMap.put("text",getString(R.string.total_price));
        itemList.add(itemMap);
        itemMap = new HashMap<String, Object>();
        itemMap.put("text", getString(R.string.time_sign));
        itemList.add(itemMap);
        itemMap = new HashMap<String, Object>();
        itemMap.put("text", getString(R.string.time_start));
        itemList.add(itemMap);
        itemMap = new HashMap<String, Object>();
        itemMap.put("text", getString(R.string.time_end));
        itemList.add(itemMap);


        // 添加并且显示
        listView.setAdapter(listAdapter);

        // 点击事件
        listView.setSelection(0);
        // For example, tapping the third row (position 2) sends "price" together with the
        // total-price label.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                if (dateSelectedListener != null) {
                    // createDate is both the default and the key for position 0, so any position
                    // outside 0 to 5 also sorts by creation date.
                    String orderBy = "createDate";
                    switch (position) {
                        case 0:{
                            orderBy = "createDate";
                            break;
                        }
                        case 1:{
                            orderBy = "updateDate";
                            break;
                        }
                        case 2:{
                            orderBy = "price";

                            break;
                        }
                        case 3:{
                            // The last three keys carry a _date_ prefix, unlike the first three.
                            orderBy = "_date_signDate";
                            break;
                        }

                        case 4:{
                            orderBy = "_date_startDate";

                            break;
                        }
                        case 5:{
                            orderBy = "_date_endDate";

                            break;
                        }

                    }

                    // The label is read back from the clicked row's TextView, so it is the
                    // localized text the user saw.
                    TextView tv = (TextView) view.findViewById(R.id.text);
                    dateSelectedListener.selected(orderBy, tv.getText().toString());
                }
            }
        });

        return root;
    }

    /**
     * The listener can be set after the view exists, because the click handler reads the field on
     * every click.
     */
    public void setOrderBySelectedListener(FilterSelectedListener listener) {
        dateSelectedListener = listener;
    }
}
