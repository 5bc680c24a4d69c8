/*
 * Hosts OppAddFrag so a new opportunity can be created for the client passed in the "client"
 * extra. The header's right button calls save and its left button closes the screen. Validation
 * and saving are both delegated to the fragment, and beforeSave mirrors the validation result in
 * the enabled state of the save button. Because the opportunity does not exist yet, getOpp and the
 * list getters return null, so callers of IOpp must handle null here.
 */
package com.zentevio.mobile.crm.opp;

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
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.menu.MenuType;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class OppAddActivity extends BaseActivity implements View.OnClickListener,
		ISave, IOpp {
	private Client client;
	private OppAddFrag oppAddFrag;
	private Button headerRightBtn;
	private Button headerLeftBtn;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		// Resizes the layout when the soft keyboard opens, so input fields are not hidden behind
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		Serializable sclient = getIntent()
				.getSerializableExtra("client");
		client = (Client) sclient;

		setContentView(R.layout.l_crmm_opp_add);

		// title bar click
		headerRightBtn = (Button) findViewById(R.id.headerRightBtn);
		headerRightBtn.setOnClickListener(this);

		headerLeftBtn = (Button) findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(this);

		// init all frag
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		oppAddFrag = (OppAddFrag) getSupportFragmentManager().findFragmentById(
				R.id.oppAddFrag);
		ft.show(oppAddFrag);
		ft.commitAllowingStateLoss();

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.headerRightBtn) {
			save();
		} else if (view.getId() == R.id.headerLeftBtn) {
			gapiProcClose();
		}
	}

	@Override
	public boolean beforeSave() {
		// The save button stays enabled only while the fragment reports the input as valid.
		boolean result =  oppAddFrag.beforeSave();
		if(result){
			headerRightBtn.setEnabled(true);
		}else{
			headerRightBtn.setEnabled(false);
		}
		return result;
	}

	@Override
	public void save() {
		oppAddFrag.save();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for the COMPONENT request reaches the fragment.
		if(requestCode == MenuType.COMPONENT.ordinal() && resultCode == Activity.RESULT_OK){
			oppAddFrag.callback(data);
		}
	}

	@Override
	public Opportunity getOpp() {
		// Null means there is no existing opportunity, unlike OppActivity, which always returns
		// its loaded one.
		return null;
	}

	@Override
	public Client getClient() {
		return client;
	}
	

	@Override
	public List<CustomField> getCustomFieldList() {
		return null;
	}

	@Override
	public List<ClientExtraInfo> getExInfoList() {
		return null;
	}

	@Override
	public List<CustomFieldValue> getValueList() {
		return null;
	}

	@Override
	public void setClient(Client client) {
		this.client = client;
	}

}
