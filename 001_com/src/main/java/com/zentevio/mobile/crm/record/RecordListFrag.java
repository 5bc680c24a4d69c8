/*
 * Shows a pull-to-refresh, paged list of CRM records for whichever host activity supplies the page
 * settings and display flags through IRecordProvider. Pulling, or the record option event for
 * delayed lists, resets all state and asks RecordModel for the page at offset 0. Reaching the last
 * row asks for the next page at the current loaded count. Each page comes back through onFetch,
 * which appends the records and merges the related name, attachment, case box and comment count
 * maps that RecordListAdapter reads when it binds each row. mPagerLoading keeps at most one pull
 * or page request in flight, and mInited keeps the initial load from running twice.
 */
package com.zentevio.mobile.crm.record;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.IRefresh;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.client.ClientModel;
import com.zentevio.mobile.crm.contact.ContactModel;
import com.zentevio.mobile.crm.deal.DealModel;
import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.domain.RecordAttachment;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.crm.list.LinearList;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.opp.OppModel;
import com.zentevio.mobile.library.component.URLImageParser;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.IGcontext;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Acts as its own fetch callback and pull/scroll listener, so every request result and list
 * gesture comes back to this one instance.
 */
public class RecordListFrag extends BaseFragment implements OnFetchListener,View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnPullEventListener<ListView>, IRefresh {
	protected RecordListFrag _this; 
	protected ViewGroup layout;
	protected boolean mInited = false;
	/**
	 * True while a pull or page request is outstanding; set before each request and cleared in
	 * onFetch and both error callbacks.
	 */
	protected boolean mPagerLoading = false;
	/**
	 * Total record count reported by the first page after a reset; zero also marks that the next
	 * arriving page is a first page.
	 */
	protected int mCount = 0;
	/**
	 * Number of records loaded so far; compared with mCount to decide whether another page exists.
	 */
	protected int mSize = 0;
	/**
	 * Given a fresh random value before each pull or page request.
	 */
	protected String uuid = "";
	protected PullToRefreshListView mPullRefreshListView;
	protected BaseAdapter mAdapter;
	protected ListView mListView;
	protected IRecordProvider mIrecordProvider;
	protected IRecordPager mIrecordPager;
	/**
	 * Client, opportunity and deal names keyed by the ids held on records, merged in from every
	 * page.
	 */
	protected Map<Long, String> mPersonNameMap= new HashMap<Long, String>();
	protected Map<Long, String> mOppNameMap= new HashMap<Long, String>();
	protected Map<Long, String> mDealNameMap= new HashMap<Long, String>();
	/**
	 * Keyed by each record's random value, not its id, as getView looks it up.
	 */
	protected Map<Long,List<RecordAttachment>> mAttachmentResultMap= new HashMap<Long,List<RecordAttachment>>();
	protected Map<Long,List<CaseBox>> mRecordIdCaseBoxMap= new HashMap<Long,List<CaseBox>>();
	protected Map<Long, Integer> mCommentCountMap = new HashMap<Long, Integer>();
	protected LinearList<Record> mLlist;
	protected Date mLastRefreshTime;
	protected ViewGroup mNoResultView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this._this = this;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_pulltorefresh_list,
				null);
		
		// The host activity must implement IRecordProvider or this cast throws; the pager and all
		// show flags come from it, keyed by this fragment's id.
		mIrecordProvider = (IRecordProvider)getBaseActivity();
		mIrecordPager = mIrecordProvider.getRecordPager(getId());
		mPullRefreshListView =(PullToRefreshListView)layout.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		mPullRefreshListView.setOnRefreshListener(this._this);
		mPullRefreshListView.setOnPullEventListener(this._this);
		mPullRefreshListView.setOnLastItemVisibleListener(this._this);
		mListView = mPullRefreshListView.getRefreshableView();
		mLlist = new LinearList<Record>();
		mAdapter = new RecordListAdapter();
		mListView.setAdapter(mAdapter);
		mNoResultView = (ViewGroup)layout.findViewById(R.id.noresult);
		// Runs only after the adapter and views exist, because a non-delayed list starts fetching
		// at once and onFetch touches them.
		init();
		return layout;
	}

	/**
	 * Loads the first page now, or for a delayed list registers a global listener that loads it on
	 * the first record option event; mInited makes either path run once.
	 */
	public void init(){
		mLastRefreshTime = new Date(System.currentTimeMillis());
		reset();
		if(!mIrecordProvider.isDelay(getId())){
			mInited = true;
			int start = 0;
			RecordModel.getInstance().listRecordForMobile(mIrecordPager, start, _this);
		}else{
			// Delayed lists load on the first record option event
			getBaseActivity().gapiAddGlobalEvtListener(CrmConstants.ET_OPTION_RECORD,new IGcontext.GlobalEvtListener() {
				@Override
				public void exe(String eventId, JSONObject messageBody) {
					if (CrmConstants.ET_OPTION_RECORD.equals(eventId)) {
						// Checks the delay flag again, since the provider may have changed it
						// after registration, and mInited stops repeated events from reloading.
						if(mIrecordProvider.isDelay(getId()) && !mInited){
							mInited = true;
							int start = 0;
							RecordModel.getInstance().listRecordForMobile(mIrecordPager, start, _this);	
						}
					}
				}
			});
		}
	}

	/**
	 * Empties the loaded records and every related map so a reload starts from nothing.
	 */
	public void reset(){
		mCount = 0;
		mSize = 0;
		mLlist.clear();
		mPersonNameMap.clear();
		mOppNameMap.clear();
		mDealNameMap.clear();
		mAttachmentResultMap.clear();
		mRecordIdCaseBoxMap.clear();
		mCommentCountMap.clear();
		mLlist.clear();
	}
	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LIST_RECORD) {
			mPagerLoading = false;
			ListRecord data = (ListRecord) obj;
			if(data.list.size()>0){
				// A zero mCount means this is the first page after a reset, so any leftovers are
				// cleared and the total from the server is kept for paging.
				if(mCount == 0){
					reset();
					mCount = data.count;
				}
				mLlist.add(data.list);
				mSize= mLlist.getCount();
				// Related maps may be absent from a page; present ones are merged, so names from
				// earlier pages stay available.
				if(data.personNameMap!=null)mPersonNameMap.putAll(data.personNameMap);
				if(data.opportunityNameMap!=null)mOppNameMap.putAll(data.opportunityNameMap);
				if(data.dealNameMap!=null)mDealNameMap.putAll(data.dealNameMap);
				if(data.recordIdCaseBoxMap!=null)mRecordIdCaseBoxMap.putAll(data.recordIdCaseBoxMap);
				if(data.commentCountMap!=null)mCommentCountMap.putAll(data.commentCountMap);
				if(data.attachmentResultMap!=null)mAttachmentResultMap.putAll(data.attachmentResultMap);
				mAdapter.notifyDataSetChanged();
			}
			// Always stops the refresh spinner, whether or not the page held records.
			mPullRefreshListView.onRefreshComplete();
			if(mLlist.getCount() > 0){
				mNoResultView.setVisibility(View.INVISIBLE);
			}else if(mCount == 0){
				reset();
				mAdapter.notifyDataSetChanged();
				mNoResultView.setVisibility(View.VISIBLE);
			}
			
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		mPagerLoading = false;
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		mPagerLoading = false;
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		
	}


	@Override
	public void refresh() {
		if(mInited){
			this.mLastRefreshTime = new Date(System.currentTimeMillis());
			reset();
			RecordModel.getInstance().listRecordForMobile(mIrecordPager, 0, this._this);
		}
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The timestamp is taken before the in-flight check, so the last-updated label moves even
		// for a dismissed pull.
		this.mLastRefreshTime = new Date(System.currentTimeMillis());
		// While a page is in flight, a new pull is dismissed rather than sending a second request.
		// mPagerLoading is cleared when the page arrives or the request fails.
		if(mPagerLoading){
			mPullRefreshListView.onRefreshComplete();
		}else{
			uuid = (UUID.randomUUID()).toString();
			mPagerLoading = true;
			refresh();
		}
	}

	@Override
	public void onLastItemVisible() {
		if(mPagerLoading){
			mPullRefreshListView.onRefreshComplete();
		}else{
			if(mCount > mSize){
				Toast.makeText(getBaseActivity(), getString(R.string.loadingmore), Toast.LENGTH_SHORT).show();
				mPagerLoading = true;
				uuid = (UUID.randomUUID()).toString();
				int start = mLlist.getCount();
				RecordModel.getInstance().listRecordForMobile(mIrecordPager, start, this._this);	
			}
		}
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
			PullToRefreshBase.Mode direction) {
		// Only while the user is pulling is the last-updated label refreshed to the time of the
		// latest refresh.
		if (state == PullToRefreshBase.State.PULL_TO_REFRESH){
			String label = CrmConstants.formatDate(this.mLastRefreshTime);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		}
	}
	/**
	 * Binds records from mLlist to recycled row views, reading the related maps for names,
	 * attachments, case boxes and comment counts.
	 */
	class RecordListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLlist.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mLlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mLlist.get(position).getId();
		}
		
	    @Override
		public View getView(int position, View view, ViewGroup parent) {
	    	final Record frecord = mLlist.get(position);
	    	if(view==null){
	    		view = (ViewGroup)LayoutInflater.from(getBaseActivity()).inflate(R.layout.l_crmm_record_item, null);
	    		// A holder is built only for a freshly inflated row; recycled rows reuse the one
	    		// stored as the plain tag.
	    		RecordListViewHolder holder = new RecordListViewHolder(view);
	    		view.setTag(holder);
	    	}
	    	// Stores the record under a separate key on every bind, so click handlers read the
	    	// row's current record at click time.
	    	view.setTag(R.integer.OBJECT, frecord);
			RecordListViewHolder holder = (RecordListViewHolder) view.getTag();
			// Shows one related line by priority: client name first, then opportunity, then deal.
			// Each later check runs only while the line is still hidden.
			holder.relate.setVisibility(View.GONE);
			if(mIrecordProvider.showClient(getId()) && frecord.getClientId()!=null && frecord.getClientId()!=0l && mPersonNameMap.containsKey(frecord.getClientId())){
				holder.relate.setText(getString(R.string.contact)+getString(R.string.COLON)+mPersonNameMap.get(frecord.getClientId()));
				holder.relate.setVisibility(View.VISIBLE);
			}
			if(mIrecordProvider.showOpp(getId()) && holder.relate.getVisibility()==View.GONE && frecord.getOpportunityId()!=null ){
				String oppname = mOppNameMap.get(frecord.getOpportunityId());
				if(oppname!=null){
					holder.relate.setText(getString(R.string.OPPORTUNITY)+getString(R.string.COLON)+oppname);
					holder.relate.setVisibility(View.VISIBLE);
				}
			}
			if(mIrecordProvider.showDeal(getId()) && holder.relate.getVisibility()==View.GONE && frecord.getDealId()!=null ){
				String dealname = mDealNameMap.get(frecord.getDealId());
				if(dealname!=null){
					holder.relate.setText(getString(R.string.deal)+getString(R.string.COLON)+dealname);
					holder.relate.setVisibility(View.VISIBLE);
				}
			}
			// The from line links to the record's deal, else its opportunity, else its client, and
			// tapping it opens that entity's detail. A zero id counts as absent.
			if(mIrecordProvider.showFrom(getId())){
				if(frecord.getDealId()!=null && frecord.getDealId()!=0l){
					final Deal deal = new Deal();
					deal.setId(frecord.getDealId());
					deal.setName(mDealNameMap.get(frecord.getDealId()));
					holder.fromWrap.setVisibility(View.VISIBLE);
					holder.fromType.setText("合同：");
					holder.fromValue.setText(deal.getName());
					holder.fromValue.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							DealModel.getInstance().checkAndGoDetail(deal, getBaseActivity());
						}
					});
				}else if(frecord.getOpportunityId()!=null && frecord.getOpportunityId()!=0l){
					final Opportunity opp = new Opportunity();
					opp.setId(frecord.getOpportunityId());
					opp.setName(mOppNameMap.get(frecord.getOpportunityId()));
					holder.fromWrap.setVisibility(View.VISIBLE);
					holder.fromType.setText("商机：");
					holder.fromValue.setText(opp.getName());
					holder.fromValue.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							OppModel.getInstance().checkAndGoDetail(opp, getBaseActivity());
						}
					});
				}else if(frecord.getClientId()!=null && frecord.getClientId()!=0l &&  mPersonNameMap.containsKey(frecord.getClientId())){
					final Client client = new Client();
					client.setId(frecord.getClientId());
					client.setName(mPersonNameMap.get(frecord.getClientId()));
					holder.fromWrap.setVisibility(View.VISIBLE);
					holder.fromType.setText("联系人：");
					holder.fromValue.setText(client.getName());
					holder.fromValue.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							ContactModel.getInstance().checkAndGoDetail(client, getBaseActivity());
						}
					});
				}else{
					holder.fromWrap.setVisibility(View.GONE);
				}
			}
			// The creator shows as their avatar and name, or as the "me" string when it is the
			// current user. An unknown creator falls back to a placeholder icon with no click
			// action.
			final UserInfo cuser = CrmModel.getInstance().getContact(frecord.getCreateUid());
			if(cuser!=null){
				ThumbnailUtil.getInstance().loadImageByUrl(cuser.getAvatarSmall(), holder.manImg);
				holder.manImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getBaseActivity().openContact(cuser);
					}
				});
				if(frecord.getCreateUid().equals(CrmModel.getInstance().getUid())){
					holder.creator.setText(getString(R.string.ME));
				}else{
					holder.creator.setText(cuser.getName());
				}
			}else{
				holder.manImg.setImageResource(R.drawable.crm_ph_icon);
				holder.manImg.setOnClickListener(null);
				holder.creator.setText("");
			}
			// Records of type 1 show the assignment fields and assigner, who appears as "me" when
			// it is the current user.
			if(frecord.getType().equals((byte)1)){
				holder.assignfor.setVisibility(View.VISIBLE);
				holder.assigner.setVisibility(View.VISIBLE);
				holder.settings.setVisibility(View.VISIBLE);
				final UserInfo auser = CrmModel.getInstance().getContact(frecord.getAssignerUid());
				if(CrmModel.getInstance().getUid().equals(frecord.getAssignerUid())){
					holder.assigner.setText(getString(R.string.ME));
				}else{
					holder.assigner.setText(auser!=null?auser.getName():"");
				}
				holder.assigner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getBaseActivity().openContact(auser);
					}
				});
			}else{
				holder.assignfor.setVisibility(View.INVISIBLE);
				holder.assigner.setVisibility(View.INVISIBLE);
				holder.settings.setVisibility(View.INVISIBLE);
			}
			Date updateDate = frecord.getUpdateDate();
			// Falls back to the creation date when the record has never been updated.
			if(frecord.getUpdateDate()==null)updateDate = frecord.getCreateDate();
			holder.time.setText(CrmConstants.formatDate(updateDate));
			if(!StringUtils.isEmpty(frecord.getContent())){
				// Content is HTML rendered with a URLImageParser, and each image that finishes
				// loading invalidates the text view so it redraws.
				String authedHtml = CrmConstants.parseSrc(frecord.getContent());
				URLImageParser urlImageParser = new URLImageParser(getBaseActivity(),new AsyncTaskPostExe<BitmapDrawable>(){
					@Override
					protected void onPostExecute(BitmapDrawable result) {
						holder.content.invalidate();
					}
		        });
				holder.content.setText(Html.fromHtml(authedHtml, urlImageParser, null));
			}else{
				holder.content.setText("");
			}
			if(StringUtils.isNotEmpty(frecord.getRecordAddress())){
				holder.loc.setText(frecord.getRecordAddress());
				holder.loc.setVisibility(View.VISIBLE);
				holder.locIco.setVisibility(View.VISIBLE);
			}else{
				holder.loc.setVisibility(View.GONE);
				holder.locIco.setVisibility(View.GONE);
			}
			
			int picNumI = 0; 
			int attNumI = 0;
			// Counts picture and file attachments separately. Types other than 0 and 1 are counted
			// in neither.
			final List<RecordAttachment> attachments = mAttachmentResultMap.get(frecord.getRandom());
			if(attachments!= null){
				// Attachment type 0 is a picture, 1 a file
				for(RecordAttachment attachment: attachments){
					if(attachment.getType().equals(0)){
						picNumI = picNumI+1;
					}else if(attachment.getType().equals(1)){
						attNumI = attNumI+1;
					}
				}
			}
			holder.picNum.setText(String.valueOf(picNumI));
			holder.attNum.setText(String.valueOf(attNumI));
			
			// Each attachment group is shown only when its count is above zero.
			if(attachments== null ||  attachments.size()==0){
				holder.picImgWrap.setVisibility(View.GONE);
				holder.attImgWrap.setVisibility(View.GONE);
			}else{
				if(picNumI > 0){
					holder.picImgWrap.setVisibility(View.VISIBLE);
				}else{
					holder.picImgWrap.setVisibility(View.GONE);
				}
				if(attNumI > 0){
					holder.attImgWrap.setVisibility(View.VISIBLE);
				}else{
					holder.attImgWrap.setVisibility(View.GONE);
				}
			}
			
			// Task state is shown only when the record has a task status and the provider enables
			// expiry display for this list.
			if(frecord.getTaskStatus() != null && mIrecordProvider.showExpire(getId())
					 ){
				// Status 0 is an open task. Time left is shown only before the deadline, in the
				// record's remind unit, and a unit matching none of the three sets no text.
				if(frecord.getTaskStatus().equals(Byte.valueOf("0"))){
					holder.deadlineWrap.setVisibility(View.GONE);
					holder.deadline.setText("");
					if(frecord.getDeadlineDate()!=null){
						Calendar now = Calendar.getInstance(Locale.CHINA);
						Calendar deadline = Calendar.getInstance(Locale.CHINA);
						deadline.setTime(frecord.getDeadlineDate());
						if(now.before(deadline)){
							holder.deadlineWrap.setVisibility(View.VISIBLE);
							if(getString(R.string.day).equals(frecord.getRemindUnit())){
								// Integer division rounds down, then 1 is added. For example, a
								// deadline 30 hours away gives 108000000 / 86400000 = 1, plus 1,
								// so 2 days.
								int day = ((int)((deadline.getTimeInMillis()-now.getTimeInMillis())/(3600*1000*24)))+1;
								holder.deadline.setText(getString(R.string.task_lefttime_deadline)+day+getString(R.string.DAY));
								
							}else if(getString(R.string.hour).equals(frecord.getRemindUnit())){
								// Same rounding by hours: a deadline 90 minutes away gives 1 + 1 =
								// 2 hours.
								int day = ((int)((deadline.getTimeInMillis()-now.getTimeInMillis())/(3600*1000)))+1;
								holder.deadline.setText(getString(R.string.task_lefttime_deadline)+day+getString(R.string.HOUR));
								
							}else if(getString(R.string.minute).equals(frecord.getRemindUnit())){
								int day = ((int)((deadline.getTimeInMillis()-now.getTimeInMillis())/(60*1000)))+1;
								holder.deadline.setText(getString(R.string.task_lefttime_deadline)+day+getString(R.string.minute));
								
							}
						}
					}
				}else if(frecord.getTaskStatus().equals(Byte.valueOf("1"))){
					holder.deadline.setText(getString(R.string.done));
					holder.deadlineWrap.setVisibility(View.VISIBLE);
				}else if(frecord.getTaskStatus().equals(Byte.valueOf("2"))){
					holder.deadline.setText(getString(R.string.timeout));
					holder.deadlineWrap.setVisibility(View.VISIBLE);
				}
			}else{
				holder.deadlineWrap.setVisibility(View.GONE);
			}
			
			// One case box shows its name, several show their count, and a missing list shows the
			// "no" text.
			final List<CaseBox> listBoxes =  mRecordIdCaseBoxMap.get(frecord.getId());
			if(listBoxes != null){
				if(listBoxes.size()==1){
					holder.conclusion.setText(getString(R.string.case_box_)+listBoxes.get(0).getName());
				}else if(listBoxes.size()>0){
					holder.conclusion.setText(getString(R.string.case_box)+"("+listBoxes.size()+")");
				}
			}else{
				holder.conclusion.setText(getString(R.string.case_box_)+" ("+getString(R.string.no)+")");
			}
			
			// A missing comment count leaves the comment field blank.
			final Integer commentCount = mCommentCountMap.get(frecord.getId());
			if(commentCount!=null){
				holder.comment.setText(String.valueOf(commentCount));
			}else{
				holder.comment.setText("");
			}
			// Editable records get tap handlers on the row, the case box and the comment field.
			// Each opens the detail screen with a different anchorComponent, and the attachment
			// and case box lists are those captured at this bind.
			if(frecord.getCanEdit().equals((byte)1)){
				holder.picImg.setVisibility(View.VISIBLE);
				holder.picNum.setVisibility(View.VISIBLE);
				holder.attImg.setVisibility(View.VISIBLE);
				holder.attNum.setVisibility(View.VISIBLE);
				holder.conclusion.setVisibility(View.VISIBLE);
				final View viewWrap = view;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(viewWrap.getTag(R.integer.OBJECT) instanceof Record){
							final Record frecord = (Record) viewWrap.getTag(R.integer.OBJECT);
							openRecord(frecord,attachments,listBoxes,"content");
						}
					}
				});
				
				holder.conclusion.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(viewWrap.getTag(R.integer.OBJECT) instanceof Record){
							final Record frecord = (Record) viewWrap.getTag(R.integer.OBJECT);
							openRecord(frecord,attachments,listBoxes,"casebox");
						}
					}
				});
				
				holder.comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(viewWrap.getTag(R.integer.OBJECT) instanceof Record){
							final Record frecord = (Record) viewWrap.getTag(R.integer.OBJECT);
							openRecord(frecord,attachments,listBoxes,"comment");
						}
					}
				});
			}else{
				// For records that cannot be edited, every listener is cleared, because recycled
				// rows may still carry handlers from an editable record.
				view.setOnClickListener(null);
				holder.conclusion.setOnClickListener(null);
				holder.comment.setOnClickListener(null);
				holder.picImg.setVisibility(View.GONE);
				holder.picNum.setVisibility(View.GONE);
				holder.picImgWrap.setVisibility(View.INVISIBLE);
				
				holder.attImg.setVisibility(View.GONE);
				holder.attNum.setVisibility(View.GONE);
				holder.attImgWrap.setVisibility(View.INVISIBLE);
				holder.conclusion.setVisibility(View.GONE);
			}
			return view;
		}
		

	}
	/**
	 * Packs the record, its captured attachments and case boxes, and any linked client,
	 * opportunity and deal into an Intent for RecordActivity. The anchorComponent value tells the
	 * detail screen which section was tapped.
	 */
	private void openRecord(Record frecord, List<RecordAttachment> attachments, List<CaseBox> listBoxes, String anchorComponent) {
		Intent data = new Intent();
		data.putExtra("record", frecord);
		data.putExtra("attachments", (Serializable)attachments);
		data.putExtra("caseboxes", (Serializable)listBoxes);
		if(frecord.getClientId()!=null){
			// The client comes from ClientModel, whereas opportunity and deal are rebuilt from the
			// ids and the names cached on this list.
			data.putExtra("client",ClientModel.getInstance().get(frecord.getClientId()));
		}
		if(frecord.getOpportunityId()!=null){
			Opportunity opp = new Opportunity();
			opp.setId(frecord.getOpportunityId());
			opp.setName(mOppNameMap.get(frecord.getOpportunityId()));
			data.putExtra("opportunity", opp);
		}
		if(frecord.getDealId()!=null){
			Deal deal = new Deal();
			deal.setId(frecord.getDealId());
			deal.setName(mDealNameMap.get(frecord.getDealId()));
			data.putExtra("deal", deal);
		}
		data.putExtra("anchorComponent", anchorComponent);
		IGcontext.ProcParam param = new IGcontext.ProcParam(RecordActivity.class.getName(), data,null, null);
		// The record menu ordinal is used as the request code so results coming back can be
		// matched to this request.
		param.requestCode = MenuType.RECORD.ordinal();
		_this.gapiSendMsgToProc(param);

	}
}
