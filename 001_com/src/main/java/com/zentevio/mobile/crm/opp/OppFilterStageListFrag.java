/*
 * Shows the stage choices of a stage filter as a list and reports the tapped one. The view is
 * returned at once and filled later: CustomModel.listCustom answers asynchronously, and its
 * callback finds the custom field whose nameId is "stage_select_wrap", then lists an "unlimit" row
 * followed by every value of that field. A tap goes to the listener set through
 * setFilterSelectedListener, which may be set at any time because it is only read when an item is
 * clicked.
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
import com.zentevio.mobile.crm.contact.ListCustom;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.interfaces.FilterSelectedListener;
import com.zentevio.mobile.crm.model.CustomModel;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OppFilterStageListFrag extends Fragment {

	private FilterSelectedListener stageSelectedListener;
	private View mRoot;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.l_crmm_list, null);
		CustomModel.getInstance().listCustom(4, new HcAsyncTaskPostExe<ListCustom>() {

			@Override
			public void ok(ListCustom data) {
				final ListView listView = (ListView) mRoot.findViewById(R.id.list);
				List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), list, R.layout.l_crmm_list_item,
						new String[] { "text" }, new int[] { R.id.text });
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("text", getString(R.string.unlimit));
				list.add(map);

				List<CustomField> fieldList = data.list;
				List<CustomFieldValue> valueList = data.valueList;
				// 0 stands for "no stage field found". If several fields carry the stage nameId,
				// the last one wins, and when none does the list holds only the unlimited row.
				Long stageId = 0L;
				for (CustomField field : fieldList) {
					if (field.getNameId() != null) {
						if (field.getNameId().equals("stage_select_wrap")) {
							stageId = field.getId();
						}
					}
				}
				if (stageId != 0L) {
					for (CustomFieldValue value : valueList) {
						if (value.getCustomFieldId().equals(stageId)) {
							HashMap<String, Object> map2 = new HashMap<String, Object>();
							map2.put("text", value.getName());
							list.add(map2);
						}
					}
				}
				// The adapter was built on the same list object before the rows were added, so
				// every row added above still shows.
				listView.setAdapter(listAdapter);
				listView.setSelection(0);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (stageSelectedListener != null) {
							TextView tv = (TextView) view.findViewById(R.id.text);
							String text = tv.getText().toString();
							// Row 0 is the unlimited entry: it reports an empty filter value as
							// the first argument, while the second argument still carries the
							// shown label.
							if (position == 0) {
								text = "";
							}
							stageSelectedListener.selected(text, tv.getText().toString());
						}
					}
				});
			}
		});

		return mRoot;
	}

	public void setFilterSelectedListener(FilterSelectedListener listener) {
		stageSelectedListener = listener;
	}
}
