/*
 * Lists opportunity-related messages (message type 8) in a pull-to-refresh list with paging, and
 * opens the sender's contact or the linked opportunity on tap. Nothing loads until the global
 * "ET_MSG_OPP" event arrives; after that, pulling down reloads from offset 0 and reaching the last
 * row fetches the next page of 15. Each request goes to MsgModel with this fragment as the
 * callback. onFetch appends the page and marks that type read, and once the status change reports
 * back it asks for the unread count. A pagerLoading flag allows only one list request at a time,
 * and a fresh uuid per request lets an error be matched to the current request.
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
import com.zentevio.mobile.crm.domain.Message;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.crm.list.LinearList;
import com.zentevio.mobile.crm.list.Locate;
import com.zentevio.mobile.crm.opp.OppActivity;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.IGcontext;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, fetch results, refresh and end-of-list events, so every row
 * and request reports back to the methods below.
 */
public class MsgOppListFrag extends BaseFragment implements android.view.View.OnClickListener,OnFetchListener,PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener {
	private MsgOppListFrag fragment;
	private LayoutInflater inflater;
	private ViewGroup layout;
	private PullToRefreshListView mPullRefreshListView;
	private MessageListAdapter adapter;
	private LinearList<Message> llist;
	private ViewGroup noresult;
	protected Date lastRefreshTime;
	protected IGcontext.GlobalEvtListener glistener;
	/**
	 * Set by the first ET_MSG_OPP event so that later events with that code do not start another
	 * initial load.
	 */
	protected boolean inited = false;
	/**
	 * Replaced by a random value on each refresh or next-page request; ohterErr ends loading only
	 * for a LIST_MESSAGE error whose message equals this value.
	 */
	private String uuid = "";
	/**
	 * True from sending a list request until its result or its matching error arrives; while it is
	 * true, refresh and end-of-list only close the spinner.
	 */
	private boolean pagerLoading = false;
	/**
	 * size is the number of messages held in llist; count is the server's total, taken from the
	 * first page after a reset, and a zero count marks the next response as a fresh load.
	 */
	private int size = 0;
	private int count = 0;
	private int start = 0;
	private final int pageSize = 15;
	/**
	 * The same type filter is sent with the list request and with the mark-as-read request.
	 */
	private String typeList = String.valueOf(8);
	private ListView listView;
	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(Inflater, container, savedInstanceState);
		fragment = this;
		inflater = Inflater;
		layout = (ViewGroup)inflater.inflate(R.layout.l_crmm_msg_nlist, null);
		mPullRefreshListView = (PullToRefreshListView)layout.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		mPullRefreshListView.setOnRefreshListener(fragment);
		mPullRefreshListView.setOnLastItemVisibleListener(fragment);
		listView = mPullRefreshListView.getRefreshableView();
		noresult = (ViewGroup)layout.findViewById(R.id.noresult);
		llist = new LinearList<Message>();
		adapter = new MessageListAdapter(llist);
		
		listView.setAdapter(adapter);
		// init registers the event listener and clears the list, so the view is returned empty
		// until the event triggers the first load.
		init();
		return layout;
	}
	
	public void init(){
		glistener = new IGcontext.GlobalEvtListener(){
			@Override
			public void exe(String msgCode, JSONObject msgBody) {
				if("ET_MSG_OPP".equals(msgCode)&&!inited){
					inited = true;
					pagerLoading = true;
					MsgModel.getInstance().listMessageByType(uuid, 0, pageSize, typeList, fragment);
				}
			}
		};
		// The first load waits for this event rather than starting here in onCreateView.
		getBaseActivity().gapiAddGlobalEvtListener("ET_MSG_OPP",glistener);
		lastRefreshTime = new Date(System.currentTimeMillis());
		reset();
	}
	
	public void reset(){
		llist.clear();
	}
	
	@Override
	public void onClick(View v) {
		// The avatar's parent row carries the Message and type tags set in getView; the contact
		// opens only if CrmModel knows the sender.
		if(v.getId() == R.id.manImg){
			ViewGroup man = (ViewGroup)v.getParent();
			if(man.getTag(R.integer.OBJECT) instanceof Message&&getString(R.string.MSG).equals(man.getTag(R.integer.TYPE))){
				Message item = (Message)man.getTag(R.integer.OBJECT);
				Long uid = item.getFromUid();
				UserInfo contact = CrmModel.getInstance().getContact(uid);
				if(null!=contact){
					getBaseActivity().openContact(contact);
				}
			}
		}else if(v.getId() == R.id.opp){
			// Only the id and name are copied into a new Opportunity. The existence check must
			// answer Boolean true before OppActivity is started; otherwise a not-exist toast is
			// shown, and failures of the check are ignored.
			if(v.getTag(R.integer.OBJECT) instanceof Message){
				Message message = (Message)v.getTag(R.integer.OBJECT);
				final Opportunity opp = new Opportunity();
				opp.setId(message.getOpportunityId());
				opp.setName(message.getOpportunityName());
				MsgModel.getInstance().checkedObjectExist(new OnFetchListener(){
					@Override
					public void onFetch(int posttype, Object object) {
						if(Boolean.valueOf(true).equals(object)){
							Intent intent = new Intent();
							try{
								intent.putExtra("opp", opp);
							}catch(Exception ex){
								Log.e(getLogTag(), ex.getMessage());
							}
							IGcontext.ProcParam pp = new IGcontext.ProcParam(OppActivity.class.getName(), intent, null, null);
							getBaseActivity().gapiSendMsgToProc(pp);
						}else{
							Toast.makeText(getBaseActivity(), getString(R.string.deal_isnot_exist), Toast.LENGTH_LONG).show();
						}
					}
					@Override
					public void ohterErr(int posttype, Exception ex) {
						
					}
					@Override
					public void statusCodeErr(ZentevioRestapiRes responseData) {
					}
				}, opp.getId(), 4);
			}
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object object) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if(posttype==PostType.LIST_MESSAGE){
			pagerLoading = false;
			ListMessage listMessages = (ListMessage)object;
			// A zero count means this is the first page after a refresh or the initial load, so
			// the old rows are cleared and the total is recorded. If the server reports a total of
			// zero, count stays zero and each later response clears the list again.
			if(count==0){
				count = listMessages.getCount();
				reset();
			}
			// Example: with a total of 40, pages of 15 take size to 15, then 30, then 40.
			llist.add(listMessages.getList());
			size = llist.getCount();
			adapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			// Marking this type read answers with CHANGE_MSG_STATUS, which leads to the
			// unread-count refresh below.
			MsgModel.getInstance().changeMessageStatusByTypeList(typeList, fragment);
			if(CrmModel.getInstance().getLocatorType()>=0){
				new Locate().execute(listView,null,null);
			}
			if(size>0){
				noresult.setVisibility(View.INVISIBLE);
			}else{
				noresult.setVisibility(View.VISIBLE);
			}
		} else if(posttype == PostType.CHANGE_MSG_STATUS){
			MsgModel.getInstance().countUnreadMessage();
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception ex) {
		if(ex instanceof BusinessLevelException){
			BusinessLevelException blex = (BusinessLevelException)ex;
			if(blex.getPosttype() == PostType.LIST_MESSAGE){
				// Errors from older requests carry a different uuid and are ignored, so a stale
				// failure cannot end a newer load.
				if(blex.getMessage().equals(uuid)){
					pagerLoading = false;
					mPullRefreshListView.onRefreshComplete();
				}
			}
		}
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes responseData) {
		// HTTP status failures take the same path, so only a BusinessLevelException for the
		// current LIST_MESSAGE request clears loading.
		ohterErr(responseData.getHttpCode(), responseData.getException());
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Date now = new Date(System.currentTimeMillis());
		String label = CrmConstants.formatDate(now);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// A pull while a request is pending only closes the spinner; otherwise count is set to
		// zero so that the response replaces the list.
		if(pagerLoading){
			mPullRefreshListView.onRefreshComplete();
		}else{
			count = 0;
			pagerLoading = true;
			uuid = UUID.randomUUID().toString();
			MsgModel.getInstance().listMessageByType(uuid, 0, pageSize, typeList, fragment);
		}
	}
	@Override
	public void onLastItemVisible() {
		if(pagerLoading){
			mPullRefreshListView.onRefreshComplete();
		}else{
			// More pages exist only while the total exceeds what is held. With count 40 and size
			// 30 the next request starts at offset 30; at size 40 nothing is sent.
			if(count>size){
				Toast.makeText(getBaseActivity(), getString(R.string.loadingmore), Toast.LENGTH_SHORT).show();
				pagerLoading = true;
				uuid = UUID.randomUUID().toString();
				MsgModel.getInstance().listMessageByType(uuid, llist.getCount(), pageSize, typeList, fragment);
			}
		}
	}
	
	/**
	 * Built once per inflated row and kept in the row's tag. It registers the fragment on the
	 * avatar and opportunity views, so onClick finds the data through view tags rather than
	 * through the row position.
	 */
	private final class ViewHolder {
		ImageView manImg;
		TextView man;
		TextView time;
		TextView opp;
		public ViewHolder(View view){
			manImg = (ImageView)view.findViewById(R.id.manImg);
			man = (TextView)view.findViewById(R.id.man);
			time = (TextView)view.findViewById(R.id.time);
			opp = (TextView)view.findViewById(R.id.opp);
			
			manImg.setOnClickListener(fragment);
			opp.setOnClickListener(fragment);
		}
	}
	public class MessageListAdapter extends BaseAdapter {
		private LinearList<Message> lists;
		private LayoutInflater inflater;
		public MessageListAdapter(LinearList<Message> list) {
			lists = list;
		}
		public int getCount() {
			return lists.getCount();
		}
		public Object getItem(int position) {
			return lists.get(position);
		}
		public long getItemId(int position) {
			return lists.get(position).getId();
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// The inflater is created from the activity on first use.
			if(inflater==null){
				inflater = LayoutInflater.from(getBaseActivity());
			}
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.l_crmm_msg_list_opp_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			Message message = lists.get(position);
			// onClick reads these tags back from the avatar's parent and from the opp view; a
			// recycled row has them overwritten for its new position.
			convertView.setTag(R.integer.OBJECT, llist.get(position));
			convertView.setTag(R.integer.TYPE, getString(R.string.MSG));
			holder.opp.setTag(R.integer.OBJECT,lists.get(position));
			UserInfo cuser = CrmModel.getInstance().getContact(message.getFromUid());
			// The sender id shows as text until a known contact supplies a name and avatar;
			// unknown senders get the placeholder icon.
			holder.man.setText(String.valueOf(message.getFromUid()));
			if(null != cuser){
				ThumbnailUtil.getInstance().loadImageByUrl(cuser.getAvatarSmall(), holder.manImg);
				holder.man.setText(cuser.getName());
			}else{
				holder.manImg.setImageResource(R.drawable.crm_ph_icon);
			}
			holder.time.setText(CrmConstants.formatDate(message.getCreateDate()));
			// The opportunity name takes precedence over the deal name. If both are empty, the
			// text is cleared.
			if(!StringUtils.isEmpty(message.getOpportunityName())){
				holder.opp.setText(message.getOpportunityName());
			}else if(!StringUtils.isEmpty(message.getDealName())){
				holder.opp.setText(message.getDealName());
			}else{
				holder.opp.setText("");
			}
			return convertView;
		}
	}
}
