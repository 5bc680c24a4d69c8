/*
 * Manages a single case box, read from the "casebox" intent extra, and switches among three
 * fragments that the layout declares: a record list, a client list and a detail view. At start
 * only the record list is shown. Each radio click builds one transaction that first hides every
 * fragment and resets every button and arrow through clearRadioState, then shows its own fragment
 * and highlights itself. Both fragments in this package cast the host to ICaseBox to get the case
 * box. Through IRecordProvider the activity supplies a pager keyed to the case box id, and
 * onClickRightBtn opens record editing with that id already set.
 */
package com.zentevio.mobile.crm.casebox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zentevio.mobile.crm.BackRouter;
import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.fragments.DetailHeaderFrag;
import com.zentevio.mobile.crm.interfaces.IDetail;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.record.IRecordPager;
import com.zentevio.mobile.crm.record.IRecordProvider;
import com.zentevio.mobile.crm.record.RecordListFrag;
import com.zentevio.mobile.crm.record.RecordModActivity;
import com.zentevio.mobile.crm.record.RecordPagerUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class CaseBoxActivity extends BaseActivity implements View.OnClickListener ,OnFetchListener,ICaseBox,IDetail,IRecordProvider{
	RecordListFrag recordListFrag;
	CaseBoxFrag caseboxFrag;
	CaseBoxClientListFrag clientListFrag;

	RadioButton fRadio,sRadio,tRadio;
	ImageView fRadioFrag,sRadioFrag,tRadioFrag;
	boolean isGranted=false;
	/**
	 * Created lazily by getRecordPager, and then the same instance is returned on every later
	 * call.
	 */
	private IRecordPager allRecordPager;
	private BackRouter mBackRouter;
	/**
	 * Every getter, the pager and onClickRightBtn dereference this, so the launching intent must
	 * carry a CaseBox under "casebox".
	 */
	CaseBox casebox;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String msgType,
			JSONObject msgBody) {
		// The cast fails with ClassCastException if the extra holds some other Serializable type.
		Serializable scasebox = getIntent().getSerializableExtra("casebox");
		casebox=(CaseBox) scasebox;
		// This must run before the findViewById and findFragmentById calls below, because they
		// look up views and fragments inflated from this layout.
		setContentView(R.layout.l_crmm_casebox);
		fRadio= (RadioButton) findViewById(R.id.recordRadio);
		sRadio= (RadioButton) findViewById(R.id.sRadio);
		tRadio= (RadioButton) findViewById(R.id.oppRadio);
		 fRadio.setOnClickListener(this);
		 sRadio.setOnClickListener(this);
		 tRadio.setOnClickListener(this);
		 fRadioFrag= (ImageView) findViewById(R.id.recordRadioArrow);
		 sRadioFrag= (ImageView) findViewById(R.id.produceRadioArrow);
		 tRadioFrag= (ImageView) findViewById(R.id.tRadioFrag);
		 
		 DetailHeaderFrag headerFrag=new DetailHeaderFrag();
  		 FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		 recordListFrag=(RecordListFrag) getSupportFragmentManager().findFragmentById(R.id.recordListFrag);
		 caseboxFrag=(CaseBoxFrag) getSupportFragmentManager().findFragmentById(R.id.caseboxFrag);
		 clientListFrag=(CaseBoxClientListFrag) getSupportFragmentManager().findFragmentById(R.id.clientListFrag);
		 
		 // A new DetailHeaderFrag replaces whatever the header holder held, each time the activity
		 // is created.
		 ft.replace(R.id.detailHeaderHolder, headerFrag);
		 ft.show(headerFrag);
		 
		
		 // The detail fragment and the client list start hidden, so the record list is the only
		 // fragment visible until another radio is clicked.
		 ft.hide(caseboxFrag);
		 
		 ft.hide(clientListFrag);
		 ft.show(recordListFrag);  
		 // commitAllowingStateLoss commits even after the state has been saved, instead of
		 // throwing IllegalStateException, and accepts that the change may be lost on restore.
		 ft.commitAllowingStateLoss();	
		mBackRouter=new BackRouter(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.recordRadio){
			FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
			// All three fragments are hidden in the same transaction before one is shown, so
			// exactly one of them is visible after the commit.
			clearRadioState(ft);
			 ft.show(recordListFrag);
			fRadio.setChecked(true);
			fRadio.setTextColor(getResources().getColor(R.color.blue));
			fRadioFrag.setVisibility(View.VISIBLE);
			ft.commitAllowingStateLoss();
		}else if(v.getId()==R.id.sRadio){
			FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
			clearRadioState(ft);
			 ft.show(clientListFrag);
			sRadio.setChecked(true);
			sRadio.setTextColor(getResources().getColor(R.color.blue));
			sRadioFrag.setVisibility(View.VISIBLE);
			ft.commitAllowingStateLoss();
		}else if(v.getId()==R.id.oppRadio){
			FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
			clearRadioState(ft);
			 ft.show(caseboxFrag);
			tRadio.setChecked(true);
			tRadio.setTextColor(getResources().getColor(R.color.blue));
			tRadioFrag.setVisibility(View.VISIBLE);
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onBackPressed() {
		// The back key goes entirely to mBackRouter; super.onBackPressed is not called.
		mBackRouter.go();
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType.valueOf(posttypeOrdinal);
		
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		
	}



	@Override
	public CaseBox getCaseBox(CaseBox casebox) {
		return this.casebox;
	}

	/**
	 * Always asks for the first page: offset 0, step 20, type "caseBoxId" and the case box id as a
	 * string (an id of 42 gives typeId "42"). RecordPagerUtil builds the request parameters from
	 * these getters.
	 */
	class CaseBoxRecordPager implements IRecordPager{

		@Override
		public String getTypeId() {
			return String.valueOf(casebox.getId());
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
			return "caseBoxId";
		}

		@Override
		public String getUrl() {
			return "mobile/listCaseBoxRecordForMobileAction.json";
		}

		@Override
		public Map<String, Object> getParamMap() {
			return RecordPagerUtil.getParamMap(this);
		}
		
	}

	@Override
	public IRecordPager getRecordPager(int id) {
		IRecordPager ret=null;
		
		if (id == R.id.recordListFrag) {
			
			if (allRecordPager == null) {
				allRecordPager=new CaseBoxRecordPager();
			}
			ret = allRecordPager;
		}
	
		return ret;
	}

	@Override
	public boolean isDelay(int id) {
		return false;
	}

	@Override
	public boolean showClient(int id) {
		return true;
	}

	@Override
	public boolean showOpp(int id) {
		return true;
	}

	@Override
	public boolean showDeal(int id) {
		return true;
	}

	@Override
	public boolean showExpire(int id) {
		return false;
	}

	@Override
	public boolean showFrom(int id) {
		return false;
	}
	/**
	 * Adds the hides to the caller's transaction without committing it, so the caller shows one
	 * fragment and commits. Arrows are made INVISIBLE, not GONE, so they keep their layout space.
	 */
	private void clearRadioState(FragmentTransaction ft){
		ft.hide(recordListFrag);
		ft.hide(clientListFrag);
		ft.hide(caseboxFrag);
		fRadio.setChecked(false);
		sRadio.setChecked(false);		
		tRadio.setChecked(false);		
		fRadio.setTextColor(getResources().getColor(R.color.c333));	
		sRadio.setTextColor(getResources().getColor(R.color.c333));	
		tRadio.setTextColor(getResources().getColor(R.color.c333));	
 
		fRadioFrag.setVisibility(View.INVISIBLE);
		sRadioFrag.setVisibility(View.INVISIBLE);
		tRadioFrag.setVisibility(View.INVISIBLE);
	}

	@Override
	public String getOpenType() {
		return "crmCaseBox";
	}

	@Override
	public Long getOpenId() {
		return casebox.getId();
	}

	@Override
	public String getTitleName() {
		return casebox.getName();
	}

	@Override
	public void onClickRightBtn() {
		Intent data = new Intent();
		// The new Record has only its case id set, which ties it to this case box. The request
		// code is the ordinal of MenuType.RECORD.
		Record record=new Record();
		record.setCaseId(casebox.getId());
		data.putExtra("record", record);
		IGcontext.ProcParam p = new IGcontext.ProcParam(
				RecordModActivity.class.getName(), data, null, null);
		p.requestCode = MenuType.RECORD.ordinal();
		gapiSendMsgToProcFall(p);
		
	}


	
}
