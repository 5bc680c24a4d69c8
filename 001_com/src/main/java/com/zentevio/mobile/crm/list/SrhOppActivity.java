/*
 * Hosts the deal search screen and answers the callbacks its fragment expects: mode, starting
 * search text and the picked result. The "key" and "mode" intent extras are read in doOnCreate.
 * select returns the chosen list to the caller as the "selected" extra with RESULT_OK, then
 * closes.
 */
package com.zentevio.mobile.crm.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.IModeType;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.menu.IKey;
import com.zentevio.mobile.crm.menu.IMenu;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 商机检索页面
 * 
 */
public class SrhOppActivity extends BaseActivity implements IModeType, IMenu<Client>,IKey {

	ModeType mode = ModeType.NORMAL;
	String key = "";

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		key = this.getIntent().getStringExtra("key");
		String smode = getIntent().getStringExtra("mode");
		// A missing or empty extra keeps NORMAL. Any other value must be a ModeType constant name,
		// or valueOf throws IllegalArgumentException.
		if (!StringUtils.isEmpty(smode)) {
			mode = ModeType.valueOf(smode);
		}
		setContentView(R.layout.l_crmm_opp_srh);
	}

	@Override
	public ModeType getModeType(int id) {
		return mode;
	}

	@Override
	public void select(List<Client> menu) {
		Intent data = new Intent();
		// The runtime list must be Serializable, or this cast throws ClassCastException.
		data.putExtra("selected", (Serializable) menu);
		this.setResult(Activity.RESULT_OK, data);
		this.gapiProcClose();
	}

	@Override
	public List<Client> getselected() {
		return Collections.emptyList();
	}

	@Override
	public List<Client> list() {
		return Collections.emptyList();
	}

	@Override
	public String title() {
		return this.getString(R.string.SRH_OPP);
	}

	@Override
	public ModeType getModeType() {
		return ModeType.NORMAL;
	}

	@Override
	public String uuid() {
		// Each call returns a new random value.
		return UUID.randomUUID().toString();
	}

	@Override
	public String getKey() {
		// A missing "key" extra leaves key null, which is returned as "".
		return key == null ? "" : key;
	}
}
