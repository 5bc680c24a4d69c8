/*
 * Shows the status choices for the deal-list filter. Creating the view asks CustomModel for the
 * deal custom fields. When they arrive, the list is filled with an "unlimited" row followed by the
 * option names of the field whose nameId is "deal_status_wrap". A click passes a status value and
 * its display text to the listener from setFilterSelectedListener. The first row passes an empty
 * value, meaning no status filter. The listener is read at click time, so it can be set after the
 * view is created.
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
import com.zentevio.mobile.crm.contact.ListCustom;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.interfaces.FilterSelectedListener;
import com.zentevio.mobile.crm.model.CustomModel;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DealFilterStatusListFrag extends Fragment
{
    /**
     * When null, clicks on rows are ignored.
     */
    private FilterSelectedListener stageSelectedListener;

    private View mRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        mRoot = inflater.inflate(R.layout.l_crmm_list, null);
        // Asynchronous: the view is returned first and the list is filled only when ok() runs.
        CustomModel.getInstance().listCustom(1, new HcAsyncTaskPostExe<ListCustom>()
        {
            @Override
            public void ok(ListCustom data)
            {
                ListView listView = (ListView) mRoot.findViewById(R.id.list);
                List<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
                // Binds each row map's "text" entry to the R.id.text view of the item layout.
                SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), itemList, R.layout.l_crmm_list_item, new String[] { "text" }, new int[] { R.id.text });

                HashMap<String, Object> itemMap = new HashMap<String, Object>();
                itemMap.put("text", getString(R.string.unlimit));
                itemList.add(itemMap);

                List<CustomField> list = data.list;
                List<CustomFieldValue> valueList = data.valueList;
                // 0 marks "no status field found". If several fields match, the last one wins.
                Long statusFieldId = 0L;
                for (CustomField field : list)
                {
                    if (field.getNameId() != null && field.getNameId().equals("deal_status_wrap"))
                    {
                        statusFieldId = field.getId();
                    }
                }
                // Without a status field only the "unlimited" row is shown.
                if (statusFieldId != 0)
                {
                    for (CustomFieldValue value : valueList)
                    {
                        // Options appear in the order of valueList, after the "unlimited" row.
                        if (value.getCustomFieldId().equals(statusFieldId))
                        {
                            HashMap<String, Object> itemMap1 = new HashMap<String, Object>();
                            itemMap1.put("text", value.getName());
                            itemList.add(itemMap1);
                        }
                    }
                }

                listView.setAdapter(listAdapter);
                // Starts scrolled to the first row.
                listView.setSelection(0);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        if (stageSelectedListener != null)
                        {
                            TextView tv = (TextView) view.findViewById(R.id.text);

                            // The row's text is the status value. For row 0 the value becomes ""
                            // while the display text stays the localized "unlimited" label.
                            String status = tv.getText().toString();
                            // the first entry means "no restriction"
                            if (position == 0)
                                status = "";
                            stageSelectedListener.selected(status, tv.getText().toString());
                        }
                    }
                });
            }
        });

        return mRoot;
    }

    public void setFilterSelectedListener(FilterSelectedListener listener)
    {
        stageSelectedListener = listener;
    }

}
