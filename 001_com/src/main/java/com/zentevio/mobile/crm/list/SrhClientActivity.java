/*
 * Activity that shows the client search layout using the key, mode and uuid passed in its intent.
 * It answers the IModeType, IMenu and IKey calls from those stored values. select() returns the
 * chosen clients together with the incoming uuid as an OK result, then closes.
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

public class SrhClientActivity extends BaseActivity implements IModeType,
		IMenu<Client>, IKey {

	ModeType mode = ModeType.NORMAL;
	String key = "";
	String uuid = "";

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		key = getIntent().getStringExtra("key");
		String smode = getIntent().getStringExtra("mode");

		if (!StringUtils.isEmpty(smode)) {
			// ModeType.valueOf throws IllegalArgumentException if the extra is not an exact
			// constant name.
			mode = ModeType.valueOf(smode);
		}
		// If the extra is missing or empty, uuid keeps its initial value, so select() always puts
		// a non-null string into the result.
		if (!StringUtils.isEmpty(getIntent().getStringExtra("uuid"))) {
			uuid = getIntent().getStringExtra("uuid");
		}

		setContentView(R.layout.l_crmm_client_srh);
	}

	@Override
	public ModeType getModeType(int id) {
		// The id argument is ignored and the mode from the intent is returned, whereas the
		// no-argument getModeType always returns NORMAL.
		return mode;
	}

	@Override
	public void select(List<Client> menu) {
		Intent data = new Intent();
		// The list is cast to Serializable to fit putExtra; a list implementation that is not
		// Serializable throws ClassCastException here.
		data.putExtra("selected", (Serializable) menu);
		data.putExtra("uuid", uuid);
		setResult(Activity.RESULT_OK, data);
		gapiProcClose();
	}

	@Override
	public List<Client> list() {
		return Collections.emptyList();
	}

	@Override
	public List<Client> getselected() {
		return Collections.emptyList();
	}

	@Override
	public String uuid() {
		// Returns a new random UUID on every call, independent of the uuid field that select()
		// sends back.
		return UUID.randomUUID().toString();
	}

	@Override
	public String title() {
		return getString(R.string.SRH_CLIENT);
	}

	@Override
	public ModeType getModeType() {
		return ModeType.NORMAL;
	}

	@Override
	public String getKey() {
		// key is null when the intent had no "key" extra, and it is mapped to "" here.
		return key == null ? "" : key;
	}
}
