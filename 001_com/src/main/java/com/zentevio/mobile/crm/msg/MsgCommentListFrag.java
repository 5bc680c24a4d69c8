/*
 * Shows a paged, pull-to-refresh list of messages of types 3 and 4 (replies and comments on the
 * user's records), and opens the related record when a row's comment area is tapped. The first
 * page is requested only when the global ET_MSG_COMMENT event arrives. Later pages come from
 * pull-to-refresh or from scrolling to the end, and every response comes back through onFetch,
 * keyed by PostType. The fields count, size, pagerLoading and uuid tie these paths together, and
 * the IRecordPager methods supply the request values for the record lookup built from ids.
 */
package com.zentevio.mobile.crm.msg;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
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
import com.zentevio.mobile.crm.client.ClientModel;
import com.zentevio.mobile.crm.domain.Comment;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Message;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.crm.list.LinearList;
import com.zentevio.mobile.crm.list.Locate;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.record.IRecordPager;
import com.zentevio.mobile.crm.record.ListRecord;
import com.zentevio.mobile.crm.record.RecordActivity;
import com.zentevio.mobile.crm.record.RecordModel;
import com.zentevio.mobile.crm.record.RecordPagerUtil;
import com.zentevio.mobile.library.component.URLImageParser;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.IGcontext;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class MsgCommentListFrag extends BaseFragment implements View.OnClickListener, OnFetchListener,
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,IRecordPager {
	/**
	 * Self reference, passed as the listener for the pull-to-refresh view, for row clicks and for
	 * every model callback.
	 */
	private MsgCommentListFrag fragment;
	private PullToRefreshListView mPullRefreshListView;
	// 全局事件监听
	protected IGcontext.GlobalEvtListener glistener;
	/**
	 * Set by the first ET_MSG_COMMENT event, so later events with that id do not start another
	 * first-page load.
	 */
	protected boolean inited = false;
	private ListView listView;
	private MessageListAdapter adapter;
	private LayoutInflater inflater;
	private ViewGroup layout;
	private ViewGroup noresult;
	private List<Message> msglist = new ArrayList<Message>();
	protected Date lastRefreshTime;
	/**
	 * Tag of the latest message list request. ohterErr ends the loading state only for an error
	 * whose message equals it. The first load sends the initial empty value.
	 */
	private String uuid = "";
	/**
	 * True while a message page request is outstanding. Refresh and scroll-to-end start nothing
	 * new while it is set.
	 */
	private boolean pagerLoading = false;
	/**
	 * Number of rows shown. The adapter's getCount returns this rather than msglist.size(), so new
	 * rows appear only once size is updated after a page is appended.
	 */
	private int size = 0;
	/**
	 * Server total of matching messages. Zero means the next LIST_MESSAGE response replaces the
	 * list instead of appending to it.
	 */
	private int count = 0;
	private int start=0;
	private final int pageSize=15;
	/**
	 * Sent as the text "3,4" to both the list request and the mark-read request.
	 */
	private String typeList=String.valueOf(3)+","+String.valueOf(4);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		fragment = this;
		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_msg_nlist, null);

		mPullRefreshListView = (PullToRefreshListView) layout
				.findViewById(R.id.pull_refresh_list);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(
				getString(R.string.pull_to_refresh_pull_label));
		mPullRefreshListView.setOnRefreshListener(fragment);
		mPullRefreshListView.setOnLastItemVisibleListener(fragment);
		listView = mPullRefreshListView.getRefreshableView();
		noresult = (ViewGroup) layout.findViewById(R.id.noresult);

		adapter = new MessageListAdapter();

		listView.setAdapter(adapter);
		// Runs last because the listener it registers leads to onFetch, which uses the adapter and
		// the pull-to-refresh view set up above.
		this.init();
		return layout;
	}

	public void init() {

		glistener = new IGcontext.GlobalEvtListener() {
			public void exe(String eventId, JSONObject messageBody) {
				// Only the first event loads the first page, at offset 0. The local start hides
				// the field of the same name.
				if ("ET_MSG_COMMENT".equals(eventId) && !inited) {
					inited = true;
					int start=0;
					pagerLoading = true;
					MsgModel.getInstance().listMessageByType(uuid, start,
							pageSize, typeList,fragment);
				}
			}
		};
		this.getBaseActivity().gapiAddGlobalEvtListener("ET_MSG_COMMENT",
				glistener);
		this.lastRefreshTime = new Date(System.currentTimeMillis());
		reset();
	}

	public void reset() {
		msglist.clear();
	}

	/**
	 * Both branches read the Message and the type tag from the clicked view's parent, so manImg
	 * and commentWrap must sit directly in the row view that getView tagged. The avatar opens the
	 * sender only when CrmModel has that contact cached.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.manImg) {
			ViewGroup layout = (ViewGroup) v.getParent();
			if (layout.getTag(R.integer.OBJECT) instanceof Message
					&& getString(R.string.MSG).equals(
							layout.getTag(R.integer.TYPE))) {
				Message msgObj = (Message) layout.getTag(R.integer.OBJECT);
				Long uid = msgObj.getFromUid();
				UserInfo userinfo = CrmModel.getInstance().getContact(uid);
				if (userinfo != null) {
					this.getBaseActivity().openContact(userinfo);
				}
			}
		} else if (v.getId() == R.id.commentWrap) {
			ViewGroup layout = (ViewGroup) v.getParent();
			if (layout.getTag(R.integer.OBJECT) instanceof Message
					&& getString(R.string.MSG).equals(
							layout.getTag(R.integer.TYPE))) {
				Message msgObj = (Message) layout.getTag(R.integer.OBJECT);
				
				// ids is narrowed to this one record id and read back through getTypeId while the
				// record request is built. The answer arrives as LIST_RECORD in onFetch.
				ids=String.valueOf(msgObj.getRecordId());
				RecordModel rm=RecordModel.getInstance();
				rm.listRecordForMobile(fragment, 0,fragment);
			}
		}
	}

	public void onFetch(int key, Object response) {
		PostType posttype = PostType.valueOf(key);
		if (posttype == PostType.LIST_MESSAGE) {
			pagerLoading = false;
			ListMessage list = (ListMessage) response;
			// count is zero before the first page and after each pull-to-refresh, so this response
			// clears the old rows and stores the new server total.
			if (count == 0) {
				count = list.getCount();
				this.reset();
				size = 0;
				adapter.notifyDataSetChanged();
			}
			if (list.getList() != null && list.getList().size() > 0) {
				// Rebuilt from this page only, as comma-joined record attachment ids, e.g.
				// "12,15,20" for three messages.
				ids="";
				StringBuilder idssb=new StringBuilder();
				for(Message m:list.getList()){
					if(idssb.length()>0){
						idssb.append(",");
					}
					idssb.append(m.getRecordAttId());
				}
				ids=idssb.toString();
				
				msglist.addAll(list.getList());
				size = msglist.size();
				adapter.notifyDataSetChanged();
				// Runs after every non-empty page. The CHANGE_MSG_STATUS reply then triggers an
				// unread recount.
				MsgModel.getInstance().changeMessageStatusByTypeList(typeList, this.fragment);
				if(CrmModel.getInstance().getLocatorType()>=0){
					new Locate().execute(this.listView,null,null);
				}
				
			}
			mPullRefreshListView.onRefreshComplete();
			// The empty view follows size, so it stays hidden after an empty later page while rows
			// are loaded.
			if (size > 0) {
				noresult.setVisibility(View.INVISIBLE);
			} else {
				noresult.setVisibility(View.VISIBLE);
			}
		} else if (posttype == PostType.CHANGE_MSG_STATUS) {
			MsgModel.getInstance().countUnreadMessage();
		} else if (posttype == PostType.LIST_RECORD){ 
			ListRecord lr = (ListRecord) response;
			if(lr.list!=null && lr.list.size()>0){
				// Only the first record returned is opened, with the cached client (which has its
				// type). Opportunity and deal extras are added only when their name maps came back,
				// and a missing key leaves the name null.
				Record record=lr.list.get(0);
				Intent intent = new Intent();
				intent.putExtra("record", record);
				// Attachments are keyed by the record's random value, while case boxes are keyed
				// by its id.
				intent.putExtra("attachments",
						(Serializable)lr.attachmentResultMap.get(record.getRandom()));
				if(lr.recordIdCaseBoxMap!=null){
					intent.putExtra("caseboxes",
							(Serializable)lr.recordIdCaseBoxMap.get(record.getId()));
				}
				if(record.getClientId()!=null){
					intent.putExtra("client", ClientModel.getInstance().get(record.getClientId()));
				}
				if(lr.opportunityNameMap!=null){
					Opportunity opp=new Opportunity ();
					opp.setId(record.getOpportunityId());
					opp.setName(lr.opportunityNameMap.get(record.getOpportunityId()));
					intent.putExtra("opportunity", opp);
				}
				if(lr.dealNameMap!=null){
					Deal deal=new Deal ();
					deal.setId(record.getDealId());
					deal.setName(lr.dealNameMap.get(record.getDealId()));
					intent.putExtra("deal", deal);
				}
				IGcontext.ProcParam param = new IGcontext.ProcParam(
						RecordActivity.class.getName(), intent, null, null);
				param.requestCode = MenuType.RECORD.ordinal();
				fragment.gapiSendMsgToProc(param);
			} else {
				Toast.makeText(this.getBaseActivity(),
						this.getString(R.string.task_isnot_exist), Toast.LENGTH_LONG)
				.show();
			}
		}
	}

	@Override
	public void ohterErr(int httpcode, Exception e) {
		// Only a LIST_MESSAGE business error carrying the current uuid ends loading. An error from
		// an earlier, replaced request leaves the newer request's pagerLoading set.
		if (e instanceof BusinessLevelException) {
			BusinessLevelException e1 = (BusinessLevelException) e;
			
			if (e1.getPosttype() == PostType.LIST_MESSAGE) {
				if (e1.getMessage().equals(uuid)) {
					pagerLoading = false;
					mPullRefreshListView.onRefreshComplete();
				}
			}
		}
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes res) {
		// Any status-code error ends loading, whichever request it came from.
		pagerLoading = false;
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Caches a row's child views and attaches the fragment as their click listener once, when the
	 * row is first inflated.
	 */
	private final class ViewHolder {

		ImageView manImg;
		TextView man;
		TextView time;
		TextView content;
		TextView origin;
		ViewGroup commentWrap;

		public ViewHolder(View view) {
			manImg = (ImageView) view.findViewById(R.id.manImg);
			man = (TextView) view.findViewById(R.id.man);
			time = (TextView) view.findViewById(R.id.time);
			content = (TextView) view.findViewById(R.id.content);
			origin = (TextView) view.findViewById(R.id.origin);
			commentWrap = (ViewGroup) view.findViewById(R.id.commentWrap);
			
			manImg.setOnClickListener(fragment);
			commentWrap.setOnClickListener(fragment);
		}
	}

	/**
	 * These values are read through RecordPagerUtil.getParamMap when the record lookup is built:
	 * the ids, a step of 20 from offset 0, type "ids", and the mobile list-by-ids action.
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
	/**
	 * Comma-separated ids for the IRecordPager lookup. It is written by onClick and by every
	 * non-empty message page.
	 */
	private String ids="";
	/**
	 * Renders the enclosing fragment's msglist, limited to its first size entries.
	 */
	public class MessageListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private LinearList<Comment> lists;

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int position) {
			return msglist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return msglist.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Created on first use from the base activity rather than from the inflater passed to
			// onCreateView.
			if (inflater == null) {
				inflater = LayoutInflater
						.from(MsgCommentListFrag.this.getBaseActivity());
			}
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.l_crmm_msg_list_comment_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Message msgObj = msglist.get(position);
			// Re-tagged on every bind because rows are recycled, and onClick reads these tags from
			// the row.
			convertView.setTag(R.integer.OBJECT, msglist.get(position));
			convertView.setTag(R.integer.TYPE, getString(R.string.MSG));

			UserInfo cuser = CrmModel.getInstance().getContact(
					msgObj.getFromUid());
			
			// Resets every field before filling it, so a recycled row never shows the previous
			// message's text or avatar. The sender uid is shown when the contact is not cached.
			holder.man.setText(String.valueOf(msgObj.getFromUid()));
			holder.manImg.setImageResource(R.drawable.crm_ph_icon);
			holder.content.setText("");
			holder.origin.setText("");
			if (cuser != null) {
				
				ThumbnailUtil.getInstance().loadImageByUrl(cuser.getAvatarSmall(),
						holder.manImg);
				holder.man.setText(cuser.getName());
			}
			holder.time.setText(CrmConstants.formatDate(msgObj.getCreateDate()));
			
			// type 4: comment on my record; type 3: reply
			if(msgObj.getType().intValue()==4){
				if(!StringUtils.isEmpty(msgObj.getRecordAttName())){
					String content=CrmConstants.parseSrc(msgObj.getRecordAttName());
					final ViewHolder holderRef = holder;
					// When the parser's image task finishes, the callback invalidates the content
					// view so the loaded image is drawn. holderRef is final so the anonymous class
					// can capture it.
					URLImageParser imgParser1 = new URLImageParser(
							MsgCommentListFrag.this.getBaseActivity(), new AsyncTaskPostExe<BitmapDrawable>() {
								@Override
								protected void onPostExecute(BitmapDrawable t) {
									holderRef.content.invalidate();
								}
							});
					SpannableStringBuilder sb=new SpannableStringBuilder();
					sb.append(getString(R.string.comment_my_record_));
					sb.append(Html.fromHtml(content, imgParser1, null));
					holder.content.setText(sb);
				}
				if(!StringUtils.isEmpty(msgObj.getRecoredName())){
					String origin = CrmConstants.parseSrc(msgObj.getRecoredName());
					final ViewHolder holderRef = holder;
					URLImageParser imgParser2 = new URLImageParser(
							MsgCommentListFrag.this.getBaseActivity(), new AsyncTaskPostExe<BitmapDrawable>() {
								@Override
								protected void onPostExecute(BitmapDrawable t) {
									holderRef.origin.invalidate();
								}
							});
					holder.origin.setText(Html.fromHtml(origin, imgParser2, null));
				}
			}else if(msgObj.getType().intValue()==3){
				UserInfo tuser = CrmModel.getInstance().getContact(
						msgObj.getToUid());
				if(!StringUtils.isEmpty(msgObj.getAttName())){
					String content=CrmConstants.parseSrc(msgObj.getAttName());
					final ViewHolder holderRef = holder;
					URLImageParser imgParser1 = new URLImageParser(
							MsgCommentListFrag.this.getBaseActivity(), new AsyncTaskPostExe<BitmapDrawable>() {
								@Override
								protected void onPostExecute(BitmapDrawable t) {
									holderRef.content.invalidate();
								}
							});
					
					// Stays empty when the target contact is not cached, so the reply prefix is
					// formatted with an empty name.
					String toName="";
					if(tuser!=null){
						toName=tuser.getName();
					}
					SpannableStringBuilder sb=new SpannableStringBuilder();
					sb.append(getString(R.string.reply_,toName));
					sb.append(Html.fromHtml(content, imgParser1, null));
					holder.content.setText(sb);
					
				}
				if(!StringUtils.isEmpty(msgObj.getRecordAttName())){
					String origin = CrmConstants.parseSrc(msgObj.getRecordAttName());
					final ViewHolder holderRef = holder;
					URLImageParser imgParser2 = new URLImageParser(
							MsgCommentListFrag.this.getBaseActivity(), new AsyncTaskPostExe<BitmapDrawable>() {
								@Override
								protected void onPostExecute(BitmapDrawable t) {
									holderRef.origin.invalidate();
								}
							});
					holder.origin.setText(Html.fromHtml(origin, imgParser2, null));
				}
			}
			return convertView;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Date d = new Date(System.currentTimeMillis());
		String label = CrmConstants.formatDate(d);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting count makes the response replace the list. If a request is already running,
		// only the refresh indicator is stopped.
		if (!pagerLoading) {
			count = 0;
			pagerLoading = true;
			uuid = UUID.randomUUID().toString();
			MsgModel.getInstance().listMessageByType(uuid, 0, pageSize, typeList,fragment);
		} else {
			mPullRefreshListView.onRefreshComplete();
		}

	}

	@Override
	public void onLastItemVisible() {
		// Reaching the end during a load only stops the indicator.
		if (pagerLoading) {
			mPullRefreshListView.onRefreshComplete();
		} else if (count > size) {
			Toast.makeText(this.getBaseActivity(),
					this.getString(R.string.loadingmore), Toast.LENGTH_SHORT)
					.show();
			pagerLoading = true;
			uuid = UUID.randomUUID().toString();
			MsgModel.getInstance().listMessageByType(uuid, size, pageSize, typeList,fragment);
		}

	}

}
