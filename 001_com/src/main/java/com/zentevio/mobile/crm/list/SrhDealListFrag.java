/*
 * Shows a searchable, paged list of deals that the user can browse or pick from. The host activity
 * supplies the mode, the starting search text and the IMenu callback that receives the picked
 * deals. Each search text gets its own LinearList, cached in remSegListMap. loading() asks
 * DealModel for the next page of the list on screen, and onFetch appends the result to
 * loadingList, the list that request was made for. pageDone() then starts a request for the shown
 * list if the user changed search meanwhile. pagerLoading allows only one request at a time and
 * blocks row clicks while a request is pending.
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
import com.zentevio.mobile.crm.deal.DealActivity;
import com.zentevio.mobile.crm.deal.DealModel;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.menu.IKey;
import com.zentevio.mobile.crm.menu.IMenu;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.model.UserModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 商机选择列表 Fragment
 * 
 */
public class SrhDealListFrag extends BaseFragment implements View.OnClickListener, OnFetchListener {

	/**
	 * Replaced in onCreateView by the host's mode for this fragment's id.
	 */
	public ModeType mode = ModeType.NORMAL;
	private ListView listView;
	private LayoutInflater inflater;
	private DealListAdapter adapter;
	/**
	 * The list the adapter draws; reassigning it and calling notifyDataSetChanged switches what is
	 * shown.
	 */
	private LinearList<Deal> llist;
	private ImageButton search, headerLeftBtn;
	private SrhDealListFrag self;
	private ViewGroup noresult, footerLayout, layout;
	private Button commit;
	/**
	 * In RADIO mode a row click clears this set and adds the clicked deal, so it then holds one
	 * deal.
	 */
	public Set<Deal> selectedDeals;
	private TextView title;
	/**
	 * Cache keyed by search text, so repeating a search reuses the pages already loaded instead of
	 * fetching again.
	 */
	private Map<String, LinearList<Deal>> remSegListMap;
	private String uuid = "";
	private IMenu<Deal> imenu;
	private IModeType imodetype;
	private EditText search_edit;
	private boolean pagerLoading = false;
	private String key = "";
	/**
	 * Target of the pending request's results; it can differ from llist after the user runs a new
	 * search.
	 */
	private LinearList<Deal> loadingList;

	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		self = this;
		this.inflater = inflater;
		remSegListMap = new HashMap<String, LinearList<Deal>>();
		selectedDeals = new HashSet<Deal>();
		// The host activity must implement IModeType, IMenu and IKey, or these casts throw
		// ClassCastException.
		this.imodetype = (IModeType) getBaseActivity();
		this.mode = this.imodetype.getModeType(getId());
		this.imenu = (IMenu<Deal>) getBaseActivity();
		key = ((IKey) getBaseActivity()).getKey();
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_deal_list_srh, null);
		listView = (ListView) layout.findViewById(R.id.listView);
		noresult = (ViewGroup) layout.findViewById(R.id.noresult);
		footerLayout = (ViewGroup) layout.findViewById(R.id.footerLayout);
		// The footer holds the commit button, so it is shown only in the two selection modes.
		if (mode == ModeType.SELECT || mode == ModeType.RADIO) {
			footerLayout.setVisibility(View.VISIBLE);
		}
		llist = new LinearList<Deal>();
		adapter = new DealListAdapter();
		title = (TextView) layout.findViewById(R.id.headerTitle);
		title.setOnClickListener(this);
		headerLeftBtn = (ImageButton) layout.findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(self);

		title.setText(this.getString(R.string.SRH_DEAL));
		ViewGroup header = (ViewGroup) inflater.inflate(R.layout.l_crmm_srh_header, null);
		// The header row takes list position 0, so totalItemCount in onScroll is one more than the
		// adapter count.
		listView.addHeaderView(header);
		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {// 滑动时
				// Loads when the last visible row is within two of the end. Example: first 5,
				// visible 10, total 16 gives 17 > 16, so a page is requested.
				if (!pagerLoading && firstVisibleItem + visibleItemCount + 2 > totalItemCount) {
					loading();
				}
			}
		});
		search_edit = (EditText) header.findViewById(R.id.search_edit);
		search_edit.setText(key);
		search_edit.setEnabled(true);
		search_edit.setFocusable(true);
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Returning false leaves the action unconsumed, so the default editor handling still
			// runs.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				key = v.getText().toString();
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

	private void search() {
		// A cached key only redraws and sends no request. A new key gets an empty list, cached
		// before loading so a repeat search finds it even while its first page is pending.
		if (remSegListMap.get(key) != null) {
			llist = remSegListMap.get(key);
			adapter.notifyDataSetChanged();
		} else {
			llist = new LinearList<Deal>();
			remSegListMap.put(key, llist);
			loading();
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.headerRightBtn) {
			List<Deal> select = new ArrayList<Deal>();
			for (Deal deal : selectedDeals) {
				select.add(deal);
			}
			imenu.select(select);
		} else if (v.getId() == R.id.headerLeftBtn) {
			getBaseActivity().gapiProcClose();
		} else if (v.getId() == R.id.commit) {// 添加按钮
			// An empty selection only shows a toast; select is not called.
			if (selectedDeals.size() == 0) {
				Toast.makeText(getBaseActivity(), getString(R.string.deal_select), Toast.LENGTH_LONG).show();
			} else {
				List<Deal> menu = new ArrayList<Deal>();
				for (Deal select : selectedDeals) {
					menu.add(select);
				}
				imenu.select(menu);
			}
		} else if (v.getId() == R.id.search) {
			key = search_edit.getText().toString();
			search();
			// The keyboard is hidden only for button searches, not editor actions.
			getBaseActivity().hideInputMethod(search_edit);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MenuType.ALL_DEAL.ordinal() || requestCode == MenuType.LAST_DEAL.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
				if (data.getIntExtra("menu", 0) != MenuType.ALL_DEAL.ordinal()) {
					if (data.getIntExtra("menu", 0) == MenuType.LAST_DEAL.ordinal()) {

					}
				}
			}
		} else if (requestCode == MenuType.ALL_DEAL.ordinal() || requestCode == MenuType.LAST_DEAL.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
				if (data.getIntExtra("menu", 0) != MenuType.ALL_DEAL.ordinal()) {
					if (data.getIntExtra("menu", 0) == MenuType.LAST_DEAL.ordinal()) {

					}
				}
			}
		} else if (requestCode == MenuType.CONTACT_ADD.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {

			}
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		// Only deal list results are handled. The count sets the list total and the page is
		// appended to the list it was requested for.
		if (posttype == PostType.LIST_DEAL) {
			ListDeal listDeal = (ListDeal) obj;
			if (listDeal.list != null) {
				loadingList.setTotal(listDeal.count);
				loadingList.add(listDeal.list);
				adapter.notifyDataSetChanged();
			}
			// Runs even when the page list is null, so pagerLoading is always cleared for deal
			// list results.
			pageDone();
			// Visibility follows the displayed list, not the one that was just filled.
			if (llist.getCount() > 0) {
				noresult.setVisibility(View.INVISIBLE);
			} else {
				noresult.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		if (e instanceof BusinessLevelException) {
			BusinessLevelException be = (BusinessLevelException) e;
			// A deal list error whose message equals uuid clears the flag.
			if (be.getPosttype() == PostType.LIST_DEAL && be.getMessage().equals(uuid))
				pagerLoading = false;
		}
		// Any failed request ends the load, so paging and row clicks resume.
		pageDone();
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		pageDone();
	}

	/**
	 * Example: a page for "a" is pending and the user searches "b". That search's loading() is
	 * skipped because pagerLoading is true. When "a" returns, loadingList != llist, so the first
	 * page for "b" is requested here.
	 */
	private void pageDone() {
		pagerLoading = false;
		if (loadingList != llist) {
			loading();
		}
	}

	private void loading() {
		// The offset is the number already loaded; with 20 deals the next request starts at 20.
		// Nothing is sent once hasMore() is false.
		if (!pagerLoading && llist.hasMore()) {
			pagerLoading = true;
			loadingList = llist;
			DealModel.getInstance().searchDeal("createDate", "", UserModel.getInstance().getBelongUsers(), self, llist.getCount(), key);
		}
	}

	/**
	 * Caches a row's child views in the view's tag. radio is read only in RADIO mode, where the
	 * radio row layout is inflated.
	 */
	private final class ViewHolder {
		ViewGroup tagWrap;
		TextView tag;
		TextView deal;
		RadioButton radio;

		public ViewHolder(View v) {
			tagWrap = (ViewGroup) v.findViewById(R.id.tagWrap);
			tag = (TextView) v.findViewById(R.id.tag);
			deal = (TextView) v.findViewById(R.id.deal);
			radio = (RadioButton) v.findViewById(R.id.radio);
		}
	}

	public class DealListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public int getCount() {
			return llist.getCount();
		}

		public Object getItem(int position) {
			return llist.get(position);
		}

		public long getItemId(int position) {
			return llist.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (inflater == null) {
				inflater = LayoutInflater.from(getBaseActivity());
			}
			final Deal deal = llist.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				// The layout depends on mode, so recycled rows match only while mode stays the
				// same.
				if (mode == ModeType.RADIO) {
					convertView = inflater.inflate(R.layout.l_crmm_deal_list_item_radio, null);
				} else {
					convertView = inflater.inflate(R.layout.l_crmm_deal_list_item, null);
				}
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.deal.setText(llist.get(position).getName());
			holder.tagWrap.setVisibility(View.GONE);
			if (mode == ModeType.RADIO) {
				holder.radio.setChecked(selectedDeals.contains(deal));
			}
			final ViewHolder clickHolder = holder;
			// The listener is set again at every bind, so the captured position and deal match the
			// row now shown.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Clicks are ignored while a page is loading.
					if (!pagerLoading) {
						if (mode == ModeType.NORMAL) {
							Intent intent = new Intent();
							try {
								Deal deal = llist.get(position);
								intent.putExtra("deal", deal);
							} catch (Exception e) {
								Log.e(getLogTag(), e.getMessage());
							}
							IGcontext.ProcParam procParam = new IGcontext.ProcParam(DealActivity.class.getName(), intent, null, null);
							getBaseActivity().gapiSendMsgToProc(procParam);
						} else if (mode == ModeType.RADIO) {
							clickHolder.radio.setChecked(true);
							selectedDeals.clear();
							selectedDeals.add(deal);
							// Redrawing unchecks the radio of any row that was selected before.
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
			return convertView;
		}
	}
}
