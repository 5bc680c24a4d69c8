/*
 * Builds the side drawer menu for the work screens: a list of labels read from the workMenu string
 * array, with the entry that matches the current screen title highlighted. Tapping the current
 * entry only pops the back stack. Tapping another entry pops the back stack and then sends a
 * ProcParam naming the matching activity class through the base fragment. The title is fixed once
 * in initComponents, and the adapter's getView reads both it and the shared inflater field, so
 * onCreateView must run before any rows are drawn.
 */
package com.zentevio.mobile.bpm.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.bpm.BaseBpmFragment;
import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.activity.BpmAllWorksActivity;
import com.zentevio.mobile.bpm.activity.BpmCountersignActivity;
import com.zentevio.mobile.bpm.activity.BpmDraftActivity;
import com.zentevio.mobile.bpm.activity.BpmOpenWorksActivity;
import com.zentevio.mobile.bpm.activity.BpmReceivedByMeActivity;
import com.zentevio.mobile.bpm.activity.BpmSentByMeActivity;
import com.zentevio.mobile.bpm.activity.BpmStarActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment for drawer menu
 * 工作模块的抽屉菜单 
 *
 */
public class BpmDrawerMenuFrag extends BaseBpmFragment {
	public final static String TAG = BpmDrawerMenuFrag.class.getSimpleName();

	public static final String ARG_TITLE = "title";
	
	/**
	 * Stored by onCreateView before initComponents runs; both initComponents and
	 * DrawerMenuAdapter.getView inflate through it.
	 */
	private LayoutInflater inflater = null;
	private ListView listView = null;

	private DrawerMenuAdapter adapter = null;

	/**
	 * Label of the screen hosting the drawer; compared with each row's label both to highlight
	 * that row and to decide whether a tap only closes the menu.
	 */
	private String title = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.inflater = inflater;
		return initComponents();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is built only once per fragment instance, and its rows are exactly the
		// workMenu entries in resource order.
		if (adapter == null) {
			adapter = new DrawerMenuAdapter(getActivity());
			adapter.setData(Arrays.asList(getResources().getStringArray(R.array.workMenu)));
			listView.setAdapter(adapter);
		}
	}

	private View initComponents() {

		View v = inflater.inflate(R.layout.l_bpm_drawer_menu, null);
		
		listView = (ListView) v.findViewById(R.id.bpmDrawerMenuListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are matched on their display text, so each branch below works only while
				// the workMenu entries equal these string resources exactly.
				String selectedItem = (String) listView.getItemAtPosition(position);
				// Picking the screen already shown only closes the drawer by popping the back
				// stack; no new screen is requested.
				if (selectedItem.equals(title)) {
					getFragmentManager().popBackStackImmediate();
				} else {
					String pName = null;
					Resources res = getResources();
					if (selectedItem.equals(res.getString(R.string.titleOfAll))) {
						pName = BpmAllWorksActivity.class.getName();
					} else if (selectedItem.equals(res.getString(R.string.titleOfMyPublishing))) {
						pName = BpmSentByMeActivity.class.getName();
					} else if (selectedItem.equals(res.getString(R.string.titleOfMyHandling))) {
						pName = BpmReceivedByMeActivity.class.getName();
					} else if (selectedItem.equals(res.getString(R.string.titleOfDraft))) {
						pName = BpmDraftActivity.class.getName();
                    } else if (selectedItem.equals(res.getString(R.string.titleOfMyCountersign))) {
                        pName = BpmCountersignActivity.class.getName();
					} else if (selectedItem.equals(res.getString(R.string.titleOfStar))) {
						pName = BpmStarActivity.class.getName();
					}
					// The drawer is popped before the message is sent, so it is off the back stack
					// whichever screen the ProcParam names.
					getFragmentManager().popBackStackImmediate();
					IGcontext.ProcParam p = new IGcontext.ProcParam(pName, null, null, null);
					gapiSendMsgToProcNotAnim(p);
				}
			}
		});

		// Arguments take priority: when a bundle is present the title comes from ARG_TITLE even if
		// the host activity also has a title.
		if (getArguments() != null) {
			title = getArguments().getString(ARG_TITLE);
		} else if (((BaseActivity) getActivity()).title != null) {
			// The hosting screens keep their title on BaseActivity rather than in an argument.
			title = ((BaseActivity) getActivity()).title;
		}
		
		// Sends a fixed JSON body with three ARG_OPENWORK_ keys in a ProcParam addressed to
		// BpmOpenWorksActivity; any exception while building or sending it is caught and ignored.
		v.findViewById(R.id.bpmTestBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    JSONObject messageBody = new JSONObject();
                    messageBody.put("ARG_OPENWORK_APPID", 1221);
                    messageBody.put("ARG_OPENWORK_OPENID", 212);
                    messageBody.put("ARG_OPENWORK_OPENTYPE", "epmsProject");
                    IGcontext.ProcParam p = new IGcontext.ProcParam(BpmOpenWorksActivity.class.getName(), null, messageBody, null, null);
                    gapiSendMsgToProc(p);
                } catch (Exception e) {
                }
            }
        });

		return v;
	}

	/**
	 * Rows are drawn by getView from its own layout, so the built-in two-line layout passed to the
	 * super constructor is not what appears on screen.
	 */
	private class DrawerMenuAdapter extends ArrayAdapter<String> {

		public DrawerMenuAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_2);
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void setData(List<String> data) {
			// Clearing first makes each call replace the list rather than append to it, and null
			// data leaves the list empty. addAll exists only from Honeycomb on, so older platforms
			// add the items one at a time.
			clear();
			if (data != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					addAll(data);
				} else {
					for (String e : data) {
						add(e);
					}
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// Row views are recycled, so every property set below must be set on each call or the
			// previous row's look would show through.
			if (convertView == null) {
				v = inflater.inflate(R.layout.l_bpm_drawer_menu_list_item, parent, false);
			} else {
				v = convertView;
			}
			
			String s = getItem(position);
			TextView text = (TextView) v.findViewById(R.id.bpmDrawerMenuListItemName);
			text.setText(s);
			Resources res = getResources();
			// The icon is chosen by label, with a separate icon for each of the six known labels.
			if (s.equals(res.getString(R.string.titleOfAll))) {
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_ico_sider_01, 0, 0, 0);
			} else if (s.equals(res.getString(R.string.titleOfMyPublishing))) {
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_ico_sider_02, 0, 0, 0);
			} else if (s.equals(res.getString(R.string.titleOfMyHandling))) {
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_ico_sider_03, 0, 0, 0);
            } else if (s.equals(res.getString(R.string.titleOfMyCountersign))) {
                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_ico_sider_04, 0, 0, 0);
			} else if (s.equals(res.getString(R.string.titleOfStar))) {
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_ico_sider_05, 0, 0, 0);
			} else if (s.equals(res.getString(R.string.titleOfDraft))) {
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_ico_sider_06, 0, 0, 0);
			}
			
			// Only the row whose label equals title gets the highlight colour and a pressed icon
			// that replaces the one just set. The else branch resets the colour so that a recycled
			// row that was highlighted goes back to normal; both colours are fully opaque ARGB
			// values.
			if (title.equals(s)) {
				text.setTextColor(0xff4e97fd);
                if (s.equals(res.getString(R.string.titleOfAll))) {
                    text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_ico_sider_01_pressed, 0, 0, 0);
                } else if (s.equals(res.getString(R.string.titleOfMyPublishing))) {
                    text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_ico_sider_02_pressed, 0, 0, 0);
                } else if (s.equals(res.getString(R.string.titleOfMyHandling))) {
                    text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_ico_sider_03_pressed, 0, 0, 0);
                } else if (s.equals(res.getString(R.string.titleOfMyCountersign))) {
                    text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_ico_sider_04_pressed, 0, 0, 0);
                } else if (s.equals(res.getString(R.string.titleOfStar))) {
                    text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_ico_sider_05_pressed, 0, 0, 0);
                } else if (s.equals(res.getString(R.string.titleOfDraft))) {
                    text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bpm_ico_sider_06_pressed, 0, 0, 0);
                }
			} else {
				text.setTextColor(0xff4d5054);
			}

			return v;
		}

	}

}
