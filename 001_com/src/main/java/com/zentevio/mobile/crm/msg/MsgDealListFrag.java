/*
 * Lists messages of type list "9" from MsgModel page by page with pull-to-refresh, and opens
 * either a row's sender as a contact or the deal that the row names. Loading starts only when the
 * global event ET_MSG_DEAL first arrives. Afterwards a pull restarts at offset 0, and scrolling to
 * the last row fetches the next 15. Results, status-code errors and other errors all return
 * through this fragment's OnFetchListener methods, which update the shared LinearList, the paging
 * fields and the spinner. Each page that arrives also asks the model to update message status for
 * type list "9", and that reply leads to an unread count.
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
import com.zentevio.mobile.crm.deal.DealActivity;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Message;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.crm.list.LinearList;
import com.zentevio.mobile.crm.list.Locate;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.IGcontext;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class MsgDealListFrag extends BaseFragment implements View.OnClickListener, OnFetchListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener  {
	protected IGcontext.GlobalEvtListener glistener;
	/**
	 * Guards the ET_MSG_DEAL handler so the initial page is requested at most once per fragment
	 * instance.
	 */
	protected boolean inited = false;
	private LayoutInflater inflater;
	private ViewGroup layout;
	private MsgDealListFrag _this;
	private PullToRefreshListView mPullRefreshListView;
	private LinearList<Message> llist;
	private MessageListAdapter adapter;
	private ListView listView;
	private ViewGroup noresult;
	protected Date lastRefreshTime;
	/**
	 * Identifies the newest pull or scroll request, so that errors can be matched to it in
	 * ohterErr.
	 */
	private String uuid = "";
	/**
	 * Blocks overlapping pull and scroll requests; cleared by a page result or by a matching
	 * error.
	 */
	private boolean pagerLoading = false;
	private int size = 0;
	/**
	 * Total rows the server reports for the current load; 0 marks the next page result as the
	 * start of a new load.
	 */
	private int count = 0;
	/**
	 * Offset sent with the next request: 0 on refresh, otherwise the number of rows already in
	 * llist.
	 */
	private int start = 0;
	private final int pageSize = 15;
	private String typeList = String.valueOf(9);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		_this = this;
		this.inflater = inflater;
		this.layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_msg_nlist, null);
		this.mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
		
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy();
		startLabels.setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		
		mPullRefreshListView.setOnRefreshListener(_this);
		mPullRefreshListView.setOnLastItemVisibleListener(_this);
		this.listView = mPullRefreshListView.getRefreshableView();

		noresult = (ViewGroup) layout.findViewById(R.id.noresult);

		llist = new LinearList<Message>();
		adapter = new MessageListAdapter(llist);
		listView.setAdapter(adapter);
		// Called once llist exists, because init ends by clearing it.
		init();
		return layout;
	}

	public void init() {
		glistener = new IGcontext.GlobalEvtListener() {
			
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				if ("ET_MSG_DEAL".equals(eventId)) {
					if (!inited) {
						inited = true;
						start = 0;
						pagerLoading = true;
						
						// Uses the current uuid rather than a new one, so an error from this
						// request matches only if no later request has replaced it.
						MsgModel.getInstance().listMessageByType(uuid, start, pageSize, typeList, _this);
					}
				}
			}
		};
		
		getBaseActivity().gapiAddGlobalEvtListener("ET_MSG_DEAL", glistener);
		lastRefreshTime = new Date(System.currentTimeMillis());
		reset();
	}

	public void reset() {
		llist.clear();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.manImg) {
			ViewGroup vg = (ViewGroup) v.getParent();
			// The avatar's direct parent must be the row view tagged by getView, or the click is
			// ignored.
			if (vg.getTag(R.integer.OBJECT) instanceof Message
					&& getString(R.string.MSG).equals(vg.getTag(R.integer.TYPE))) {
				Message message = (Message) vg.getTag(R.integer.OBJECT);
				Long uid = message.getFromUid();
				// A sender unknown to CrmModel gives null, and then nothing opens.
				UserInfo user = CrmModel.getInstance().getContact(uid);
				if (user != null) {
					getBaseActivity().openContact(user);
				}
			}
		} else if (v.getId() == R.id.deal) {
			if (v.getTag(R.integer.OBJECT) instanceof Message) {
				Message message = (Message) v.getTag(R.integer.OBJECT);
				// The Deal carries only the id and name copied from the message.
				final Deal deal = new Deal();
				deal.setId(message.getDealId());
				deal.setName(message.getDealName());
				
				// The existence check runs before the deal screen opens; its two error callbacks
				// are empty, so a failed check gives no feedback.
				MsgModel.getInstance().checkedObjectExist(new OnFetchListener() {
					
					@Override
					public void statusCodeErr(ZentevioRestapiRes r) {					
					}
					
					@Override
					public void ohterErr(int posttype, Exception e) {
						
					}
					
					@Override
					public void onFetch(int posttype, Object result) {
						// Any result other than Boolean true, including null, falls to the
						// not-exist toast.
						if (Boolean.valueOf(true).equals(result)) {
							Intent i = new Intent();
							try {
								// If adding the extra throws, the exception is logged and the
								// intent is still sent without the deal.
								i.putExtra("deal", deal);
							} catch (Exception e) {
								Log.e(getLogTag(), e.getMessage());
							}															
							IGcontext.ProcParam p = new IGcontext.ProcParam(DealActivity.class.getName(), i, null, null);
							getBaseActivity().gapiSendMsgToProc(p);
						} else {
							Toast.makeText(getBaseActivity(),getString(R.string.deal_isnot_exist) , Toast.LENGTH_LONG).show();
						}						
					}
				}, deal.getId(), 1);
			}
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object result) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LIST_MESSAGE) {
			pagerLoading = false;
			ListMessage messages = (ListMessage) result;
			// Example: a pull zeroes count; the first page reports 25, so count becomes 25 and the
			// list is cleared, and the second page appends to 25 rows.
			if (count == 0) {
				count = messages.getCount();
				this.reset();
			}
			llist.add(messages.getList());
			size = llist.getCount();
			adapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			
			// Its reply arrives back in this method as CHANGE_MSG_STATUS and triggers
			// countUnreadMessage.
			MsgModel.getInstance().changeMessageStatusByTypeList(typeList, _this) ;					
			if (CrmModel.getInstance().getLocatorType() >=0)
				new Locate().execute(listView, null, null);
			
			// The empty-state view appears only when the list holds no rows after the page is
			// added.
			if (size > 0) {
				noresult.setVisibility(View.INVISIBLE);
			} else {
				noresult.setVisibility(View.VISIBLE);
			}

		} else if (posttype == PostType.CHANGE_MSG_STATUS) {
			MsgModel.getInstance().countUnreadMessage();
		}
	}
	
	@Override
	public void ohterErr(int httpCode, Exception e) {
		if (e instanceof BusinessLevelException) {
			BusinessLevelException be = (BusinessLevelException) e;
			// Only an error for the newest request clears pagerLoading and the spinner; errors
			// from older requests are ignored.
			if (be.getPosttype() == PostType.LIST_MESSAGE
					&& be.getMessage().equals(uuid)) {
				pagerLoading = false;
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes r) {
		// Forwards to ohterErr, so a status-code failure ends loading only if its exception is a
		// BusinessLevelException for the current uuid.
		ohterErr(r.getHttpCode(), r.getException());
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Date d = new Date(System.currentTimeMillis());
		String label = CrmConstants.formatDate(d);
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		if (pagerLoading) {
			mPullRefreshListView.onRefreshComplete();
		} else {
			// Zeroing count makes the next page result clear the old rows, which stay visible
			// until it arrives.
			start = 0; // from the begin;
			count = 0; // from the begin;
			pagerLoading = true;		
			uuid = UUID.randomUUID().toString();		
			MsgModel.getInstance().listMessageByType(uuid, start, pageSize, typeList, _this);
		}

	}

	@Override
	public void onLastItemVisible() {
		if (pagerLoading) {
			mPullRefreshListView.onRefreshComplete();
		} else if (count > size) {
			Toast.makeText(getBaseActivity(), getString(R.string.loadingmore), Toast.LENGTH_SHORT).show();
			pagerLoading = true;
			start = llist.getCount();					
			uuid = UUID.randomUUID().toString();			
			MsgModel.getInstance().listMessageByType(uuid, start, pageSize, typeList, _this);
		}

	}
	
	/**
	 * Holds one row's views for reuse and registers the fragment for clicks on that row's avatar
	 * and deal text.
	 */
	private final class ViewHolder {		
		ImageView manImg;
		TextView man;
		TextView time;
		TextView deal;
		public ViewHolder(View convertView) {
			manImg=(ImageView) convertView.findViewById(R.id.manImg);
			man = (TextView) convertView.findViewById(R.id.man);
			time = (TextView) convertView.findViewById(R.id.time);
			deal = (TextView) convertView.findViewById(R.id.deal);
			manImg.setOnClickListener(_this);
			deal.setOnClickListener(_this);
		}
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
			return lists.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (inflater == null) {
				inflater = LayoutInflater.from(getBaseActivity());
			}
			ViewHolder holder = null;
			if (convertView == null) {
				// Inflated only when there is no recycled view to reuse; its ViewHolder is stored
				// as the view's plain tag.
				convertView = inflater.inflate(R.layout.l_crmm_msg_list_deal_item,null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Message message = lists.get(position); // Message item
			// llist is the instance this adapter was built with, so this tag is the same message
			// as lists.get(position).
			convertView.setTag(R.integer.OBJECT, llist.get(position));
			convertView.setTag(R.integer.TYPE, getString(R.string.MSG));
			holder.deal.setTag(R.integer.OBJECT, lists.get(position));
            UserInfo cuser = CrmModel.getInstance().getContact(message.getFromUid());
			// Shows the numeric sender id unless CrmModel knows the sender, in which case the
			// contact's name replaces it.
			holder.man.setText(message.getFromUid()+"");	
			if (cuser!=null) {
			    ThumbnailUtil.getInstance().loadImageByUrl(cuser.getAvatarSmall(),holder.manImg);
			    holder.man.setText(cuser.getName());	
			} else {
			    // Placeholder icon so a recycled row does not show the previous sender's avatar.
			    holder.manImg.setImageResource(R.drawable.crm_ph_icon);
			}
			holder.time.setText(CrmConstants.formatDate(message.getCreateDate()));
			holder.deal.setText(message.getDealName());
		
			return convertView;
		}
	}

}
