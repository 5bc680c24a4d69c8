/*
 * Shows a paged, pull-to-refresh list of messages of type list "2". Each row shows the sender's
 * avatar and name, the creation time and the client name. The first page loads only when the
 * global "ET_MSG_CLIENT" event first arrives. Pulling down reloads from offset 0, and reaching the
 * last row fetches the next page. Results come back through onFetch or the error callbacks, and
 * pagerLoading keeps list requests from overlapping. Tapping an avatar opens the sender's contact,
 * and tapping a client name confirms the client exists before opening its screen.
 */
package com.zentevio.mobile.crm.msg;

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
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.client.ClientActivity;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.Message;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.crm.list.LinearList;
import com.zentevio.mobile.crm.list.Locate;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.IGcontext;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class MsgClientListFrag extends BaseFragment implements View.OnClickListener,
		OnFetchListener, PullToRefreshBase.OnRefreshListener<ListView>,
		com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener {

	/**
	 * Set by the first ET_MSG_CLIENT event so that later events with that id never start another
	 * initial load.
	 */
	protected boolean inited = false;

	protected Date lastRefreshTime;
	private ViewGroup layout;
	private MsgClientListFrag self;

	private ListView listView;
	private LinearList<Message> llist;
	private MessageListAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private ViewGroup noresult;

	/**
	 * Id of the latest list request. ohterErr clears the loading state only for an error whose
	 * message equals it, so errors from superseded requests are ignored. It is still empty for the
	 * event-triggered first load.
	 */
	private String uuid = "";
	/**
	 * True while a list request is outstanding; the pull handlers then only close the spinner
	 * instead of sending another request.
	 */
	private boolean pagerLoading = false;
	/**
	 * Number of rows held in llist after the last page arrived.
	 */
	private int size = 0;
	/**
	 * Server total taken from the first page of a load; zero marks that the next result starts a
	 * fresh list.
	 */
	private int count = 0;
	/**
	 * Offset for the event-triggered first load; nothing here changes it, so that load starts at
	 * 0.
	 */
	private int start = 0;
	
	private final int pageSize = 15;
	protected IGcontext.GlobalEvtListener glistener;
	/**
	 * Type filter sent both when listing messages and when changing their status.
	 */
	private String typeList = String.valueOf(2);

	public MsgClientListFrag() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		self = this;

		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_msg_nlist, null);

		mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(
				getString(R.string.pull_to_refresh_pull_label));

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(self);
		mPullRefreshListView.setOnLastItemVisibleListener(self);

		listView = mPullRefreshListView.getRefreshableView();
		noresult = (ViewGroup) layout.findViewById(R.id.noresult);

		llist = new LinearList<Message>();
		adapter = new MessageListAdapter(llist);
		listView.setAdapter(adapter);
		// Registers the event listener and clears the list; no data is requested until
		// ET_MSG_CLIENT fires.
		init();

		return layout;
	}

	public void init() {
		glistener = new IGcontext.GlobalEvtListener() {
			public void exe(String eventId, JSONObject messageBody) {
				if ("ET_MSG_CLIENT".equals(eventId) && !inited) {
					inited = true;
					pagerLoading = true;
					MsgModel.getInstance().listMessageByType(uuid, start, pageSize, typeList, self);
				}
			}
		};
		getBaseActivity().gapiAddGlobalEvtListener("ET_MSG_CLIENT", glistener);

		lastRefreshTime = new Date(System.currentTimeMillis());

		reset();
	}

	public void reset() {
		llist.clear();
	}

	public class MessageListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private LinearList<Message> lists;

		public MessageListAdapter(LinearList<Message> llist) {
			this.lists = llist;
		}

		@Override
		public int getCount() {
			return lists.getCount();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			Message m = lists.get(position);
			return m.getId();
		}

		@Override
		public View getView(int position, View root, ViewGroup parent) {
			// Created lazily from the activity the first time a row is drawn.
			if (inflater == null) {
				inflater = LayoutInflater.from(getBaseActivity());
			}
			ViewHolder holder = null;
			View convertView = root;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.l_crmm_msg_list_client_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Message message = lists.get(position);
			// onClick reads these tags from the avatar's parent, so they only match when manImg
			// sits directly inside the row's root view.
			convertView.setTag(R.integer.OBJECT, llist.get(position));
			convertView.setTag(R.integer.TYPE, getString(R.string.MSG));
			// Lets onClick rebuild a Client from the tapped name view alone.
			holder.client.setTag(R.integer.OBJECT, lists.get(position));
			UserInfo cuser = CrmModel.getInstance().getContact(message.getFromUid());

			// Recycled rows are first reset to the raw sender id and the placeholder icon, then
			// overwritten when the contact is known locally.
			holder.man.setText(String.valueOf(message.getFromUid()));
			holder.manImg.setImageResource(R.drawable.crm_ph_icon);
			if (cuser != null) {
				ThumbnailUtil.getInstance().loadImageByUrl(cuser.getAvatarSmall(), holder.manImg);
				holder.man.setText(cuser.getName());
			}
			holder.time.setText(CrmConstants.formatDate(message.getCreateDate()));
			holder.client.setText(message.getClientName());
			return convertView;
		}
	}

	private final class ViewHolder {
		ImageView manImg;
		TextView man;
		TextView time;
		TextView client;

		public ViewHolder(View view) {
			manImg = (ImageView) view.findViewById(R.id.manImg);
			man = (TextView) view.findViewById(R.id.man);
			time = (TextView) view.findViewById(R.id.time);
			client = (TextView) view.findViewById(R.id.client);
			// Both clicks go to the fragment, which dispatches on view id.
			manImg.setOnClickListener(self);
			client.setOnClickListener(self);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.manImg) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent.getTag(R.integer.OBJECT) instanceof Message
					&& getString(R.string.MSG).equals(parent.getTag(R.integer.TYPE))) {
				final Message msg = (Message) parent.getTag(R.integer.OBJECT);
				Long fuid = msg.getFromUid();
				final UserInfo u = CrmModel.getInstance().getContact(fuid);
				if (u != null) {
					getBaseActivity().openContact(u);
				}
			}
		}
		else if (view.getId() == R.id.client) {
			if (view.getTag(R.integer.OBJECT) instanceof Message) {
				Message msg = (Message) view.getTag(R.integer.OBJECT);
				final Client client = new Client();
				client.setId(msg.getClientId());
				client.setName(msg.getClientName());
				// Confirms the client exists on the server (object type 2). Only a Boolean true
				// reply opens it, anything else shows a toast, and network or status errors are
				// dropped silently.
				MsgModel.getInstance().checkedObjectExist(new OnFetchListener() {
					public void ohterErr(int httpCode, Exception e) {
					}
					public void statusCodeErr(ZentevioRestapiRes ret) {
					}
					public void onFetch(int posttypeOrdinal, Object obj) {
						if (Boolean.valueOf(true).equals(obj)) {
							Intent intent = new Intent();
							try {
								// A failure here is only logged; the client screen is still
								// requested without the extra.
								intent.putExtra("client", client);
							} catch (Exception e) {
								Log.e(getLogTag(), e.getMessage());
							}
							IGcontext.ProcParam p = new IGcontext.ProcParam(ClientActivity.class.getName(), intent, null, null);
							getBaseActivity().gapiSendMsgToProc(p);
						} else {
							Toast.makeText(getBaseActivity(),getString(R.string.client_isnot_exist),Toast.LENGTH_LONG).show();
						}
					}
				},client.getId(),2);
			}

		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType pt = PostType.valueOf(posttypeOrdinal);
		if (pt == PostType.LIST_MESSAGE) {
			pagerLoading = false;
			ListMessage rs = (ListMessage) obj;
			// A zero count means this is the first page of a new load (initial or pull-down). The
			// total is stored and the old rows are cleared, so a refresh replaces rather than
			// appends. For example, a total of 40 leaves size at 15 after this page.
			if (count == 0) {
				count = rs.getCount();
				reset();
			}
			llist.add(rs.getList());
			size = llist.getCount();

			adapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			// After every page, this type's messages get their status changed; the reply arrives
			// here as CHANGE_MSG_STATUS and triggers the unread count refresh.
			MsgModel.getInstance().changeMessageStatusByTypeList(typeList, this);

			// Runs Locate over the list only when the locator type is non-negative.
			if (CrmModel.getInstance().getLocatorType() >= 0) {
				new Locate().execute(listView, null, null);
			}

			// The empty-state view is shown only when no rows are held.
			if (size > 0) {
				noresult.setVisibility(ViewGroup.INVISIBLE);
			} else {
				noresult.setVisibility(ViewGroup.VISIBLE);
			}
		} else if (pt == PostType.CHANGE_MSG_STATUS) {
			// 刷新msg模块提醒
			MsgModel.getInstance().countUnreadMessage();
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		if (e instanceof BusinessLevelException) {
			BusinessLevelException be = (BusinessLevelException) e;
			// Only the failure of the current list request ends loading; others leave the spinner
			// alone.
			if (be.getPosttype() == PostType.LIST_MESSAGE && be.getMessage().equals(uuid)) {
				pagerLoading = false;
				mPullRefreshListView.onRefreshComplete();// 刷新完成
			}
		}
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		// Routed through ohterErr so the same request-id filter applies.
		ohterErr(ret.getHttpCode(), ret.getException());
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Shows the time of this pull as the last-updated label.
		Date newest = new Date(System.currentTimeMillis());
		String label = CrmConstants.formatDate(newest);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// pull to down
		if (pagerLoading) {
			mPullRefreshListView.onRefreshComplete();
		} else {
			// Resetting count makes onFetch treat the reply as a fresh first page and replace the
			// current rows.
			count = 0;
			pagerLoading = true;
			uuid = UUID.randomUUID().toString();
			MsgModel.getInstance().listMessageByType(uuid, 0, pageSize, typeList, self);
		}
	}

	@Override
	public void onLastItemVisible() {
		// pull up
		if (pagerLoading) {
			mPullRefreshListView.onRefreshComplete();
		} else {
			// More rows remain only while the total exceeds what is held. With a total of 40 and
			// 30 rows, this asks for 15 from offset 30; at 40 rows nothing is requested.
			if (count > size) {
				Toast.makeText(getBaseActivity(), getString(R.string.loadingmore), Toast.LENGTH_SHORT)
						.show();
				pagerLoading = true;
				uuid = UUID.randomUUID().toString();
				// The next page starts at the current row count, so pages append in order.
				MsgModel.getInstance().listMessageByType(uuid, llist.getCount(), pageSize, typeList, self);
			}
		}

	}


}
