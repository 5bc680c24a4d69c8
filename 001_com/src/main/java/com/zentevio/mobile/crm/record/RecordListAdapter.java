/*
 * Binds CRM records from a LinearList to list rows as a BaseAdapter. getView inflates a row or
 * reuses a recycled one, keeps its views in a RecordListViewHolder and fills them from the record.
 * It also reads lookup maps for related names, attachments, case boxes and comment counts. getView
 * reads those maps without null checks, so they must be filled before rows are drawn. The hosting
 * activity doubles as an IRecordProvider whose show* answers decide which optional parts appear.
 * Click handlers on editable rows call openRecord, which packs the record and its related data
 * into an Intent for RecordActivity.
 */
package com.zentevio.mobile.crm.record;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.CrmModel;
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
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RecordListAdapter extends BaseAdapter {
	private LinearList<Record> mRecordList;
	private BaseFragment mFrag;
	private BaseActivity mBaseActivity;
	private IRecordProvider mIrecordProvider;
	/**
	 * Attachment lists keyed by the record's getRandom value, not by its id as the other record
	 * maps are.
	 */
	protected Map<Long,List<RecordAttachment>> mAttachmentResultMap;
	/**
	 * Case boxes per record id; a missing key means the record has none, which getView shows as
	 * its own label.
	 */
	protected Map<Long,List<CaseBox>> mRecordIdCaseBoxMap;
	/**
	 * Client id to display name; getView and the click handlers show a client only when its id is
	 * a key here.
	 */
	protected Map<Long,String> mPersonNameMap;
	protected Map<Long,String> mOppNameMap;
	protected Map<Long,String> mDealNameMap;
	protected Map<Long,Integer> mCommentCountMap;
	/**
	 * Container id handed to every IRecordProvider show* query, so the activity can answer per
	 * list.
	 */
	private int mId=R.id.taskListFragHolder;
	
	public RecordListAdapter(LinearList<Record> linearList, BaseFragment frag) {
		mRecordList = linearList;
		mFrag = frag;
		// The cached activity is cast both to BaseActivity and to IRecordProvider, so a host that
		// does not implement both throws ClassCastException when the adapter is built.
		mBaseActivity=(BaseActivity) frag.getGActivityCached();
		mIrecordProvider= (IRecordProvider) mBaseActivity;
	}

	@Override
	public int getCount() {
		return mRecordList.getCount();
	}

	@Override
	public long getItemId(int position) {
		// Row ids come straight from record ids, so two equal ids in the list give equal item ids.
		return mRecordList.get(position).getId();
	}

	@Override
	public Object getItem(int position) {
		return mRecordList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Record record = mRecordList.get(position);
		if (convertView == null) {
			// A new row gets a holder under the default tag. The record goes under the
			// R.integer.OBJECT key on every bind, so recycled rows carry the record they show now.
			convertView = (ViewGroup) LayoutInflater.from(mBaseActivity).inflate(R.layout.l_crmm_record_item, null);
			RecordListViewHolder holder = new RecordListViewHolder(convertView);
			convertView.setTag(holder);
		}
		final View viewWrap = convertView;
		viewWrap.setTag(R.integer.OBJECT, record);
		final RecordListViewHolder holder = (RecordListViewHolder) viewWrap.getTag();
		// Hidden first so a recycled row never keeps the previous record's relation. The three
		// checks below then fill it in priority order: client, then opportunity, then deal. The
		// first that has a known name wins.
		holder.relate.setVisibility(View.GONE);
		if (mIrecordProvider.showClient(R.id.taskListFragHolder) && record.getClientId()!=null && record.getClientId()!=0 && mPersonNameMap.containsKey(record.getClientId())) {
			holder.relate.setText(mFrag.getString(R.string.contact) + mFrag.getString(R.string.COLON) + mPersonNameMap.get(record.getClientId()));
			holder.relate.setVisibility(View.VISIBLE);
		}
		if(mIrecordProvider.showOpp(mId)&& holder.relate.getVisibility()==View.GONE){
			if(record.getOpportunityId()!=null){
				String oppName=mOppNameMap.get(record.getOpportunityId());
				if(oppName!=null){
					holder.relate.setText(mFrag.getString(R.string.OPPORTUNITY) + mFrag.getString(R.string.COLON) + oppName);
					holder.relate.setVisibility(View.VISIBLE);
				}
			}
		}
		if(mIrecordProvider.showDeal(mId)&& holder.relate.getVisibility()==View.GONE){
			if(record.getDealId()!=null){
				String dealName=mDealNameMap.get(record.getDealId());
				if(dealName!=null){
					holder.relate.setText(mFrag.getString(R.string.deal) + mFrag.getString(R.string.COLON) + dealName);
					holder.relate.setVisibility(View.VISIBLE);
				}
			}
		}
		//relate info
		if(mIrecordProvider.showFrom(mId)){
			if(record.getDealId()!=null&& record.getDealId()!=0){
				final Deal deal=new Deal();
				deal.setId(record.getDealId());
				deal.setName(mDealNameMap.get(record.getDealId()));
				holder.fromWrap.setVisibility(View.VISIBLE);
				holder.fromType.setText("合同：");
				holder.fromValue.setText(deal.getName());
				holder.fromValue.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DealModel.getInstance().checkAndGoDetail(deal,mBaseActivity);
					}
				});
			} else if(record.getOpportunityId()!=null && record.getOpportunityId()!=0){
				final Opportunity opp=new Opportunity();
				opp.setId(record.getOpportunityId());
				opp.setName(mOppNameMap.get(record.getOpportunityId()));
				holder.fromWrap.setVisibility(View.VISIBLE);
				holder.fromType.setText("商机：");
				holder.fromValue.setText(opp.getName());
				holder.fromValue.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						OppModel.getInstance().checkAndGoDetail(opp,mBaseActivity);
					}
				});
			} else if(record.getClientId()!=null&& record.getClientId()!=0 && mPersonNameMap.containsKey(record.getClientId())){
				final Client client=new Client();
				client.setId(record.getClientId());
				client.setName(mPersonNameMap.get(record.getClientId()));
				holder.fromWrap.setVisibility(View.VISIBLE);
				holder.fromType.setText("联系人：");
				holder.fromValue.setText(client.getName());
				holder.fromValue.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ContactModel.getInstance().checkAndGoDetail(client,mBaseActivity);
					}
				});
			} else {
				holder.fromWrap.setVisibility(View.GONE);
			}
		}

		// Creator block: shows the avatar and name, or the "me" string when the creator is the
		// current user. For an unknown creator the avatar becomes INVISIBLE rather than GONE, so
		// the layout keeps its space, and the old click handler is cleared.
		CrmModel crmModel = CrmModel.getInstance();
		final UserInfo cuser = crmModel.getContact(record.getCreateUid());
		if (cuser != null) {
			holder.manImg.setVisibility(View.VISIBLE);
			ThumbnailUtil.getInstance().loadImageByUrl(cuser.getAvatarSmall(), holder.manImg);
			holder.manImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mBaseActivity.openContact(cuser);
				}
			});
			if (record.getCreateUid().equals(crmModel.getUid())) {
				holder.creator.setText(mFrag.getString(R.string.ME));
			} else {
				holder.creator.setText(cuser.getName());
			}
		} else {
			holder.manImg.setVisibility(View.INVISIBLE);
			holder.manImg.setOnClickListener(null);
			holder.creator.setText("");
		}

		// Record type 1 shows the assignment fields; any other type hides them as INVISIBLE so row
		// height stays stable.
		if (record.getType().equals((byte) 1)) {
			holder.assignfor.setVisibility(View.VISIBLE);
			holder.assigner.setVisibility(View.VISIBLE);
			holder.settings.setVisibility(View.VISIBLE);
			final UserInfo auser = crmModel.getContact(record.getAssignerUid());
			if (crmModel.getUid().equals(record.getAssignerUid())) {
				holder.assigner.setText(mFrag.getString(R.string.ME));
			} else {
				holder.assigner.setText(auser != null ? auser.getName() : "");
			}
			holder.assigner.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mBaseActivity.openContact(auser);
				}
			});
		} else {
			holder.assignfor.setVisibility(View.INVISIBLE);
			holder.assigner.setVisibility(View.INVISIBLE);
			holder.settings.setVisibility(View.INVISIBLE);
		}

		holder.time.setText(CrmConstants.formatDate(record.getCreateDate()));

		if (!StringUtils.isEmpty(record.getContent()) ) {
			String authedHtml = CrmConstants.parseSrc(record.getContent());
			// Images in the HTML load asynchronously; the callback invalidates the TextView so a
			// picture that arrives after setText gets drawn.
			final URLImageParser urlImageParser=new URLImageParser(mBaseActivity,new AsyncTaskPostExe<BitmapDrawable>(){
				@Override
				protected void onPostExecute(BitmapDrawable t) {
					holder.content.invalidate();
				}
				
			});
			holder.content.setText(Html.fromHtml(authedHtml,urlImageParser , null));
		} else {
			holder.content.setText("");
		}

		if (StringUtils.isNotEmpty(record.getRecordAddress())) {
			holder.loc.setText(record.getRecordAddress());
			holder.loc.setVisibility(View.VISIBLE);
			holder.locIco.setVisibility(View.VISIBLE);
		} else {
			holder.loc.setVisibility(View.GONE);
			holder.locIco.setVisibility(View.GONE);
		}

		// Type 0 counts as a picture and type 1 as another attachment; other types are counted in
		// neither. For example, types [0, 0, 1] give 2 pictures and 1 attachment.
		int picNumI = 0;
		int attNumI = 0;
		List<RecordAttachment> attachments = mAttachmentResultMap.get(record.getRandom());
		if (attachments != null) {
			for (RecordAttachment attachment : attachments) {
				if (attachment.getType().equals(0)) {
					picNumI++;
				} else if (attachment.getType().equals(1)) {
					attNumI++;
				}
			}
		}
		holder.picNum.setText(String.valueOf(picNumI));
		holder.attNum.setText(String.valueOf(attNumI));
		if (attachments != null && attachments.size() != 0) {
			if (picNumI > 0) {
				holder.picImgWrap.setVisibility(View.VISIBLE);
			} else {
				holder.picImgWrap.setVisibility(View.GONE);
			}
			if (attNumI > 0) {
				holder.attImgWrap.setVisibility(View.VISIBLE);
			} else {
				holder.attImgWrap.setVisibility(View.GONE);
			}
		} else {
			holder.picImgWrap.setVisibility(View.GONE);
			holder.attImgWrap.setVisibility(View.GONE);
		}

		// Status 0 is an open task with a countdown, 1 is done and 2 is timed out. Any other
		// status leaves the deadline views as they were.
		if (record.getTaskStatus() != null && mIrecordProvider.showExpire(mId)) {
			if (record.getTaskStatus().equals(Byte.valueOf("0"))) {
				holder.deadlineWrap.setVisibility(View.GONE);
				holder.deadline.setText("");
				if (record.getDeadlineDate() != null) {
					Calendar now = Calendar.getInstance(Locale.CHINA);
					Calendar deadline = Calendar.getInstance(Locale.CHINA);
					deadline.setTime(record.getDeadlineDate());
					// The countdown shows only while the deadline is still ahead. The remaining
					// time is truncated by integer division and then raised by one. For example,
					// 30 hours left with a day unit gives 30/24 = 1, shown as 2. 10 minutes left
					// with an hour unit gives 0, shown as 1.
					if (now.before(deadline)) {
						holder.deadlineWrap.setVisibility(View.VISIBLE);
						if (mFrag.getString(R.string.day).equals(record.getRemindUnit())) {
							int lefttime = (int) ((deadline.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60 * 60 * 24));
							holder.deadline.setText(mFrag.getString(R.string.task_lefttime_deadline)
									+ (lefttime + 1) + mFrag.getString(R.string.DAY));
						} else if (mFrag.getString(R.string.hour).equals(record.getRemindUnit())) {
							int lefttime = (int) ((deadline.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60 * 60));
							holder.deadline.setText(mFrag.getString(R.string.task_lefttime_deadline)
									+ (lefttime + 1) + mFrag.getString(R.string.HOUR));
						} else if (mFrag.getString(R.string.minute).equals(record.getRemindUnit())) {
							int lefttime = (int) ((deadline.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60));
							holder.deadline.setText(mFrag.getString(R.string.task_lefttime_deadline)
									+ (lefttime + 1) + mFrag.getString(R.string.minute));
						}
					}
				}
			} else if (record.getTaskStatus().equals(Byte.valueOf("1"))) {
				holder.deadline.setText(mFrag.getString(R.string.done));
				holder.deadlineWrap.setVisibility(View.VISIBLE);
			} else if (record.getTaskStatus().equals(Byte.valueOf("2"))) {
				holder.deadline.setText(mFrag.getString(R.string.timeout));
				holder.deadlineWrap.setVisibility(View.VISIBLE);
			}
		} else {
			holder.deadlineWrap.setVisibility(View.GONE);
		}
		final List<CaseBox> boxes=mRecordIdCaseBoxMap.get(record.getId());
		if(boxes!=null){
			// One box shows its name; several show a count, for example 3 boxes give the label
			// followed by "(3)".
			if(boxes.size()==1){
				holder.conclusion.setText(mFrag.getString(R.string.case_box_) + boxes.get(0).getName());
			}else if(boxes.size()>0){
				holder.conclusion.setText(mFrag.getString(R.string.case_box) + "(" + boxes.size() + ")");
			}
		} else{
			holder.conclusion.setText(mFrag.getString(R.string.case_box_) + " (" + mFrag.getString(R.string.no) + ")");
		}
		Integer count=mCommentCountMap.get(record.getId());
		if(count!=null){
			holder.comment.setText(String.valueOf(count));
		} else {
			holder.comment.setText("");
		}
		// Only editable records (canEdit 1) show the counters and case box and get click handlers.
		// Each handler reads the record from the row tag at click time, and the captured
		// attachments and boxes are re-captured on every bind.
		if (record.getCanEdit().equals((byte)1)) {
			holder.picImg.setVisibility(View.VISIBLE);
			holder.picNum.setVisibility(View.VISIBLE);
			holder.attImg.setVisibility(View.VISIBLE);
			holder.attNum.setVisibility(View.VISIBLE);
			holder.conclusion.setVisibility(View.VISIBLE);
			viewWrap.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (viewWrap.getTag(R.integer.OBJECT) instanceof Record) {
						Record frecord = (Record) viewWrap.getTag(R.integer.OBJECT);
						openRecord(frecord,attachments,boxes,"content");
					}

				}
			});
			holder.conclusion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (viewWrap.getTag(R.integer.OBJECT) instanceof Record) {
						Record frecord = (Record) viewWrap.getTag(R.integer.OBJECT);
						openRecord(frecord,attachments,boxes,"casebox");
					}

				}
			});
			holder.comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (viewWrap.getTag(R.integer.OBJECT) instanceof Record) {
						Record frecord = (Record) viewWrap.getTag(R.integer.OBJECT);
						openRecord(frecord,attachments,boxes,"comment");
					}

				}
			});
		} else {
			// Non-editable rows clear every handler so a recycled row cannot open the record it
			// showed before. The wraps become INVISIBLE, overriding the GONE set by the attachment
			// block.
			holder.picImg.setVisibility(View.GONE);
			holder.picNum.setVisibility(View.GONE);
			holder.picImgWrap.setVisibility(View.INVISIBLE);
			holder.attImg.setVisibility(View.GONE);
			holder.attNum.setVisibility(View.GONE);
			holder.attImgWrap.setVisibility(View.INVISIBLE);
			holder.conclusion.setVisibility(View.GONE);
			viewWrap.setOnClickListener(null);
			viewWrap.setClickable(false);
			holder.conclusion.setOnClickListener(null);
			holder.comment.setOnClickListener(null);
		}
		return viewWrap;
	}

	/**
	 * Builds the Intent extras that RecordActivity receives. anchorComponent is "content",
	 * "casebox" or "comment", matching the part of the row that was tapped.
	 */
	private void openRecord(Record frecord,List<RecordAttachment> attachments,List<CaseBox> boxes,String anchorComponent){
		Intent data = new Intent();
		data.putExtra("record", frecord);
		// The casts succeed for null or for list instances that implement Serializable; any other
		// list type throws ClassCastException here.
		data.putExtra("attachments", (Serializable) attachments);
		data.putExtra("caseboxes", (Serializable) boxes);
		if(frecord.getClientId()!=null){
			// The client is looked up in ClientModel. The opportunity and deal below are rebuilt
			// from the id and the cached name only.
			data.putExtra("client", ClientModel.getInstance().get(frecord.getClientId()));
		}
		if(frecord.getOpportunityId()!=null){
			Opportunity opp=new Opportunity();
			opp.setId(frecord.getOpportunityId());
			opp.setName(mOppNameMap.get(frecord.getOpportunityId()));
			data.putExtra("opportunity", opp);
		}
		if(frecord.getDealId()!=null){
			Deal deal=new Deal();
			deal.setId(frecord.getDealId());
			deal.setName(mDealNameMap.get(frecord.getDealId()));
			data.putExtra("deal", deal);
		}
		data.putExtra("anchorComponent", anchorComponent);
		IGcontext.ProcParam p = new IGcontext.ProcParam(RecordActivity.class.getName(), data, null, null);
		// The request code is the RECORD menu ordinal, so the result of RecordActivity can be told
		// apart from other menu targets. The fragment dispatches the request.
		p.requestCode = MenuType.RECORD.ordinal();
		mFrag.gapiSendMsgToProc(p);
	}
}
