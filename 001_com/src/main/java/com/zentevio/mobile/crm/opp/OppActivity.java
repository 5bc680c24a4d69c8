/*
 * Shows the details of one opportunity, taken from the "opp" intent extra. Three bottom radio tabs
 * switch between the record list, deal and data fragments. clearRadioState hides all three and
 * resets their styles, then onClick shows and highlights one. A global event listener refreshes
 * the matching fragments when another screen reports changes for this opportunity's id. The
 * activity also answers the provider interfaces its child fragments query: a record pager, mode
 * types (the data fragment is read-only), linker and open info, and the title. Most of these
 * dereference mOpp, so they rely on doOnCreate having set it first.
 */
package com.zentevio.mobile.crm.opp;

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
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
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

/**
 * 商机
 * 
 */
public class OppActivity extends BaseActivity implements View.OnClickListener,
		OnFetchListener, IOpp, IDetail, IProduceLinker,IRecordProvider,IModeType {

	private Opportunity mOpp;
	private Client client;
	private OppFrag mOppFrag;
	private OppDealFrag mDealFrag;
	private RadioButton mRecodeRadio;
	private RadioButton mDealRadio;
	private RadioButton mDataRadio;
	private ImageView mDealRadioArrow;
	private ImageView mRecordRadioArrow;
	private ImageView mDataRadioArrow;
	private RecordListFrag mRecordListFrag;
	private BackRouter mBackRouter;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		mBackRouter = new BackRouter(this);
		Serializable sopp = getIntent().getSerializableExtra(
				"opp");
		// If the extra is missing, mOpp stays null and every later call to mOpp.getId() or
		// getName() throws a NullPointerException.
		mOpp = (Opportunity) sopp;
		setContentView(R.layout.l_crmm_opp);

		// bottom click
		mRecodeRadio = (RadioButton) findViewById(R.id.recordRadio);
		mDealRadio = (RadioButton) findViewById(R.id.dealRadio);
		mDataRadio = (RadioButton) findViewById(R.id.dataRadio);
		mRecodeRadio.setOnClickListener(this);
		mDealRadio.setOnClickListener(this);
		mDataRadio.setOnClickListener(this);

		mRecordRadioArrow = (ImageView) findViewById(R.id.recordRadioArrow);
		mDealRadioArrow = (ImageView) findViewById(R.id.dealRadioArrow);
		mDataRadioArrow = (ImageView) findViewById(R.id.dataRadioFrag);
		// A fresh header fragment is placed with replace, so any fragment already in
		// detailHeaderHolder is removed rather than stacked.
		DetailHeaderFrag headerFrag = new DetailHeaderFrag();

		// init frag
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mRecordListFrag = (RecordListFrag) getSupportFragmentManager().findFragmentById(R.id.recordListFrag);									
		mOppFrag = (OppFrag) getSupportFragmentManager().findFragmentById(
				R.id.oppFrag);
		mDealFrag = (OppDealFrag) getSupportFragmentManager().findFragmentById(
				R.id.dealFrag);
		// The starting state shows the header and the record list and hides the data and deal
		// fragments, which matches the record tab.
		ft.replace(R.id.detailHeaderHolder, headerFrag);
		ft.show(headerFrag);
		ft.show(mRecordListFrag);
		ft.hide(mOppFrag);
		ft.hide(mDealFrag);
		ft.commitAllowingStateLoss();
		
		// refresh the views when this opportunity changes elsewhere
		refreshlEvtListener = new IGcontext.GlobalEvtListener() {

			@Override
			public void exe(String eventId, JSONObject messageBody) {

				// The event ids include a trailing colon and must match exactly the strings
				// registered below.
				if (eventId.equals("ET_OPP_REFRESH:")) {
					if (messageBody.optLong("oppId") == mOpp.getId()) {
						mOppFrag.refresh();
						mDealFrag.refresh();
					}
				} else if (eventId.equals("ET_RECORDLIST_REFRESH:")) {
					if (messageBody.optLong("oppId") == mOpp.getId()) {
						mRecordListFrag.refresh();
					}
				}

			}
		};
		gapiAddGlobalEvtListener("ET_OPP_REFRESH:", refreshlEvtListener);
		gapiAddGlobalEvtListener("ET_RECORDLIST_REFRESH:", refreshlEvtListener);
		
	}
	
	/**
	 * Assigned in doOnCreate and kept so that the same listener object is registered under both
	 * event ids.
	 */
	private IGcontext.GlobalEvtListener refreshlEvtListener;

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.recordRadio) {

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// Clearing first leaves exactly one fragment shown and one tab highlighted after each
			// click, whichever tab was active before.
			clearRadioState(ft);
			ft.show(mRecordListFrag);

			mRecodeRadio.setChecked(true);
			mRecodeRadio.setTextColor(getResources().getColor(R.color.blue));

			mRecordRadioArrow.setVisibility(View.VISIBLE);
			ft.commitAllowingStateLoss();
		} else if (view.getId() == R.id.dealRadio) {

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			clearRadioState(ft);

			ft.show(mDealFrag);
			mDealRadio.setChecked(true);
			mDealRadio.setTextColor(getResources().getColor(R.color.blue));
			mDealRadioArrow.setVisibility(View.VISIBLE);
			ft.commitAllowingStateLoss();
		} else if (view.getId() == R.id.dataRadio) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			clearRadioState(ft);

			ft.show(mOppFrag);
			mDataRadio.setChecked(true);
			mDataRadio.setTextColor(getResources().getColor(R.color.blue));
			mDataRadioArrow.setVisibility(View.VISIBLE);
			ft.commitAllowingStateLoss();
		}

	}

	/**
	 * Only adds hide operations to the caller's transaction; the caller must still show one
	 * fragment and commit.
	 */
	private void clearRadioState(FragmentTransaction ft) {
		ft.hide(mRecordListFrag);
		ft.hide(mDealFrag);
		ft.hide(mOppFrag);

		mRecodeRadio.setChecked(false);
		mDealRadio.setChecked(false);
		mDataRadio.setChecked(false);

		mRecodeRadio.setTextColor(getResources().getColor(R.color.c333));
		mDealRadio.setTextColor(getResources().getColor(R.color.c333));
		mDataRadio.setTextColor(getResources().getColor(R.color.c333));

		mDealRadioArrow.setVisibility(View.INVISIBLE);
		mRecordRadioArrow.setVisibility(View.INVISIBLE);
		mDataRadioArrow.setVisibility(View.INVISIBLE);
	}

	boolean isGranted = false;

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType.valueOf(posttypeOrdinal);

	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {

	}

	@Override
	public void ohterErr(int httpCode, Exception e) {

	}

	public Opportunity getOpp() {
		return mOpp;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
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

	private IRecordPager recordPager;

	/**
	 * Only the record list fragment gets a pager. Any other fragment id returns null.
	 */
	public IRecordPager getRecordPager(int viewFragId) {
		return viewFragId == R.id.recordListFrag ? getRecordPager() : null;
	}

	/**
	 * Created lazily and reused, so repeated calls return the same RecordPager.
	 */
	private IRecordPager getRecordPager() {
		if (recordPager == null) {
			recordPager = new RecordPager();
		}
		return recordPager;
	}

	/**
	 * Describes a fixed page of 20 records starting at offset 0, filtered by "opportunity_id"
	 * equal to this opportunity's id. getParamMap passes this pager to RecordPagerUtil, which
	 * builds the request parameters from these getters.
	 */
	class RecordPager implements IRecordPager {

		@Override
		public String getTypeId() {
			return String.valueOf(mOpp.getId());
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
			return "opportunity_id";
		}

		@Override
		public String getUrl() {
			return "mobile/listRecordForMobileAction.json";
		}

		@Override
		public Map<String, Object> getParamMap() {
			return RecordPagerUtil.getParamMap(this);
		}

	}
	
	

	/**
	 * This method and the show* methods below return false for every fragment id.
	 */
	@Override
	public boolean isDelay(int viewFrgagId) {
		return false;
	}

	@Override
	public boolean showClient(int viewFragId) {
		return false;
	}

	@Override
	public boolean showOpp(int viewFragId) {
		return false;
	}

	@Override
	public boolean showDeal(int viewFragId) {
		return false;
	}

	@Override
	public boolean showExpire(int viewFragId) {
		return false;
	}

	@Override
	public boolean showFrom(int viewFragId) {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only an OK result for the COMPONENT request is forwarded, to the data fragment; every
		// other result is ignored here.
		if(resultCode == Activity.RESULT_OK && requestCode == MenuType.COMPONENT.ordinal()){
			mOppFrag.callback(data);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Back presses go through BackRouter instead of the default finish.
		mBackRouter.go();
	}

	@Override
	public ModeType getModeType(int viewFragId) {
		// The data fragment is read-only; every other fragment id gets NORMAL mode.
		return viewFragId == R.id.oppFrag?ModeType.READONLY:ModeType.NORMAL;
	}

	@Override
	public int getLinkerType() {
		// Fixed linker type 2, paired with this opportunity's id from getLinkerId.
		return 2;
	}

	@Override
	public Long getLinkerId() {
		return mOpp.getId();
	}

	@Override
	public void listProduces(int offset, OnFetchListener ofl) {
		// Lists produces by this opportunity's id from the given offset and reports the outcome to
		// the given listener.
		ProduceModel.getInstance().searchProducesByOppId(offset, mOpp.getId(), ofl);
	}
	
	@Override
	public String getOpenType() {
		return "crmOpportunity";
	}
	
	@Override
	public Long getOpenId() {
		return mOpp.getId();
	}
	
	@Override
	public String getTitleName() {
		return mOpp.getName();
	}

	@Override
	public void onClickRightBtn() {
		// Opens RecordModActivity with a new Record already linked to this opportunity by id,
		// under the OPP request code.
		Intent data = new Intent();
		Record record = new Record();
		record.setOpportunityId(mOpp.getId());
		data.putExtra("record", record);
		
		IGcontext.ProcParam p = new IGcontext.ProcParam(RecordModActivity.class.getName(), data, null, null);
		p.requestCode = MenuType.OPP.ordinal();
		
		gapiSendMsgToProcFall(p);
		
	}
}
