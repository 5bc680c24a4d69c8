/*
 * Hosts ClientModFrag for editing a client and wires the header buttons to it: the right one
 * saves, the left one closes the process. doOnCreate reads the "client" extra and shows the
 * fragment declared in the layout. save and beforeSave forward to the fragment, and beforeSave
 * also sets the save button's enabled state from the fragment's answer. As IClient it returns the
 * passed client but empty lists for custom fields, extra info and values, and COMPONENT results
 * are handed to the fragment's callback.
 */
package com.zentevio.mobile.crm.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.ISaveBtn;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.contact.IClient;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.menu.MenuType;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ClientModActivity extends BaseActivity implements View.OnClickListener, IClient, ISave, ISaveBtn {
	
	private Client client;
	private Button headerLeftBtn;
	private Button headerRightBtn;
	private ClientModFrag clientModFrag;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		// ADJUST_RESIZE shrinks the window when the soft keyboard opens, so form fields stay
		// reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		client = (Client)getIntent().getSerializableExtra("client");
		setContentView(R.layout.l_crmm_client_mod);
		headerRightBtn = (Button)findViewById(R.id.headerRightBtn);
		headerRightBtn.setOnClickListener(this);
		headerLeftBtn = (Button)findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(this);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment is declared in the layout, so setContentView must run before this lookup.
		clientModFrag = (ClientModFrag) getSupportFragmentManager().findFragmentById(R.id.clientModFrag);
		ft.show(clientModFrag);
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.headerRightBtn) {
			// Disabled before saving so a second tap cannot start another save; beforeSave or
			// enableSaveBtn turn it back on.
			headerRightBtn.setEnabled(false);
			save();
		} else if(view.getId() == R.id.headerLeftBtn) {
			this.gapiProcClose();
		}
	}
	
	@Override
	public void save() {
		clientModFrag.save();
	}
	
	@Override
	public boolean beforeSave() {
		boolean result = clientModFrag.beforeSave();
		if(result) {
			headerRightBtn.setEnabled(true);
		} else {
			headerRightBtn.setEnabled(false);
		}
		return result;
	}

	@Override
	public Client getClient() {
		return client;
	}

	/**
	 * These IClient lists are always empty, immutable lists here.
	 */
	@Override
	public List<CustomField> getCustomFieldList() {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results of COMPONENT requests are forwarded; all others are ignored.
		if(requestCode==MenuType.COMPONENT.ordinal() && resultCode==Activity.RESULT_OK) {
			clientModFrag.callback(data);
		}
	}

	@Override
	public void enableSaveBtn() {
		headerRightBtn.setEnabled(true);
	}

	@Override
	public void disableSaveBtn() {
		headerRightBtn.setEnabled(false);
	}
	
}
