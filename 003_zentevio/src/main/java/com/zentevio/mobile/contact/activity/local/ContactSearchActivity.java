/*
 * Hosts a SearchFrag for contact search, either local or server-side, and in select or
 * singleselect mode returns the chosen users to the caller. doOnCreate reads the mode, any earlier
 * selections, a card filter and searchType from the message body, and passes searchType and mode
 * to the fragment as arguments. It also picks the header title from searchType. The confirm button
 * copies selectUsers and the values of selectUsersName into JSON and calls the caller's "select"
 * function.
 */
package com.zentevio.mobile.contact.activity.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.util.MobileJsonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSearchActivity extends BaseLocalActivity {
	/**
	 * Compared against the message's searchType; any other value, SEARCH_TYPE_SERVER included,
	 * gets the find-person title.
	 */
	public final static String SEARCH_TYPE_LOCAL = "local";
	public final static String SEARCH_TYPE_SERVER = "server";


	private TextView headerTitle;

	private Fragment searchFrag;

	public Set<Long> selectUsers = new LinkedHashSet<Long>();
	/**
	 * Names are keyed by user id, so each name stays tied to its id, and insertion order decides
	 * the order of userNames in the result.
	 */
	public Map<Long, String> selectUsersName = new LinkedHashMap<Long, String>();

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String logicRequestCode, final JSONObject messageBody) {
		setContentView(R.layout.l_contact_list);

		//搜索列表
		String searchType = "local";
		String mode = "normal";
        searchFrag = new SearchFrag();
		
		if (messageBody != null) {
			mode = messageBody.optString("mode", "normal");
			JSONArray jaSelectUsers = messageBody.optJSONArray("selectUsers");
			JSONArray jaSelectUserNames = messageBody.optJSONArray("selectUsersName");
			if (jaSelectUsers != null) {
				for (int i = 0; i < jaSelectUsers.length(); i++) {
					// optLong yields 0 for an entry that is not a number.
					selectUsers.add(jaSelectUsers.optLong(i));
				}
			}

			if (jaSelectUsers != null && jaSelectUserNames != null) {
				for (int i = 0; i < jaSelectUserNames.length(); i++) {
					// Each name is paired with the id at the same index; when there are more names
					// than ids the extra ones fall back to id 0 and overwrite each other. For
					// example, ids [7,9] with names [a,b,c] gives {7:a, 9:b, 0:c}.
					selectUsersName.put(jaSelectUsers.optLong(i), jaSelectUserNames.optString(i));
				}
			}
			
			// The filter is assigned even when genCarfFilter returns null, in which case
			// SearchFrag receives null.
			CardFilter filter = CardFilterUtil.genCarfFilter(gapiGetLoginCtx(), messageBody);
			((SearchFrag) searchFrag).filter = filter;

			try {
				// getString throws when the key is missing, so without searchType the fragment
				// gets no arguments, not even mode, MainFooter stays visible and the local title
				// is kept.
				searchType = messageBody.getString("searchType");
				if (searchType != null) {
					Bundle searchArgs = new Bundle();
					searchArgs.putString("searchType",searchType);
					searchArgs.putString("mode", mode);
					searchFrag.setArguments(searchArgs);
					
				}

				if (SEARCH_TYPE_LOCAL.equals(searchType)) {
					findViewById(R.id.contactFooter).setVisibility(View.GONE);
				} else {
					findViewById(R.id.contactFooter).setVisibility(View.GONE);
				}
				findViewById(R.id.MainFooter).setVisibility(View.GONE);
			} catch (JSONException e) {
				Log.i(getLogTag(), "searchType is no exit in messageBody", e);
			}

		}


		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.ui_content, searchFrag, SearchFrag.TAG);
		ft.commit();

		headerTitle = (TextView) findViewById(R.id.compomentHeaderTitle);

		if (SEARCH_TYPE_LOCAL.equals(searchType)) {
			headerTitle.setText(R.string.contact_search);
		} else {
			headerTitle.setText(R.string.contact_findPerson);
		}

		//向下图标
		View titleArrow = findViewById(R.id.ui_title_arrow);
		if (titleArrow != null)
			titleArrow.setVisibility(View.GONE);

		View retBtn = findViewById(R.id.compomentHeaderLeftBtn);
		if (retBtn != null) {
			//设置左侧按钮监听
			retBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View checkV) {
					Log.i(getLogTag(),"close btn");

					gapiProcClose();
				}
			});
		}

		// Both selection modes show MainFooter again along with the confirm box, overriding the
		// hiding done above.
		if("select".equals(mode) || "singleselect".equals(mode)){
			findViewById(R.id.contactFooter).setVisibility(View.GONE);
			findViewById(R.id.MainFooter).setVisibility(View.VISIBLE);
			findViewById(R.id.contact_select_box)
			.setVisibility(View.VISIBLE);
			Button b = (Button)findViewById(R.id.contact_select_confirm);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The soft keyboard is hidden before the result is built and the page closes.
					hideInputMethod(v);
					List<Long> list = new ArrayList<Long>();
					List<String> names = new ArrayList<String>();
					for (Long l : selectUsers) {
						list.add(l);
					}
					for (String s : selectUsersName.values()) {
						names.add(s);
					}
					JSONObject jo = new JSONObject();
					String json = MobileJsonUtil.getGson().toJson(list);
					String nameJson = MobileJsonUtil.getGson().toJson(names);
					try {
						jo.put("userIds", new JSONArray(json));
						jo.put("userNames", new JSONArray(nameJson));
					} catch (JSONException e) {
						Log.e(getLogTag(), "jo.put error");
					}
					// Here the page closes first, and the caller's "select" function is called
					// afterwards with the result that was already built.
					gapiProcClose();
					gapiExeJsonFunc(messageBody, "select", jo);
				}
			});
		}
	}

}
