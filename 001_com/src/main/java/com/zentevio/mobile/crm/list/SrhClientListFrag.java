/*
 * Shows a paged, searchable list of clients and, in select or radio mode, lets the user pick
 * clients to hand back to the host activity. Each search key gets its own LinearList, cached in
 * remSegListMap, so going back to an earlier key reuses its rows without refetching. loading()
 * asks ClientModel for the next page of the displayed list. onFetch appends that page to whichever
 * list was displayed when the request began, then starts the current key's first page if the user
 * switched keys in the meantime. Only one request runs at a time, and pagerLoading gates
 * scrolling, searching and row clicks.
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
import com.zentevio.mobile.crm.client.ClientActivity;
import com.zentevio.mobile.crm.client.ClientModel;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.menu.IKey;
import com.zentevio.mobile.crm.menu.IMenu;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 用作搜索"客户"。
 */
public class SrhClientListFrag extends BaseFragment implements View.OnClickListener, OnFetchListener {

	private SrhClientListFrag _this;
	private LayoutInflater inflater;

	private ImageButton headerLeftBtn;
	private TextView title;
	private ViewGroup layout;
	private ListView listView;
	private ViewGroup noresult;

	private ViewGroup footerLayout;

	/**
	 * Holds one list per search key, the empty key included; entries are never removed, so every
	 * key's pages stay in memory while the fragment lives.
	 */
	private Map<String, LinearList<Client>> remSegListMap;
	/**
	 * The list the adapter displays; search() swaps it, and every adapter method reads it.
	 */
	private LinearList<Client> llist;
	/**
	 * The list the in-flight request will fill; it differs from llist when the user searches again
	 * before a page arrives.
	 */
	private LinearList<Client> loadingList;
	private ClientListAdapter adapter;
	private IMenu<Client> imenu;
	private Button commit;

	private EditText search_edit;
	private ImageButton search;

	/**
	 * Holds the picked clients in a HashSet, so a client is kept once as far as Client's equals
	 * and hashCode decide; the radio click keeps it to one client.
	 */
	public Set<Client> selectedClients;

	private IModeType imodetype;
	public ModeType mode = ModeType.NORMAL;
	/**
	 * Identifier of the latest request; ohterErr ignores errors whose message does not equal it.
	 */
	private String uuid = "";

	/**
	 * True from loading() until the response or the matching error arrives; while true, no further
	 * page is requested and row clicks are ignored.
	 */
	private boolean pagerLoading = false;

	/**
	 * Current search text, seeded from the host's IKey and replaced on each search.
	 */
	private String key = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		_this = this;
		this.inflater = inflater;
		this.remSegListMap = new HashMap<String, LinearList<Client>>();
		this.selectedClients = new HashSet<Client>();

		// The host activity must implement IModeType, IMenu and IKey, or these casts throw
		// ClassCastException.
		this.imodetype = ((IModeType) getBaseActivity());
		this.mode = this.imodetype.getModeType(this.getId());
		this.imenu = ((IMenu<Client>) getBaseActivity());

		this.key = ((IKey) this.getBaseActivity()).getKey();

		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_client_list_srh, null);
		listView = (ListView) layout.findViewById(R.id.listView);
		noresult = (ViewGroup) layout.findViewById(R.id.noresult);
		footerLayout = (ViewGroup) layout.findViewById(R.id.footerLayout);

		// Only select and radio modes show the footer with the commit button.
		if (mode == ModeType.SELECT || mode == ModeType.RADIO) {
			footerLayout.setVisibility(View.VISIBLE);
		}

		llist = new LinearList<Client>();
		adapter = new ClientListAdapter();

		title = (TextView) layout.findViewById(R.id.headerTitle);
		title.setOnClickListener(this);

		headerLeftBtn = (ImageButton) layout.findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(_this);

		title.setText(getString(R.string.SRH_CLIENT));

		// The search box lives in a list header, so the ListView counts it in totalItemCount and
		// scrolls it with the rows.
		ViewGroup header = (ViewGroup) inflater.inflate(R.layout.l_crmm_srh_header, null);
		listView.addHeaderView(header);

		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page once the last visible row is within two of the end; for
				// example, first 10 + visible 8 + 2 = 20 > total 19 triggers a load, while a total
				// of 20 does not.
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
			@Override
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

	/**
	 * Switches the displayed list to the one for key, creating and caching an empty one on first
	 * use; a cached key only refreshes the view and sends no request.
	 */
	private void search() {
		if (remSegListMap.get(key) != null) {
			llist = remSegListMap.get(key);
			adapter.notifyDataSetChanged();
		} else {
			llist = new LinearList<Client>();
			remSegListMap.put(key, llist);
			// While another key's page is still loading, this key loads once that one finishes.
			if (!pagerLoading) {
				loading();
			}
		}
	}

	public void onClick(View view) {
		if (view.getId() == R.id.headerRightBtn) {
			// Both the header button and commit copy the set into a list because IMenu.select
			// takes a List.
			List<Client> ll = new ArrayList<Client>();
			for (Client e : selectedClients) {
				ll.add(e);
			}
			imenu.select(ll);

		} else if (view.getId() == R.id.headerLeftBtn) {
			getBaseActivity().gapiProcClose();

		} else if (view.getId() == R.id.commit) {
			// An empty selection only shows a toast and keeps the screen open.
			if (selectedClients.size() == 0) {
				Toast.makeText(getBaseActivity(), getString(R.string.contact_select), Toast.LENGTH_LONG).show();
			} else {
				List<Client> menu = new ArrayList<Client>();
				for (Client e : selectedClients) {
					menu.add(e);
				}
				imenu.select(menu);
			}
		} else if (view.getId() == R.id.search) {
			key = search_edit.getText().toString();
			search();

			// Hides the keyboard after a search started from the button.
			getBaseActivity().hideInputMethod(search_edit);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ALL_CONTACT 事件不处理
		// LAST_CONTACT 事件不处理
		if (requestCode == MenuType.ALL_CONTACT.ordinal() || requestCode == MenuType.LAST_CONTACT.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
				if (data.getIntExtra("menu", 0) != MenuType.ALL_CONTACT.ordinal()) {
					if (data.getIntExtra("menu", 0) == MenuType.LAST_CONTACT.ordinal()) {
					}
				} else {

				}
			}

		} else if (requestCode == MenuType.ALL_CLIENT.ordinal() || requestCode == MenuType.LAST_CLIENT.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
				if (data.getIntExtra("menu", 0) != MenuType.ALL_CLIENT.ordinal()) {
					if (data.getIntExtra("menu", 0) == MenuType.LAST_CLIENT.ordinal()) {

					}
				} else {

				}
			}
		} else if (requestCode == MenuType.CONTACT_ADD.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {

			}
		}
	}

	// ////////////////////////////////////
	// OnFetchListener(G通用icapi监听器实现)
	// ////////////////////////////////////
	@Override
	public void onFetch(int posttype, final Object obj) {
		PostType pt = PostType.valueOf(posttype);
		if (pt == PostType.LIST_CLIENT) {
			// Only LIST_CLIENT responses are handled; a null list skips the append but still
			// clears pagerLoading.
			ListClient t = (ListClient) obj;
			if (t.list != null) {
				loadingList.setTotal((int) t.count);
				// The page goes to loadingList, not llist, so a late reply for an earlier key
				// fills that key's cached list instead of the one on screen.
				loadingList.add(t.list);
				adapter.notifyDataSetChanged();
			}
			pagerLoading = false;
			// If the user searched a new key while this page loaded, that key's list is still
			// empty, because search() skipped loading while pagerLoading was true; its first page
			// starts now.
			if (loadingList != llist && llist.getCount() == 0) {
				loading();
			}
			// The no-result view follows the displayed list, not the list just filled.
			if (llist.getCount() > 0) {
				noresult.setVisibility(View.INVISIBLE);
			} else {
				noresult.setVisibility(View.VISIBLE);
			}
		}
	}

	public void ohterErr(int status, Exception e) {
		if (e instanceof BusinessLevelException) {
			BusinessLevelException be = (BusinessLevelException) e;
			if (be.getPosttype() == PostType.LIST_CLIENT) {
				// Errors for an older request id are ignored; the matching one releases the lock
				// and, as in onFetch, starts a pending key's first page.
				if (be.getMessage().equals(uuid)) {
					pagerLoading = false;
					if (loadingList != llist && llist.getCount() == 0) {
						loading();
					}
				}
			}
		}
	}

	public void statusCodeErr(ZentevioRestapiRes ret) {

	}

	private void loading() {
		// When the list reports no more rows, nothing is sent and pagerLoading is left unchanged.
		if (llist.hasMore()) {
			pagerLoading = true;
			// client list filter
			Map<String, Object> filter = new HashMap<String, Object>();
			// Every request sends empty date filters and belongUser "0"; only the key and the
			// offset vary.
			filter.put("createDate", "");
			filter.put("updateDate", "");
			filter.put("belongUser", "0");
			// A fresh id per request lets ohterErr tell the latest failure from stale ones.
			uuid = UUID.randomUUID().toString();
			loadingList = llist;
			// The offset is the row count already loaded, so each page continues where the
			// previous one ended.
			ClientModel.getInstance().listClientFromIdxAction(uuid, null, key, filter,
					llist.getCount(), 1, 1, this);
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		ViewGroup tagWrap;
		TextView tag;
		TextView contact;
		RadioButton radio;

		public ViewHolder(View v) {
			tagWrap = ((ViewGroup) v.findViewById(R.id.tagWrap));
			tag = (TextView) v.findViewById(R.id.tag);
			contact = (TextView) v.findViewById(R.id.contact);
			radio = (RadioButton) v.findViewById(R.id.radio);
		}
	}

	public class ClientListAdapter extends BaseAdapter {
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

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (inflater == null) {
				inflater = LayoutInflater.from(getBaseActivity());
			}
			final Client client = llist.get(position);
			final ViewHolder holder;
			if (convertView == null) {
				// The radio row layout is inflated only in radio mode.
				if (mode == ModeType.RADIO) {
					convertView = inflater.inflate(R.layout.l_crmm_contact_list_item_radio, null);
				} else {
					convertView = inflater.inflate(R.layout.l_crmm_contact_list_item, null);
				}
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.contact.setText(llist.get(position).getName());

			// The letter tag shows only on the first row of a segment, as LinearList.isTopOfSeg
			// reports, and is hidden otherwise because a recycled row may still show it.
			if (llist.isTopOfSeg(position)) {
				holder.tag.setText(llist.get(position).alpha());
				holder.tagWrap.setVisibility(View.VISIBLE);
			} else {
				holder.tagWrap.setVisibility(View.GONE);
			}

			if (mode == ModeType.RADIO) {
				// The check state is read from selectedClients on every bind, so a recycled row
				// never keeps a stale check.
				holder.radio.setChecked(selectedClients.contains(client));
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Row clicks do nothing while a page is loading.
					if (!pagerLoading) {
						if (mode == ModeType.NORMAL) {
							// In normal mode the client goes to ClientActivity through
							// gapiSendMsgToProc; if reading or attaching it fails, the error is
							// logged and the activity still opens without it.
							final Intent intent = new Intent();
							try {
								Client client = llist.get(position);
								intent.putExtra("client", client);
							} catch (Exception e) {
								Log.e(getLogTag(), e.getMessage());
							}
							IGcontext.ProcParam p = new IGcontext.ProcParam(ClientActivity.class.getName(), intent,
									null, null);
							getBaseActivity().gapiSendMsgToProc(p);
						} else if (mode == ModeType.RADIO) {
							// Radio mode replaces the selection with this client and redraws, so
							// other rows lose their check.
							holder.radio.setChecked(true);
							selectedClients.clear();
							selectedClients.add(client);
							adapter.notifyDataSetChanged();
						}
					}
				}
			});

			return convertView;
		}
	}

}
