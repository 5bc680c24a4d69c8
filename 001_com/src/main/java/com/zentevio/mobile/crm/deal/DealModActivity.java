/*
 * Hosts the deal edit screen and the DealModFrag declared in its layout. It reads the deal from
 * the launching intent and hands it to the fragment through getDeal. The right header button saves
 * through the fragment and the left one closes the screen. Every other IDeal accessor returns null
 * or an empty list. Picker results with the COMPONENT request code and RESULT_OK are forwarded to
 * the fragment's callback.
 */
package com.zentevio.mobile.crm.deal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.menu.MenuType;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class DealModActivity extends BaseActivity implements View.OnClickListener,
		IDeal,ISave {
	private DealModFrag dealModFrag;
    private Deal deal;
    private Client client;
    private Button headerLeftBtn,headerRightBtn;
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		client = (Client)getIntent().getSerializableExtra("client");
        deal= (Deal)getIntent().getSerializableExtra("deal");
        
        setContentView(R.layout.l_crmm_deal_mod);
        this.headerRightBtn = (Button)this.findViewById(R.id.headerRightBtn);
        headerRightBtn.setOnClickListener(this);

        headerLeftBtn = (Button)this.findViewById(R.id.headerLeftBtn);
        headerLeftBtn.setOnClickListener(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment comes from the layout, so it exists once setContentView has run. The
        // transaction only shows it, and commitAllowingStateLoss avoids an exception if state was
        // already saved.
        dealModFrag= (DealModFrag)getSupportFragmentManager().findFragmentById(R.id.dealModFrag);
        ft.show(dealModFrag);
        ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.headerRightBtn) {
			this.save();
		} else if (view.getId() == R.id.headerLeftBtn) {
			this.gapiProcClose();
		}
	}
	@Override
	public void save() {
		dealModFrag.save();
	}
	@Override
	public boolean beforeSave() {
		boolean result = dealModFrag.beforeSave();
		if(result)
			headerRightBtn.setEnabled(true);
		else
			headerRightBtn.setEnabled(false);
		return result;
	}
	@Override
	public Deal getDeal() {
		return deal;
	}
	@Override
	public Opportunity getOpp() {
		return null;
	}
	@Override
	public Client getClient() {
		return null;
	}
	@Override
	public List<CustomField> getCustomFieldList() {
		// These empty lists are immutable, so callers must not add to them.
		return Collections.emptyList();
	}
	@Override
	public List<ClientExtraInfo> getExInfoList() {
		return Collections.emptyList();
	}
	@Override
	public List<CustomFieldValue> getValueList() {
		return Collections.emptyList();
	}
	@Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Any other request code, or a cancelled result, is ignored.
		if(requestCode==MenuType.COMPONENT.ordinal()){
	           if(resultCode==Activity.RESULT_OK){
	        	   dealModFrag.callback(data);
	           }
	     }	
	}
}
