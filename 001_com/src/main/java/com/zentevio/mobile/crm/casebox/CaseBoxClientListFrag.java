/*
 * Lists the clients linked to the current case box. When its view is created it asks CaseBoxModel
 * for the clients of the host's case box and passes itself as listener. onFetch keeps only the
 * clients whose type is 1, adds them to the SegList that the adapter reads, refreshes the list and
 * writes the count into the summary. Each row view carries its Client as a tag, so the one onClick
 * method can open that client's detail. Header and add clicks open the menu screen or the
 * client-add screen, with MenuType ordinals as request codes.
 */
package com.zentevio.mobile.crm.casebox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.client.ClientActivity;
import com.zentevio.mobile.crm.client.ClientAddActivity;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.list.ListClient;
import com.zentevio.mobile.crm.list.SegList;
import com.zentevio.mobile.crm.menu.MenuActivity;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.library.component.alphalist.Alpha;
import com.zentevio.mobile.library.component.alphalist.AlphaUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;

public class CaseBoxClientListFrag extends BaseFragment implements
		View.OnClickListener, OnFetchListener {

	private LayoutInflater inflater;

	private ListView listView;
	private ClientListAdapter adapter;
	private String uuid = "";
	private ViewGroup layout;
	private boolean pagerLoading = false;
	private Alpha alphaLoading = null;
	private ImageView headerTitleArrow;
	private TextView title;
	private TextView summary;
	/**
	 * Lets ViewHolder register this fragment as the click listener for each row.
	 */
	private CaseBoxClientListFrag _this;
	private boolean inited = false;
	protected IGcontext.GlobalEvtListener glistener;
	/**
	 * Stays -1 until the first LIST_CASEBOX_CLIENT fetch, then holds the number of clients that
	 * were kept.
	 */
	private int count = -1;
	/**
	 * The adapter and onFetch share this object, so the clients added in onFetch appear in the
	 * list after notifyDataSetChanged.
	 */
	private SegList<Client> seglist;
	private ICaseBox icasebox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this._this = this;

		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_caseboxclient_list,
				null);
		listView = (ListView) layout.findViewById(R.id.listView);
		summary = (TextView) layout.findViewById(R.id.summary);

		seglist = new SegList<Client>();
		adapter = new ClientListAdapter(seglist);
		listView.setAdapter(adapter);
		
		// The host activity must implement ICaseBox, as CaseBoxActivity does, or this cast throws.
		icasebox=(ICaseBox) getBaseActivity();
		
		
		// This fragment is the listener, and its onFetch handles the LIST_CASEBOX_CLIENT result. A
		// new seglist is made on each view creation, so a recreated view starts empty.
		CaseBoxModel.getInstance().listClientAction(icasebox.getCaseBox(null).getId(), this);
		return layout;

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.headerTitle
				|| v.getId() == R.id.headerTitleArrow) {
			Intent data = new Intent();
			data.putExtra("title", getString(R.string.case_box));
			data.putExtra("mode", String.valueOf(ModeType.NORMAL));
			IGcontext.ProcParam p = new IGcontext.ProcParam(MenuActivity.class.getName(), data,
					null, null);
			p.requestCode = MenuType.CONTACT.ordinal();
			getBaseActivity().gapiSendMsgToProc(p);
		} else if (v.getId() == R.id.contact_add) {
			Intent intent = new Intent();
			IGcontext.ProcParam p = new IGcontext.ProcParam(ClientAddActivity.class.getName(),
					intent, null, null);
			p.requestCode = MenuType.CONTACT_ADD.ordinal();
			getBaseActivity().gapiSendMsgToProcFall(p);
		} else {
			// Any other click comes from a list row. getView stores the row's Client under
			// R.integer.OBJECT, and views without a Client tag are ignored.
			if (v.getTag(R.integer.OBJECT) instanceof Client) {
				Client client = (Client) v.getTag(R.integer.OBJECT);
				Intent data = new Intent();
				try {
					data.putExtra("client", client);
				} catch (Exception e) {
					Log.e(getLogTag(), e.getMessage());
				}
				IGcontext.ProcParam p = new IGcontext.ProcParam(ClientActivity.class.getName(), data,
						null, null);
				getBaseActivity().gapiSendMsgToProc(p);
			}

		}

	}

	public class ClientListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private SegList<Client> segs;

		public ClientListAdapter(SegList<Client> segs) {
			this.segs = segs;
		}

		@Override
		public int getCount() {
			return this.segs.getCount();
		}

		@Override
		public Object getItem(int position) {
			return this.segs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The Long id is unboxed here, so every client in the list needs a non-null id.
			return this.segs.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean empty = false;
			// Created on first use from the host activity, because the adapter has no inflater of
			// its own.
			if (inflater == null) {
				inflater = LayoutInflater.from(getBaseActivity());
			}

			// Reads the fragment's seglist, which is the same object the constructor received as
			// segs.
			Client client = seglist.get(position);
			// A client whose id is 0 is drawn as the "loading more" text instead of a name.
			if (client.getId().equals(0L)) {
				empty = true;
			}
			ViewHolder holder = null;
			// Recycled rows reuse the holder stored as the untyped tag; only new rows are inflated
			// and bound to a holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.l_crmm_casebox_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (empty) {
				holder.name.setText(getString(R.string.loadingmore));
			} else {
				holder.name.setText(segs.get(position).getName());
			}
			// Keyed tags sit next to the holder tag without replacing it. This one is rewritten on
			// every bind, so a recycled row points at its current client.
			convertView.setTag(R.integer.OBJECT, client);
			holder.tagWrap.setVisibility(View.GONE);
			return convertView;
		}
	}

	private final class ViewHolder {
		ViewGroup tagWrap;
		TextView tag;
		TextView name;

		public ViewHolder(View view) {
			tagWrap = (ViewGroup) view.findViewById(R.id.tagWrap);
			tag = (TextView) view.findViewById(R.id.tag);
			name = (TextView) view.findViewById(R.id.name);
			// Set once when the holder is created, which covers every row, recycled or new.
			view.setOnClickListener(_this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MenuType.CONTACT.ordinal()) {
			// A result other than RESULT_OK for either request code returns at once, and an OK
			// result leaves the list as it is.
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			if (data.getIntExtra("menu", 0) != MenuType.ALL_CONTACT.ordinal()) {
				if (data.getIntExtra("menu", 0) == MenuType.LAST_CONTACT
						.ordinal()) {
					
				}

			}
		}
		if (requestCode == MenuType.CONTACT_ADD.ordinal()) {
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {

		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LIST_CASEBOX_CLIENT) {
			ListClient listClient = (ListClient) obj;

			List<Client> clients = new ArrayList<Client>();

			// Only clients whose type equals the boxed int 1 are kept. For example, types 1, 2, 1
			// keep two clients and set count to 2.
			for (Client client : listClient.list) {
				if (client.getType().equals(1)) {
					clients.add(client);
				}
			}
			count = clients.size();
			// The filtered clients go into the seglist under AlphaUtil.EMPTY_ALPHA, and the
			// adapter is then told to re-read getCount and getView.
			seglist.add(AlphaUtil.EMPTY_ALPHA, clients);
			adapter.notifyDataSetChanged();

			// The summary shows the number of kept clients, not the size of the fetched list: 5
			// fetched with 3 of type 1 shows 3.
			summary.setText("共" + String.valueOf(clients.size()) + "个");

		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		if (e instanceof BusinessLevelException) {
			BusinessLevelException be = (BusinessLevelException) e;
			if (be.getPosttype() == PostType.LIST_CLIENT
					&& be.getMessage().equals(this.uuid)) {
			}
		}
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {

	}

}
