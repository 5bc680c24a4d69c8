/*
 * Shows one record opened from another screen. doOnCreate takes the record, its attachments, case
 * boxes and any client, opportunity or deal from intent extras, sets up the header buttons, then
 * asks RecordModel to reload that record by id. onFetch swaps in the reloaded record and lists and
 * calls RecordFrag.init, while the getters here hand the current values out. The header edit
 * button, shown only when canEdit is 1 and the current user created the record, opens
 * RecordModActivity with the current data.
 */
package com.zentevio.mobile.crm.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zentevio.mobile.crm.BackRouter;
import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.domain.RecordAttachment;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecordActivity extends BaseActivity implements IRecord, IRecordProperties, View.OnClickListener, OnFetchListener {

	private BackRouter mBackRouter;
	private Button mHeaderRightBtn;
	private ImageButton mHeaderLeftBtn;
	private RecordFrag mRecordFrag;
	private Record mRecord;
	private List<RecordAttachment> mAttachments;
	private List<CaseBox> mCaseboxes;
	private Client mClient = null;
	private Opportunity mOpp = null;
	private Deal mDeal = null;
	/**
	 * Built in doOnCreate; getTypeId reads mRecord at call time, so the pager targets whichever
	 * record is currently held, including one swapped in by onFetch.
	 */
	public IRecordPager mLoadPager;
	/**
	 * Replaced in doOnCreate by the intent extra; getStringExtra gives null when the extra is
	 * absent, so the empty default does not survive.
	 */
	public String mAnchorComponent=""; 	

	/** Pager that reloads only the currently shown record by its id. */
	class LoadRecordPager implements IRecordPager {

		@Override
		public String getUrl() {
			return "mobile/listRecordByIdsForMobileAction.json";
		}

		@Override
		public String getType() {
			return "ids";
		}

		@Override
		public String getTypeId() {
			return String.valueOf(mRecord.getId());
		}

		@Override
		public Map<String, Object> getParamMap() {
			return RecordPagerUtil.getParamMap(this);
		}

		@Override
		public int getStep() {
			// Page size 20 at offset 0, ample for a request naming a single id.
			return 20;
		}

		@Override
		public int getOffset() {
			return 0;
		}

	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		Log.i("消息中心", "RecordActivity.java");
		mBackRouter = new BackRouter(this);
		// The record extra is required: later lines call its getters without a null check.
		mRecord = (Record) getIntent().getSerializableExtra("record");
		mAttachments = (List<RecordAttachment>) getIntent().getSerializableExtra("attachments");
		mCaseboxes = (List<CaseBox>) getIntent().getSerializableExtra("caseboxes");
		// Optional extras: each field stays null when its extra is missing, and getClient,
		// getOpportunity and getDeal then return null.
		if (getIntent().getSerializableExtra("client") != null) {
			mClient = (Client) getIntent().getSerializableExtra("client");
		}
		if (getIntent().getSerializableExtra("opportunity") != null) {
			mOpp = (Opportunity) getIntent().getSerializableExtra("opportunity");
		}
		if (getIntent().getSerializableExtra("deal") != null) {
			mDeal = (Deal) getIntent().getSerializableExtra("deal");
		}
		mAnchorComponent = getIntent().getStringExtra("anchorComponent");
		setContentView(R.layout.l_crmm_record);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment comes from the layout inflated above, so setContentView must run first;
		// commitAllowingStateLoss does not throw if state was already saved.
		mRecordFrag = (RecordFrag) getSupportFragmentManager().findFragmentById(R.id.recordFrag);
		ft.show(mRecordFrag);
		ft.commitAllowingStateLoss();
		mHeaderRightBtn = (Button) findViewById(R.id.headerRightBtn);
		mHeaderRightBtn.setOnClickListener(this);
		mHeaderLeftBtn = (ImageButton) findViewById(R.id.headerLeftBtn);
		mHeaderLeftBtn.setOnClickListener(this);

		// Only the creator of an editable record may edit it
		if (mRecord.getCanEdit() != null && mRecord.getCanEdit().equals(new Byte("1")) && mRecord.getCreateUid() != null
				&& mRecord.getCreateUid().equals(CrmModel.getInstance().getUid())) {
			mHeaderRightBtn.setVisibility(View.VISIBLE);
		} else {
			mHeaderRightBtn.setVisibility(View.INVISIBLE);
		}
		
		mLoadPager = new LoadRecordPager();

		// Starts the reload; this activity is passed as the listener, so the reply is handled in
		// onFetch.
		RecordModel.getInstance().listRecordForMobile(mLoadPager, 0, this);
	}

	@Override
	public void onFetch(int crmpostid, Object result) {
		PostType posttype = PostType.valueOf(crmpostid);
		switch (posttype) {
		case LIST_RECORD:
			ListRecord listRecord = (ListRecord) result;
			boolean found = false;
			for (Record task : listRecord.list) {
				// If the id is not in the reply, the intent's record and lists are kept.
				if (task.getId().equals(mRecord.getId())) {
					mRecord = task;
					found = true;
					break;
				}
			}
			if (found) {
				// Attachments are keyed by the record's getRandom value while case boxes are keyed
				// by its id; a missing key sets the field to null.
				mAttachments = listRecord.attachmentResultMap.get(mRecord.getRandom());
				mCaseboxes = listRecord.recordIdCaseBoxMap.get(mRecord.getId());
				// The screen was built from the intent's record, so it is filled again from the reloaded one.
				mHeaderRightBtn.setVisibility(mRecord.getCanEdit() != null && mRecord.getCanEdit().equals(new Byte("1")) && mRecord.getCreateUid() != null
						&& mRecord.getCreateUid().equals(CrmModel.getInstance().getUid()) ? View.VISIBLE : View.INVISIBLE);
				// Re-initialises the fragment once the reloaded record and lists are in place.
				mRecordFrag.init();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {

	}

	@Override
	public void ohterErr(int errFlag, Exception e) {

	}

	@Override
	public Record getRecord(Record record) {
		return mRecord;
	}

	@Override
	public List<RecordAttachment> getAttachments() {
		return mAttachments;
	}

	@Override
	public List<CaseBox> getCaseBoxes() {
		return mCaseboxes;
	}

	@Override
	public Client getClient() {
		return mClient;
	}

	@Override
	public Opportunity getOpportunity() {
		return mOpp;
	}

	@Override
	public Deal getDeal() {
		return mDeal;
	}

	@Override
	public boolean canBind() {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.headerRightBtn) {
			// Passes the current record and lists to RecordModActivity; the lists are cast to
			// Serializable for putExtra, and bind is set true.
			Intent intent = new Intent();
			intent.putExtra("record", mRecord);
			intent.putExtra("attachments", (Serializable) mAttachments);
			intent.putExtra("caseboxes", (Serializable) mCaseboxes);
			intent.putExtra("bind", true);
			IGcontext.ProcParam param = new IGcontext.ProcParam(RecordModActivity.class.getName(), intent, null, null);
			param.requestCode = MenuType.CONTACT.ordinal();
			gapiSendMsgToProcFall(param);
		} else if(v.getId() == R.id.headerLeftBtn){
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Does not call the superclass, so going back is left entirely to BackRouter.
		mBackRouter.go();
	}

	@Override
	public boolean readytogo() {
		return false;
	}

	@Override
	public List<Long> getCanAtUser() {
		// Collections.EMPTY_LIST is a shared immutable list, so callers cannot add to it.
		return Collections.EMPTY_LIST;
	}

}
