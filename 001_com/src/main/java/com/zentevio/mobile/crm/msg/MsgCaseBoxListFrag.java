/*
 * Shows messages of type code 6 in a pull-to-refresh list, each row with its sender and case name.
 * The first page loads once, on the first ET_MSG_CASEBOX event that MsgActivity fires when it
 * shows this tab; pulling down reloads from offset 0, and reaching the last row requests the next
 * page while fewer rows are loaded than the reported total. The pagerLoading flag keeps requests
 * from overlapping, and pull and scroll requests carry a fresh uuid that error handling matches.
 * Each page received marks the type as read and recounts unread messages.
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
import com.zentevio.mobile.crm.casebox.CaseBoxActivity;
import com.zentevio.mobile.crm.domain.CaseBox;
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

/**
 * 消息列表:案件
 *  
 */
public class MsgCaseBoxListFrag extends BaseFragment implements
		View.OnClickListener, OnFetchListener, PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {
	private ListView listView;
	private LinearList<Message> llist;
	private ViewGroup layout;
	private ViewGroup noresult;
	/**
	 * Set on the first ET_MSG_CASEBOX event; later events, fired each time the tab is shown again,
	 * load nothing.
	 */
	protected boolean inited = false;
	protected IGcontext.GlobalEvtListener glistener;
	private MsgCaseBoxListFrag _this;
	private String uuid = "";
	private PullToRefreshListView mPullRefreshListView;
	private MessageListAdapter adapter;

	/**
	 * True while a list request is outstanding; the refresh and last-item handlers start no new
	 * request while it is set.
	 */
	private boolean pagerLoading = false;
	private int size = 0;
	/**
	 * Total from the first page of a load, compared with size to decide whether more pages exist;
	 * 0 means the next result replaces the list, which onRefresh forces by resetting it.
	 */
	private int count = 0;
	private int start = 0;
	private final int pageSize = 15;
	private String typeList = String.valueOf(6);
	protected Date lastRefreshTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		_this = this;
		// 加载布局
		layout = (ViewGroup) inflater
				.inflate(R.layout.l_crmm_msg_nlist, null);
		mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(
				getString(R.string.pull_to_refresh_pull_label));
		mPullRefreshListView.setOnRefreshListener(_this);
		mPullRefreshListView.setOnLastItemVisibleListener(_this);

		listView = mPullRefreshListView.getRefreshableView();
		noresult = (ViewGroup) layout.findViewById(R.id.noresult);
        llist = new LinearList<Message>();
        adapter = new MessageListAdapter(llist);
        listView.setAdapter(adapter);
		init();
		return layout;
	}

	public void init() {
		glistener = new IGcontext.GlobalEvtListener() {
			@Override
			public void exe(String evtId, JSONObject evtPrm) {
				// 首次收到事件时加载第一页
				if ("ET_MSG_CASEBOX".equals(evtId)) {
					if (!inited) {
						inited = true;
						// Always requests offset 0 with the current uuid; pagerLoading is set
						// first so a pull or scroll during this request starts nothing.
						int start = 0;
						pagerLoading = true;
						MsgModel.getInstance().listMessageByType(uuid, start,
								pageSize, typeList, _this);
					}
				}
			}
		};
		// Registers with the hosting activity, whose transfer() fires this event when the case box
		// tab is shown.
		getBaseActivity().gapiAddGlobalEvtListener(
				"ET_MSG_CASEBOX", glistener);

		lastRefreshTime = new Date(System.currentTimeMillis());
		this.reset();
	}

	public void reset() {
		llist.clear();
		adapter.notifyDataSetChanged();
	}

	// 通知fragment.处理click事件
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.manImg)
		{
			//点击头像显示个人信息
			ViewGroup ll = (ViewGroup)v.getParent();
			// The avatar's parent must carry the Message and MSG type tags that getView sets on
			// the row view; otherwise the tap is ignored, as it also is when the sender's contact
			// is unknown.
			if(!(ll.getTag(R.integer.OBJECT) instanceof Message) 
					 || !getString(R.string.MSG).equals(ll.getTag(R.integer.TYPE)))
			{
				return;
			}
			Message msg = (Message)ll.getTag(R.integer.OBJECT);
			Long uid = msg.getFromUid();
			UserInfo contact = CrmModel.getInstance().getContact(uid);
			if(contact != null)
			{
				this.getBaseActivity().openContact(contact);
			}
		}
		
		//案件
		if(v.getId() == R.id.casebox && v.getTag(R.integer.OBJECT) instanceof Message){
			final Message message = (Message)v.getTag(R.integer.OBJECT);
			// Builds a CaseBox from the message and asks MsgModel whether it exists; only a
			// Boolean true result opens CaseBoxActivity with it as the casebox extra, and any
			// other result shows a toast.
			final CaseBox casebox = CrmConstants.MsgSeg.genCaseBox(message);
			MsgModel.getInstance().checkedObjectExist(new OnFetchListener() {
				@Override
				public void onFetch(int posttype, Object obj) {
					if (Boolean.valueOf(true).equals(obj)) {
						// 调用类似Intent 启动一个Acitivity
						Intent data = new Intent();

						try {
							data.putExtra("casebox", casebox);
						} catch (Exception e) {
							Log.e(getLogTag(), e.getMessage());
						}
						IGcontext.ProcParam p = new IGcontext.ProcParam(CaseBoxActivity.class.getName(), data, null, null);
						getBaseActivity().gapiSendMsgToProc(p);
					} else {
						Toast.makeText(getBaseActivity(), getString(R.string.case_select), Toast.LENGTH_LONG).show();
					}
                }

				@Override
				public void ohterErr(int httpCode, Exception e) {
					
				}

				@Override
				public void statusCodeErr(ZentevioRestapiRes ret) {
					
				}
			}, casebox.getId(), 5);
		}
		
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LIST_MESSAGE) {
			pagerLoading = false;
			ListMessage listmessage = (ListMessage)obj;
			// count is 0 after onRefresh or before the first load, so this result starts a fresh
			// list: its total is kept and old rows are cleared. Example: a total of 40 at 15 per
			// page gives size 15, then 30, then 40, and onLastItemVisible then stops requesting.
			if(count == 0)
			{
				count = listmessage.getCount();
				this.reset();
			}
			llist.add(listmessage.getList());
			size = llist.getCount();
			adapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			//更新未读消息
			MsgModel.getInstance().changeMessageStatusByTypeList(typeList,_this);
			// Runs Locate on the list view only when CrmModel's locator type is 0 or more.
			if(CrmModel.getInstance().getLocatorType() >= 0)
			{
				new Locate().execute(listView, null, null);
			}
			if(size > 0){
				noresult.setVisibility(View.INVISIBLE);
			}else{
				noresult.setVisibility(View.VISIBLE);
			}
			
		}else if(posttype == PostType.CHANGE_MSG_STATUS){
			MsgModel.getInstance().countUnreadMessage();
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		// Only a BusinessLevelException for LIST_MESSAGE whose message equals the latest uuid
		// clears the loading flag and ends the refresh animation.
		if (e instanceof BusinessLevelException) {
			BusinessLevelException be = (BusinessLevelException)e;
			if (be.getPosttype() == PostType.LIST_MESSAGE) {
				if(be.getMessage().equals(uuid))
				{
					pagerLoading = false;
					mPullRefreshListView.onRefreshComplete();
				}
			}
		}
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		ohterErr(ret.getHttpCode(), ret.getException());
	}

    @Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Date now = new Date(System.currentTimeMillis());
		String label = CrmConstants.formatDate(now);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// While a request is outstanding the pull only ends its animation; otherwise count is
		// reset so the result replaces the list, and a new uuid tags a request from offset 0.
		if (pagerLoading) {
		    mPullRefreshListView.onRefreshComplete();
		} else {
			count = 0;
			pagerLoading = true;
			uuid = UUID.randomUUID().toString();
			MsgModel.getInstance().listMessageByType(uuid, 0, pageSize,typeList, _this);
		}
	}

	
	@Override
	public void onLastItemVisible() {
        if (pagerLoading) {
            mPullRefreshListView.onRefreshComplete();
        }else
        {
        	// More rows exist while count exceeds size; the next page starts at the number of rows
        	// already loaded, for example 15 after the first page.
        	if(count > size)
        	{
        		Toast.makeText(getBaseActivity(), getString(R.string.loadingmore), Toast.LENGTH_SHORT).show();
        		pagerLoading = true;
                uuid = UUID.randomUUID().toString();
                MsgModel.getInstance().listMessageByType(uuid, llist.getCount(), pageSize,typeList, _this);
        	}
        }
	}
	
	/**
	 * Looks up each row's views once and makes the fragment the click listener for the avatar and
	 * the case name.
	 */
	private final class ViewHolder {
		ImageView manImg;
		TextView man;
		TextView time;
		TextView casebox;
		
		public ViewHolder(View view) {
			manImg = (ImageView)view.findViewById(R.id.manImg);
			man = (TextView)view.findViewById(R.id.man);
			time = (TextView)view.findViewById(R.id.time);
			casebox = (TextView)view.findViewById(R.id.casebox);
			manImg.setOnClickListener(_this);
			casebox.setOnClickListener(_this);
		}
	}
	
	/**
	 * 消息列表的适配器
	 */
	public  class MessageListAdapter extends BaseAdapter {
		private LinearList<Message> lists;
		private LayoutInflater inflater;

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
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (inflater == null){
				inflater = LayoutInflater.from(getBaseActivity());
			}

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.l_crmm_msg_list_casebox_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Message message = llist.get(position);
			// These tags are what onClick reads to find the Message behind avatar and case name
			// taps.
			convertView.setTag(R.integer.OBJECT, llist.get(position));
			convertView.setTag(R.integer.TYPE, getString(R.string.MSG));
			holder.casebox.setTag(R.integer.OBJECT, llist.get(position));

			UserInfo cuser = CrmModel.getInstance().getContact(message.getFromUid());
			// The sender uid is shown until a contact is found; without one, the placeholder image
			// replaces any avatar left on a recycled row.
			holder.man.setText(String.valueOf(message.getFromUid()));
			if(cuser != null)
			{
				ThumbnailUtil.getInstance().loadImageByUrl(cuser.getAvatarSmall(), holder.manImg);
				holder.man.setText(cuser.getName());
			}
			else
			{
				holder.manImg.setImageResource(R.drawable.crm_ph_icon);
			}
			holder.time.setText(CrmConstants.formatDate(message.getCreateDate()));

			holder.casebox.setText(message.getCaseName());

			return convertView;

		}
	}
	
}
