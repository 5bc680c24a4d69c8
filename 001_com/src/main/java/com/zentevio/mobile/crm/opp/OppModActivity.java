/*
 * Hosts the opportunity editing fragment and implements the IOpp and ISave calls it relies on. The
 * client and opportunity come from the launching intent. The right header button saves through the
 * fragment and the left one closes the screen. The IOpp field lists always come back empty and
 * setClient ignores its argument, so only getClient and getOpp expose data. Results for the
 * COMPONENT request are forwarded to the fragment.
 */
package com.zentevio.mobile.crm.opp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class OppModActivity extends BaseActivity implements View.OnClickListener, IOpp, ISave {

	private OppModFrag oppModFrag;
	private Button headerRightBtn;
	private Button headerLeftBtn;
	private Client client;
	private Opportunity opp;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		// Resizes the window when the soft keyboard opens, so the form fields can stay visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.client = (Client) getIntent().getSerializableExtra("client");
		this.opp = (Opportunity) getIntent().getSerializableExtra("opp");

		setContentView(R.layout.l_crmm_opp_mod);
		headerRightBtn = (Button) findViewById(R.id.headerRightBtn);
		headerRightBtn.setOnClickListener(this);
		headerLeftBtn = (Button) findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(this);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The fragment is declared in the layout, so it can only be found after setContentView.
		// commitAllowingStateLoss lets the show run even after state is saved, at the cost of the
		// change possibly being lost.
		oppModFrag = (OppModFrag) fm.findFragmentById(R.id.oppModFrag);
		ft.show(oppModFrag);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.headerRightBtn) {
			save();
		} else if (v.getId() == R.id.headerLeftBtn) {
			gapiProcClose();
		}
	}

	@Override
	public void save() {
		oppModFrag.save();
	}

	@Override
	public boolean beforeSave() {
		// The save button's enabled state follows the fragment's validation, so an invalid form
		// keeps saving disabled until a later check passes.
		boolean result = oppModFrag.beforeSave();
		if (result) {
			headerRightBtn.setEnabled(true);
		} else {
			headerRightBtn.setEnabled(false);
		}
		return result;
	}

	@Override
	public void setClient(Client client) {

	}

	@Override
	public Client getClient() {
		return client;
	}

	@Override
	public Opportunity getOpp() {
		return opp;
	}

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
		// Only successful results of the COMPONENT request reach the fragment; cancelled or other
		// results are dropped.
		if (requestCode == MenuType.COMPONENT.ordinal() && resultCode == Activity.RESULT_OK) {
			oppModFrag.callback(data);
		}
	}

}
