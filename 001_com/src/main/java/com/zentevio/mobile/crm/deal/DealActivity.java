/*
 * Shows one deal, passed in the "deal" intent extra, under a header and four fragments declared in
 * the layout: records, payback plan, payback records and deal data. The header radio buttons
 * switch which fragment is visible, and the screen starts on records. One global event listener
 * refreshes the matching fragments when an event's dealId equals this deal's id. The activity also
 * answers the interfaces its fragments query: a lazily built record pager, a read-only mode for
 * the deal-data fragment, product listing by deal id, and a right header button that opens
 * RecordModActivity with a new record bound to this deal.
 */
package com.zentevio.mobile.crm.deal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zentevio.mobile.crm.BackRouter;
import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.IModeType;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.fragments.DetailHeaderFrag;
import com.zentevio.mobile.crm.interfaces.IDetail;
import com.zentevio.mobile.crm.interfaces.IProduceLinker;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.produce.ProduceModel;
import com.zentevio.mobile.crm.record.IRecordPager;
import com.zentevio.mobile.crm.record.IRecordProvider;
import com.zentevio.mobile.crm.record.RecordListFrag;
import com.zentevio.mobile.crm.record.RecordModActivity;
import com.zentevio.mobile.crm.record.RecordPagerUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DealActivity extends BaseActivity implements View.OnClickListener,
		OnFetchListener, IDeal, IDetail, IRecordProvider, IModeType,
		IProduceLinker {
	/**
	 * Set once in doOnCreate; the event listener, the pager and most getters dereference it, so
	 * the intent must carry a Deal.
	 */
	private Deal mDeal;

	private IGcontext.GlobalEvtListener refreshlEvtListener;

	private RecordListFrag mRecordListFrag;

	private DealPayFrag payFrag;

	private DealPayPlanFrag planFrag;

	private DealFrag dealFrag;

	// Header's radiobuttons and arrow
	private RadioButton mRecordRadio, mPaybackPlanRadio, mPaybackRecordRadio,
			mDataRadio;

	private ImageView mRecordArrow, mPaybackPlanArrow, mPaybackRecordArrow,
			mDataArrow;

	// BackRouter
	private BackRouter mBackRouter;

	boolean isGranted = false;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		// The back router is created before anything else, so onBackPressed has a target.
		mBackRouter = new BackRouter(this);
		Serializable sdeal = getIntent().getSerializableExtra("deal");
		mDeal = (Deal) sdeal;
		setContentView(R.layout.l_crmm_deal);

		// header's radio
		mRecordRadio = (RadioButton) findViewById(R.id.recordRadio);
		mPaybackPlanRadio = (RadioButton) findViewById(R.id.paybackPlanRadio);
		mPaybackRecordRadio = (RadioButton) findViewById(R.id.paybackRecordRadio);
		mDataRadio = (RadioButton) findViewById(R.id.dataRadio);

		mRecordRadio.setOnClickListener(this);
		mPaybackPlanRadio.setOnClickListener(this);
		mPaybackRecordRadio.setOnClickListener(this);
		mDataRadio.setOnClickListener(this);

		// header's arrow
		mRecordArrow = (ImageView) findViewById(R.id.recordRadioArrow);
		mPaybackPlanArrow = (ImageView) findViewById(R.id.paybackPlanArrow);
		mPaybackRecordArrow = (ImageView) findViewById(R.id.paybackRecordArrow);
		mDataArrow = (ImageView) findViewById(R.id.dataArrow);

		DetailHeaderFrag headerFrag = new DetailHeaderFrag();
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		// These fragments come from the layout, so these lookups only work after setContentView.
		mRecordListFrag = (RecordListFrag) this.getSupportFragmentManager()
				.findFragmentById(R.id.recordListFrag);
		payFrag = (DealPayFrag) this.getSupportFragmentManager()
				.findFragmentById(R.id.payFrag);
		planFrag = (DealPayPlanFrag) this.getSupportFragmentManager()
				.findFragmentById(R.id.planFrag);
		dealFrag = (DealFrag) this.getSupportFragmentManager()
				.findFragmentById(R.id.dealFrag);
		// Initial state: the header fragment and the record list are shown, and the other three
		// are hidden.
		ft.replace(R.id.detailHeaderHolder, headerFrag);
		ft.show(headerFrag);
		ft.show(mRecordListFrag);
		ft.hide(planFrag);
		ft.hide(payFrag);
		ft.hide(dealFrag);
		// Commits even if the activity state was already saved, at the cost of losing this change
		// on restore.
		ft.commitAllowingStateLoss();

		// The same listener handles both events and branches on the event name.
		refreshlEvtListener = new IGcontext.GlobalEvtListener() {

			public void exe(String eventId, JSONObject messageBody) {
				// Event names include the trailing colon and must match the strings registered
				// below exactly.
				if (eventId.equals("ET_DEAL_REFRESH:")) {
					// optLong returns 0 when dealId is absent, so such an event only matches a
					// deal whose id is 0.
					if (messageBody.optLong("dealId") == mDeal.getId()
							.longValue()) {
						// A deal refresh updates the pay, plan and deal-data fragments; the record
						// list is refreshed only by ET_RECORDLIST_REFRESH:.
						payFrag.refresh();
						planFrag.refresh();
						dealFrag.refresh();
					}

				} else if (eventId.equals("ET_RECORDLIST_REFRESH:")) {
					if (messageBody.optLong("dealId") == mDeal.getId()
							.longValue()) {
						mRecordListFrag.refresh();
					}
				}

			}
		};
		gapiAddGlobalEvtListener("ET_DEAL_REFRESH:", refreshlEvtListener);
		gapiAddGlobalEvtListener("ET_RECORDLIST_REFRESH:", refreshlEvtListener);
	}

	public void onFetch(int posttypeOrdinal, Object obj) {
	}

	public void ohterErr(int httpCode, Exception e) {
	}

	public void statusCodeErr(ZentevioRestapiRes ret) {
	}

	public Deal getDeal() {
		return mDeal;
	}

	/**
	 * This screen is about a deal alone: the opportunity and client are null and the field lists
	 * are empty, not null.
	 */
	public Opportunity getOpp() {
		return null;
	}

	public Client getClient() {
		return null;
	}

	public List<CustomField> getCustomFieldList() {
		return Collections.emptyList();
	}

	public List<ClientExtraInfo> getExInfoList() {
		return Collections.emptyList();
	}

	public List<CustomFieldValue> getValueList() {
		return Collections.emptyList();
	}

	/**
	 * Only the record list fragment gets a pager; any other id gets null. The pager is created
	 * once and reused.
	 */
	public IRecordPager getRecordPager(int id) {
		IRecordPager recordPager = null;
		if (id == R.id.recordListFrag) {
			if (this.recordPager == null) {
				this.recordPager = new RecordPager();
			}

			recordPager = this.recordPager;

		}

		return recordPager;
	}

	private IRecordPager recordPager;

	/**
	 * Requests records 20 at a time, starting at offset 0, filtered by deal_id set to this deal's
	 * id; RecordPagerUtil builds the request parameters from these getters.
	 */
	class RecordPager implements IRecordPager {

		public String getTypeId() {
			return String.valueOf(mDeal.getId());
		}

		public int getStep() {
			return 20;
		}

		public int getOffset() {
			return 0;
		}

		public String getType() {
			return "deal_id";
		}

		public String getUrl() {
			return "mobile/listRecordForMobileAction.json";
		}

		public Map<String, Object> getParamMap() {
			return RecordPagerUtil.getParamMap(this);
		}

	}

	/**
	 * Every display flag is off for records shown inside a deal.
	 */
	public boolean isDelay(int id) {
		return false;
	}

	public boolean showClient(int id) {
		return false;
	}

	public boolean showOpp(int id) {
		return false;
	}

	public boolean showDeal(int id) {
		return false;
	}

	public boolean showExpire(int id) {
		return false;
	}

	public boolean showFrom(int showFrom) {
		return false;
	}

	/**
	 * Each branch uses the same order: clearRadioState hides all four fragments and resets every
	 * tab, then one fragment is shown and its radio, text color and arrow are set. If the order
	 * were reversed, the reset would undo the selection.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.recordRadio) {
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			clearRadioState(ft);
			ft.show(mRecordListFrag);
			mRecordRadio.setChecked(true);
			mRecordRadio.setTextColor(this.getResources().getColor(R.color.blue));
			mRecordArrow.setVisibility(View.VISIBLE);
			ft.commitAllowingStateLoss();
		} else if (view.getId() == R.id.paybackPlanRadio) {
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			clearRadioState(ft);
			ft.show(planFrag);
			mPaybackPlanRadio.setChecked(true);
			mPaybackPlanRadio.setTextColor(this.getResources().getColor(R.color.blue));
			mPaybackPlanArrow.setVisibility(View.VISIBLE);
			ft.commitAllowingStateLoss();
		} else if (view.getId() == R.id.paybackRecordRadio) {
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			clearRadioState(ft);
			ft.show(payFrag);
			mPaybackRecordRadio.setChecked(true);
			mPaybackRecordRadio.setTextColor(this.getResources().getColor(R.color.blue));
			mPaybackRecordArrow.setVisibility(View.VISIBLE);
			ft.commitAllowingStateLoss();
		} else if (view.getId() == R.id.dataRadio) {
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			clearRadioState(ft);
			ft.show(dealFrag);
			mDataRadio.setChecked(true);
			mDataRadio.setTextColor(this.getResources().getColor(R.color.blue));
			mDataArrow.setVisibility(View.VISIBLE);
			ft.commitAllowingStateLoss();
		}

	}

	/**
	 * The hides go into the caller's transaction and take effect only when it commits; the radio,
	 * color and arrow changes apply at once.
	 */
	private void clearRadioState(FragmentTransaction ft) {
		ft.hide(mRecordListFrag);
		ft.hide(planFrag);
		ft.hide(payFrag);
		ft.hide(dealFrag);
		this.mRecordRadio.setChecked(false);
		this.mPaybackPlanRadio.setChecked(false);
		this.mPaybackRecordRadio.setChecked(false);
		this.mDataRadio.setChecked(false);
		this.mRecordRadio.setTextColor(this.getResources().getColor(R.color.c333));
		this.mPaybackPlanRadio.setTextColor(this.getResources().getColor(R.color.c333));
		this.mPaybackRecordRadio.setTextColor(this.getResources().getColor(R.color.c333));
		this.mDataRadio.setTextColor(this.getResources().getColor(R.color.c333));
		mRecordArrow.setVisibility(View.INVISIBLE);
		mPaybackPlanArrow.setVisibility(View.INVISIBLE);
		mPaybackRecordArrow.setVisibility(View.INVISIBLE);
		mDataArrow.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful COMPONENT results are handled, and they go to the deal-data fragment.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == MenuType.COMPONENT.ordinal()) {
				dealFrag.callback(data);
			}

		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation is handled entirely by the BackRouter.
		mBackRouter.go();
	}

	public ModeType getModeType(int id) {
		// The deal-data fragment is read-only; every other fragment id gets NORMAL.
		if (id == R.id.dealFrag)
			return ModeType.READONLY;
		return ModeType.NORMAL;
	}

	public int getLinkerType() {
		return 3;
	}

	public Long getLinkerId() {
		return mDeal.getId();
	}

	public void listProduces(int start, OnFetchListener ofl) {
		// Lists the products linked to this deal, starting at the given offset; results go to the
		// supplied listener.
		ProduceModel.getInstance().searchProducesByDealId(start, mDeal.getId(),
				ofl);
	}

	public String getOpenType() {
		return "crmDeal";
	}

	/**
	 * The open type "crmDeal" and this id identify the deal to callers of these getters.
	 */
	public Long getOpenId() {
		return mDeal.getId();
	}

	public String getTitleName() {
		return mDeal.getName();
	}

	@Override
	public void onClickRightBtn() {
		// The new record carries only this deal's id, and the editor opens with requestCode
		// DEAL.ordinal().
		Intent data = new Intent();
		Record record = new Record();
		record.setDealId(mDeal.getId());
		data.putExtra("record", record);
		IGcontext.ProcParam p = new IGcontext.ProcParam(RecordModActivity.class
				.getName(), data, null, null);

		p.requestCode = MenuType.DEAL.ordinal();

		gapiSendMsgToProcFall(p);

	}

}
