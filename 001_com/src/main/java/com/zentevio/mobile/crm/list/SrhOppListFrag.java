/*
 * Searches opportunities by keyword and shows the results in a paged list, where the user can open
 * one, pick one as a radio choice or submit the selection, depending on the mode the host activity
 * reports. Each keyword's results are kept in remSegListMap, so searching a keyword again reuses
 * the pages already loaded. A new search, or scrolling near the end, calls loading(). loading()
 * sets pagerLoading, records the target list in loadingList and asks OppModel for the next page,
 * passing this fragment as the listener. onFetch, statusCodeErr and ohterErr clear the flag, and
 * onFetch appends the page to loadingList. If the keyword changed meanwhile and the new list is
 * still empty, these callbacks start fetching for it.
 */
package com.zentevio.mobile.crm.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.IModeType;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.menu.IKey;
import com.zentevio.mobile.crm.menu.IMenu;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.model.UserModel;
import com.zentevio.mobile.crm.opp.OppActivity;
import com.zentevio.mobile.crm.opp.OppModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SrhOppListFrag extends BaseFragment implements View.OnClickListener, OnFetchListener {

	private View                                  layout;
	private LayoutInflater                        inflater;
	private ListView                              listView;
	private EditText                              search_edit;
	private ImageButton                           search;
	private ImageButton                           headerLeftBtn;
	private Button                                commit;
	// search results cached per keyword
	private Map<String, LinearList<Opportunity>>  remSegListMap;
	/**
	 * Set before a page request is sent and cleared in onFetch, statusCodeErr or ohterErr, so
	 * scrolling cannot fire a second request while one is pending.
	 */
	private boolean                               pagerLoading = false;
	// the list the pending page request was sent for
	private LinearList<Opportunity>               loadingList;
	private TextView                              title;

	private OppListAdapter                        adapter;
	private LinearList<Opportunity>               llist;
	private SrhOppListFrag                        fragment;
	private String                                uuid         = "";
	public ModeType                               mode         = ModeType.NORMAL;
	public Set<Opportunity>                       selectedOpps;
	private ViewGroup                             footerLayout;
	private ViewGroup                             noresult;
	private IModeType                             imodetype;
	private IMenu<Opportunity>                    imenu;
	private String                                key          = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		fragment = this;
		this.inflater = inflater;
		remSegListMap = new HashMap<String, LinearList<Opportunity>>();
		selectedOpps = new HashSet<Opportunity>();
		// The host activity must implement IModeType, IMenu and IKey, or these casts throw
		// ClassCastException.
		imodetype = (IModeType) getBaseActivity();
		mode = imodetype.getModeType(getId());
		imenu = (IMenu) getBaseActivity();
		key = ((IKey) getBaseActivity()).getKey();
		layout = inflater.inflate(R.layout.l_crmm_opp_list_srh, null);
		listView = (ListView) layout.findViewById(R.id.listView);
		noresult = (ViewGroup) layout.findViewById(R.id.noresult);
		footerLayout = (ViewGroup) layout.findViewById(R.id.footerLayout);
		// The footer holding the commit button is shown only in SELECT and RADIO modes.
		if (mode == ModeType.SELECT || mode == ModeType.RADIO) {
			footerLayout.setVisibility(View.VISIBLE);
		}
		llist = new LinearList<Opportunity>();
		adapter = new OppListAdapter();
		title = (TextView) layout.findViewById(R.id.headerTitle);
		title.setOnClickListener(this);

		headerLeftBtn = (ImageButton) layout.findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(fragment);
		title.setText(getString(R.string.SRH_OPP));

		ViewGroup header = (ViewGroup) inflater.inflate(R.layout.l_crmm_srh_header, null);
		// The header holding the search field is added as a list header, so totalItemCount in
		// onScroll counts it as one extra row.
		listView.addHeaderView(header);
		listView.setAdapter(adapter);

		// 添加滚动监听
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (pagerLoading)
					return;

				// Requests the next page when the last visible row is within two rows of the end;
				// e.g. first 10, visible 8, total 19 gives 20 > 19, so it loads, and loading()
				// itself stops once the list has no more.
				if ((firstVisibleItem + visibleItemCount + 2) > totalItemCount) {
					loading();
				}
			}

		});
		search_edit = (EditText) header.findViewById(R.id.search_edit);
		search_edit.setText(key);
		search_edit.setEnabled(true);
		search_edit.setFocusable(true);
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Any editor action, not only a search key, runs the search; returning false
				// leaves the default handling in place.
				key = view.getText().toString();
				search();
				return false;
			}
		});
		search = (ImageButton) header.findViewById(R.id.search);
		search.setOnClickListener(this);

		commit = (Button) layout.findViewById(R.id.commit);
		commit.setOnClickListener(this);
		return layout;
	}

	/**
	 * A keyword seen before switches back to its cached list; a new keyword gets an empty list
	 * registered first. It fetches only when no request is pending; otherwise the pending
	 * request's callback sees the new empty list and starts it.
	 */
	private void search() {
		if (remSegListMap.get(key) != null) {
			llist = remSegListMap.get(key);
			adapter.notifyDataSetChanged();
		}
		else {
			llist = new LinearList<Opportunity>();
			remSegListMap.put(key, llist);
			if (!pagerLoading)
				loading();
		}

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.headerRightBtn) {
			// The selected set is copied into a list because imenu.select takes a List.
			List<Opportunity> select = new ArrayList<Opportunity>();
			for (Opportunity opp : selectedOpps) {
				select.add(opp);
			}
			imenu.select(select);
		}
		else if (view.getId() == R.id.headerLeftBtn) {
			getBaseActivity().gapiProcClose();
		}
		else if (view.getId() == R.id.commit) {
			// Committing with nothing selected only shows a toast.
			if (selectedOpps.size() == 0) {
				Toast.makeText(getBaseActivity(), getString(R.string.opp_select), Toast.LENGTH_LONG).show();
				return;
			}

			List<Opportunity> menu = new ArrayList<Opportunity>();
			for (Opportunity select : selectedOpps) {

				menu.add(select);

			}
			imenu.select(menu);
		}
		else if (view.getId() == R.id.search) {
			key = search_edit.getText().toString();
			search();
			getBaseActivity().hideInputMethod(search_edit);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MenuType.ALL_CONTACT.ordinal() || requestCode == MenuType.LAST_CONTACT.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
				if (data.getIntExtra("menu", 0) != MenuType.ALL_CONTACT.ordinal()
				        && data.getIntExtra("menu", 0) == MenuType.LAST_CONTACT.ordinal()) {
				}
			}
		}
		else if (requestCode == MenuType.ALL_CLIENT.ordinal() || requestCode == MenuType.LAST_CLIENT.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
				if (data.getIntExtra("menu", 0) != MenuType.ALL_CLIENT.ordinal()
				        && data.getIntExtra("menu", 0) == MenuType.LAST_CLIENT.ordinal()) {
				}
			}
		}
		else if (requestCode == MenuType.CONTACT_ADD.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {

			}
		}
	}

	/**
	 * Reads the llist field on every call, so reassigning llist in search() and notifying switches
	 * the rows shown.
	 */
	class OppListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		OppListAdapter() {}

		@Override
		public int getCount() {
			return llist.getCount();
		}

		@Override
		public Object getItem(int position) {
			return llist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the opportunity's own id.
			return llist.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (inflater == null) {
				inflater = LayoutInflater.from(getBaseActivity());
			}

			final Opportunity opp = llist.get(position);

			ViewHolder holder;

			// The row layout is chosen by mode; only RADIO rows carry a radio button.
			if (convertView == null) {
				if (mode == ModeType.RADIO)
					convertView = inflater.inflate(R.layout.l_crmm_opp_list_item_radio, null);
				else
					convertView = inflater.inflate(R.layout.l_crmm_opp_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The tag area is always hidden in this list.
			holder.opp.setText(llist.get(position).getName());

			holder.tagWrap.setVisibility(View.GONE);

			if (mode == ModeType.RADIO) {
				// Sets the check from selectedOpps on every bind, so a recycled row does not keep
				// another row's state.
				holder.radio.setChecked(selectedOpps.contains(opp));
			}

			final ViewHolder holderRef = holder;
			// 监听点击事件
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Taps are ignored while a page request is pending.
					if (pagerLoading)
						return;
					if (mode == ModeType.NORMAL) {
						Intent intent = new Intent();
						Opportunity opp;
						try {
							// If reading the item fails, the error is logged and OppActivity is
							// still started, without the "opp" extra.
							opp = llist.get(position);
							intent.putExtra("opp", opp);
						}
						catch (Exception e) {
							Log.e(getLogTag(), e.getMessage());
						}

						IGcontext.ProcParam p = new IGcontext.ProcParam(OppActivity.class.getName(), intent, null, null);

						getBaseActivity().gapiSendMsgToProc(p);
					}
					else if (mode == ModeType.RADIO) {
						holderRef.radio.setChecked(true);
						// Single choice: the set is cleared before adding, and the redraw unchecks
						// every other visible row.
						selectedOpps.clear();
						selectedOpps.add(opp);
						adapter.notifyDataSetChanged();
					}

				}
			});
			return convertView;
		}

		private final class ViewHolder {
			ViewGroup    tagWrap;
			TextView     tag;
			TextView     opp;
			RadioButton  radio;

			public ViewHolder(View v) {
				tagWrap = (ViewGroup) v.findViewById(R.id.tagWrap);
				tag = (TextView) v.findViewById(R.id.tag);
				opp = (TextView) v.findViewById(R.id.opp);
				radio = (RadioButton) v.findViewById(R.id.radio);
			}
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		// Only LIST_OPP replies are handled; other post types are ignored.
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LIST_OPP) {
			ListOpp listclient = (ListOpp) obj;
			if (listclient.list != null) {
				// The page goes into loadingList, not llist, because the user may have switched
				// keyword since the request was sent.
				loadingList.setTotal(listclient.count);

				loadingList.add(listclient.list);
				adapter.notifyDataSetChanged();
			}
			pagerLoading = false;
			// When the keyword changed while this page was loading and the current list is still
			// empty, its first page is requested now.
			if (loadingList != llist && llist.getCount() == 0) {
				loading();
			}
			// The no-result view follows the list on screen, not the one just filled.
			if (llist.getCount() > 0) {
				noresult.setVisibility(View.INVISIBLE);
			}
			else {
				noresult.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		// A failed page leaves its list as it was; the next scroll near the end asks for the same
		// offset again.
		pagerLoading = false;
		if (loadingList != llist && llist.getCount() == 0) {
			loading();
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		// Any error releases the loading flag so paging can continue.
		pagerLoading = false;
		if (e instanceof BusinessLevelException) {
			BusinessLevelException be = (BusinessLevelException) e;
			if (be.getPosttype() == PostType.LIST_OPP) {
				if (be.getMessage().equals(uuid)) {
					pagerLoading = false;
				}
			}
		}
		if (loadingList != llist && llist.getCount() == 0) {
			loading();
		}
	}

	private void loading() {

		// The offset of the next page is the number of rows already loaded, sorted by
		// "createDate", scoped to UserModel's belong users and filtered by the current key.
		if (llist.hasMore()) {
			pagerLoading = true;
			loadingList = llist;
			OppModel.getInstance().searchOpportunity("createDate", "", UserModel.getInstance().getBelongUsers(),
			        fragment, llist.getCount(), key);

		}
	}
}
