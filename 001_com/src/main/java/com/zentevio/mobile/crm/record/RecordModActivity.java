/*
 * Hosts a RecordAddFrag that edits a record passed in the intent, or a new Record when none is
 * passed. doOnCreate reads the record, attachments, case boxes, client and bind flag from intent
 * extras and gives the record a random number when it has none. It then keeps a JSON copy of the
 * record and shows the fragment declared in the layout. The fragment pulls its data back through
 * the getters, and the header's right button makes it save. isBind answers from the copy, so edits
 * the fragment makes to the live record do not change it.
 */
package com.zentevio.mobile.crm.record;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.IBind;
import com.zentevio.mobile.crm.IModeType;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.domain.RecordAttachment;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.util.MobileJsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecordModActivity extends BaseActivity implements IRecord, IRecordProperties,View.OnClickListener,IModeType,IBind {
	private List<RecordAttachment> attachments;
	private Record record;
	private RecordAddFrag recordAddFrag;
	private List<CaseBox> caseboxes;
	private Client client;
	/**
	 * Separate snapshot of record, taken before any editing; only isBind reads it.
	 */
	private Record mrecord;
	/**
	 * Defaults to false when the extra is missing; canBind returns its inverse.
	 */
	private boolean bind=false;
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
            JSONObject messageBody) {
		Serializable srecord=getIntent().getSerializableExtra("record");
		Serializable sattachments=getIntent().getSerializableExtra("attachments");
		Serializable scaseboxes=getIntent().getSerializableExtra("caseboxes");
		Serializable sclient=getIntent().getSerializableExtra("client");
		bind=getIntent().getBooleanExtra("bind",false );
		if(srecord!=null&&srecord instanceof Record) {
			record=(Record)srecord;
		}else {
			record=new Record();
		}
		// A null or zero value gets a new number. For example, Math.random() of 0.4213 gives
		// round(421300000.0), which is 421300000, so values fall in 0 to 1000000000.
		if(record.getRandom()==null||0==record.getRandom()) {
			record.setRandom(Math.abs(Math.round(Math.random()*1000000000)));
		}
		
		// Serializing to JSON and parsing back builds new objects, so later changes to record do
		// not reach mrecord.
		String recordJson= MobileJsonUtil.getGson().toJson(record);
		mrecord= MobileJsonUtil.getGson().fromJson(recordJson,Record.class);
		if(sattachments!=null) {
			// Unchecked cast: an extra that is not a List fails here with ClassCastException.
			attachments=(List<RecordAttachment>)sattachments;
		}else {
			attachments=new ArrayList<RecordAttachment>();
		}
		if(scaseboxes!=null) {
			caseboxes=(List<CaseBox>)scaseboxes;
		}else {
			caseboxes=new ArrayList<CaseBox>();
		}
		// Without this extra client stays null, and getClient returns null.
		if(sclient!=null) {
			client=(Client)sclient;
		}
		// The fragment is declared in this layout, so setContentView must run before
		// findFragmentById can find it.
		setContentView(R.layout.l_crmm_record_mod);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		recordAddFrag =(RecordAddFrag) getSupportFragmentManager().findFragmentById(R.id.recordAddFrag);
		ft.show(recordAddFrag);
		// commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after the
		// activity state is saved.
		ft.commitAllowingStateLoss();
		readytogo();
	}
	@Override
	public Record getRecord(Record record) {
		return this.record;
	}

	@Override
	public List<RecordAttachment> getAttachments() {
		return attachments;
	}
	@Override
	public List<CaseBox> getCaseBoxes() {
		return caseboxes;
	}
	@Override
	public boolean canBind() {
		return !bind;
	}
	@Override
	public Client getClient() {
		return client;
	}
	@Override
	public Opportunity getOpportunity() {
		return null;
	}

	@Override
	public Deal getDeal() {
		return null;
	}

	@Override
	public boolean readytogo() {
		// Reports false when the fragment was not found in the layout.
		return recordAddFrag!=null?recordAddFrag.readytogo():false;
	}

	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.headerRightBtn) {
			recordAddFrag.save();
		}
	}

	@Override
	public ModeType getModeType(int id) {
		// Only the case box fragment uses single choice.
		return id==R.id.recordCaseBoxFrag?ModeType.RADIO:ModeType.NORMAL;
	}

	@Override
	public boolean isBind(MenuType type, Long id) {
		return bind?(MenuType.CONTACT==type?(mrecord.getClientId()==null?false:(id!=null&&id>0&&id.equals(mrecord.getClientId())?true:false))
				:(MenuType.CLIENT==type?(mrecord.getClientId()==null?false:(id!=null&&id>0&&id.equals(mrecord.getClientId())?true:false))
						:(MenuType.OPP==type?(mrecord.getOpportunityId()==null?false:(id!=null&&id>0&&id.equals(mrecord.getOpportunityId())?true:false))
								:(MenuType.DEAL==type?(mrecord.getDealId()==null?false:(id!=null&&id>0&&id.equals(mrecord.getDealId())?true:false))
										:(MenuType.CASEBOX==type?(mrecord.getCaseId()==null?false:(id!=null&&id>0&&id.equals(mrecord.getCaseId())?true:false))
												:false))))):false;
	}
	@Override
	public List<Long> getCanAtUser() {
		// Delegates to the fragment, which must already be set by doOnCreate.
		return recordAddFrag.getCanAtUser();
	}
}
