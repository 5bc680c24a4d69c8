/*
 * Shows messages of one type as full record rows, loading them in two steps: first a page of
 * messages, then the records those messages point to. The hosting activity, through IMsgType,
 * supplies the event code and message type for this fragment's id, and loading starts the first
 * time that event arrives. Each non-empty LIST_MESSAGE result joins the page's record ids into ids
 * and asks RecordModel for those records, with this fragment serving as the IRecordPager that
 * describes the request. The LIST_RECORD result is then appended to the inherited list and name
 * maps. Paging uses the message offset, and errors are matched to the current request by uuid.
 */
package com.zentevio.mobile.crm.msg;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.contact.ContactActivity;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.Message;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.crm.list.Locate;
import com.zentevio.mobile.crm.record.IRecordPager;
import com.zentevio.mobile.crm.record.ListRecord;
import com.zentevio.mobile.crm.record.RecordListFrag;
import com.zentevio.mobile.crm.record.RecordModel;
import com.zentevio.mobile.crm.record.RecordPagerUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobileapp.framework.IGcontext;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class MsgRecordListFrag extends RecordListFrag implements IRecordPager {
	protected IGcontext.GlobalEvtListener glistener;
	private IMsgType imsgtype;
	/**
	 * Comma-separated record ids from the latest message page only; rewritten on every non-empty
	 * LIST_MESSAGE result and returned by getTypeId.
	 */
	private String ids = "";
	/**
	 * Messages received so far; its size is the offset for the next page, independent of how many
	 * records mLlist shows.
	 */
	private List<Message> msglist = new ArrayList<Message>();
	protected boolean inited = false;
	private int size = 0;
	/**
	 * count is the server's message total, recorded from the first page after a reset; a zero
	 * count marks the next LIST_MESSAGE response as a fresh load.
	 */
	private int count = 0;
	private int start = 0;
	private final int pageSize = 15;
	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup container, Bundle savedInstanceState) {
		// The hosting activity must implement IMsgType, or this cast throws ClassCastException; it
		// is assigned before the superclass call so it is already set for anything that call
		// invokes.
		imsgtype = (IMsgType)getBaseActivity();
		super.onCreateView(Inflater, container, savedInstanceState);
		return layout;
	}
	
	@Override
	public void init() {
		glistener = new IGcontext.GlobalEvtListener(){
			@Override
			public void exe(String msgCode, JSONObject msgBody) {
				// getId() is the fragment's id, so several instances in one activity can each wait
				// for their own event and message type.
				if(imsgtype.getMsgEvent(getId()).equals(msgCode)&&!inited){
					inited = true;
					mLastRefreshTime = new Date(System.currentTimeMillis());
					mPagerLoading = true;
					MsgModel.getInstance().listMessageByType(uuid, 0, pageSize, imsgtype.getMsgType(getId()), _this);
				}
			}
		};
		getBaseActivity().gapiAddGlobalEvtListener(imsgtype.getMsgEvent(getId()),glistener);
		reset();
	}
	
	@Override
	public void onClick(View v) {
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
		}else if(v.getId() == R.id.contact){
			ViewGroup man = (ViewGroup)v.getParent();
			if(man.getTag(R.integer.OBJECT) instanceof Message&&getString(R.string.MSG).equals(man.getTag(R.integer.TYPE))){
				Message item = (Message)man.getTag(R.integer.OBJECT);
				Intent intent = new Intent();
				try{
					Client client = new Client();
					client.setId(item.getClientId());
					client.setName(item.getClientName());
					intent.putExtra("client", client);
				}catch(Exception ex){
					Log.e(getLogTag(), ex.getMessage());
				}
				IGcontext.ProcParam pp = new IGcontext.ProcParam(ContactActivity.class.getName(), intent, null, null);
				getBaseActivity().gapiSendMsgToProc(pp);
			}
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object object) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if(posttype==PostType.LIST_MESSAGE){
			ListMessage listMessages = (ListMessage)object;
			// A fresh load clears the displayed records, the message list and size before anything
			// is appended.
			if(count==0){
				count = listMessages.getCount();
				reset();
				msglist.clear();
				size = 0;
			}
			if(listMessages.getList()!=null&&listMessages.getList().size()>0){
				ids = "";
				// Example: record ids 101, 102 and 103 become "101,102,103".
				StringBuilder sb = new StringBuilder();
				for(Message mmessage: listMessages.getList()){
					if(sb.length()>0){
						sb.append(",");
					}
					sb.append(mmessage.getRecordId());
				}
				ids = sb.toString();
				msglist.addAll(listMessages.getList());
				size = msglist.size();
				// mPagerLoading stays true here; it clears only when LIST_RECORD arrives or fails.
				RecordModel.getInstance().listRecordForMobile((MsgRecordListFrag)_this, posttypeOrdinal, _this);
				MsgModel.getInstance().changeMessageStatusByTypeList(imsgtype.getMsgType(getId()), _this);
			}else{
				// no records will be requested, so loading ends here
				mPagerLoading = false;
				mPullRefreshListView.onRefreshComplete();
			}
			// At this stage the empty view reflects the message count; after LIST_RECORD it
			// reflects the number of records actually shown.
			if(size>0){
				mNoResultView.setVisibility(View.INVISIBLE);
			}else{
				mNoResultView.setVisibility(View.VISIBLE);
			}
		}else if(posttype==PostType.LIST_RECORD){
			// Loading ends even when no records come back, so the next page can still be
			// requested.
			mPagerLoading = false;
			ListRecord listRecord = (ListRecord)object;
			if(listRecord.list.size()>0){
				mLlist.add(listRecord.list);
				if(listRecord.clientNameMap!=null){
					mPersonNameMap.putAll(listRecord.clientNameMap);
				}
				if(listRecord.opportunityNameMap!=null){
					mOppNameMap.putAll(listRecord.opportunityNameMap);
				}
				if(listRecord.dealNameMap!=null){
					mDealNameMap.putAll(listRecord.dealNameMap);
				}
				if(listRecord.recordIdCaseBoxMap!=null){
					mRecordIdCaseBoxMap.putAll(listRecord.recordIdCaseBoxMap);
				}
				if(listRecord.commentCountMap!=null){
					mCommentCountMap.putAll(listRecord.commentCountMap);
				}
				if(listRecord.attachmentResultMap!=null){
					mAttachmentResultMap.putAll(listRecord.attachmentResultMap);
				}
				mAdapter.notifyDataSetChanged();
				if(CrmModel.getInstance().getLocatorType()>=0){
					new Locate().execute(mListView,null,null);
				}
			}
			mPullRefreshListView.onRefreshComplete();
			if(mLlist.getCount()>0){
				mNoResultView.setVisibility(View.INVISIBLE);
			}else{
				mNoResultView.setVisibility(View.VISIBLE);
			}
		} else if(posttype == PostType.CHANGE_MSG_STATUS){
			MsgModel.getInstance().countUnreadMessage();
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception ex) {
		if(ex instanceof BusinessLevelException){
			BusinessLevelException blex = (BusinessLevelException)ex;
			// A LIST_MESSAGE failure for the current uuid, or a LIST_RECORD failure, clears the loading state.
			if(blex.getPosttype() == PostType.LIST_MESSAGE){
				if(blex.getMessage().equals(uuid)){
					mPagerLoading = false;
					mPullRefreshListView.onRefreshComplete();
				}
			}else if(blex.getPosttype() == PostType.LIST_RECORD){
				mPagerLoading = false;
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes responseData) {
		// Unlike ohterErr, any status-code failure ends loading without checking the uuid.
		mPagerLoading = false;
		mPullRefreshListView.onRefreshComplete();
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Date now = new Date(System.currentTimeMillis());
		String label = CrmConstants.formatDate(now);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		if(mPagerLoading){
			mPullRefreshListView.onRefreshComplete();
		}else{
			// Setting count to zero makes the coming response clear both the message list and the
			// displayed records.
			count = 0;
			mPagerLoading = true;
			uuid = UUID.randomUUID().toString();
			MsgModel.getInstance().listMessageByType(uuid, 0, pageSize, imsgtype.getMsgType(getId()), _this);
		}
	}
	@Override
	public void onLastItemVisible() {
		if(mPagerLoading){
			mPullRefreshListView.onRefreshComplete();
		}else{
			// The next page starts after all messages received so far, for example at offset 30
			// once two pages of 15 are held, and requests stop when size reaches the total.
			if(count>size){
				Toast.makeText(getBaseActivity(), getString(R.string.loadingmore), Toast.LENGTH_SHORT).show();
				mPagerLoading = true;
				uuid = UUID.randomUUID().toString();
				MsgModel.getInstance().listMessageByType(uuid, msglist.size(), pageSize, imsgtype.getMsgType(getId()), _this);
			}
		}
	}

	/**
	 * These pager methods describe the record request: it looks records up by the ids of the
	 * latest message page, from offset 0. getParamMap builds the request parameters from them
	 * through RecordPagerUtil.
	 */
	@Override
	public String getTypeId() {
		return ids;
	}

	@Override
	public int getStep() {
		return 20;
	}

	@Override
	public int getOffset() {
		return 0;
	}

	@Override
	public String getType() {
		return "ids";
	}

	@Override
	public String getUrl() {
		return "mobile/listRecordByIdsForMobileAction.json";
	}

	@Override
	public Map<String, Object> getParamMap() {
		return RecordPagerUtil.getParamMap(this);
	}
}
