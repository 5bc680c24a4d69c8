package com.zentevio.mobile.contact.componenets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.contact.activity.local.ContactListFrag;

import org.json.JSONObject;

/**
 * The list patterns of the contacts tab: staff and friends (the tree) or all cards (the list).
 * A tap hands the chosen fragment tag to the caller's "cb" and closes the page.
 */
public class ShowPatternListFrag extends BaseFragment implements AdapterView.OnItemClickListener {
	public static final String TAG = ShowPatternListFrag.class.getSimpleName();

	private static final String[] TAGS = { ContactTreeFrag.TAG, ContactListFrag.TAG };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView lv = (ListView) inflater.inflate(R.layout.l_contact_pattern_list, container, false);
		String[] names = { getString(R.string.contact_staffsFriend), getString(R.string.contact_allCards) };
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.l_contact_pattern_item, names));
		lv.setOnItemClickListener(this);
		return lv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			JSONObject ret = new JSONObject();
			ret.put("fragmentTag", TAGS[position]);
			getLocalActivity().gapiProcClose();
			getLocalActivity().gapiExeJsonFunc(getLocalActivity().gapiGetInitMessageBody(), "cb", ret);
		} catch (Exception e) {
			android.util.Log.e(TAG, "", e);
		}
	}
}
