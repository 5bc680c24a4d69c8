/*
 * Hosts a search screen: reads the search key and an optional mode name from the launching intent
 * and serves them through IKey and IModeType. When select is called, the chosen clients go back to
 * the caller as the serializable extra "selected" with RESULT_OK, and the screen closes.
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

public class SrhDealActivity extends BaseActivity implements IModeType, IMenu<Client>,IKey {

	ModeType mode = ModeType.NORMAL;
    String key = "";

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
        key = getIntent().getStringExtra("key");

        String smode = getIntent().getStringExtra("mode");
		if (!StringUtils.isEmpty(smode)) {
			// The extra must be the name of a ModeType constant. When it is absent or empty,
			// NORMAL stays in place.
			mode = ModeType.valueOf(smode);
		}
		setContentView(R.layout.l_crmm_deal_srh);
	}

	@Override
	public ModeType getModeType(int id) {
		// Gives the intent's mode for any id, unlike the no-argument getModeType, which always
		// answers NORMAL.
		return mode;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void select(List<Client> menu) {
		Intent data = new Intent();
		data.putExtra("selected", (Serializable) menu);
		setResult(Activity.RESULT_OK, data);
		gapiProcClose();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Client> getselected() {
		return Collections.EMPTY_LIST;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Client> list() {
		return Collections.EMPTY_LIST;
	}

	@Override
	public java.lang.String title() {
		return getString(R.string.SRH_DEAL);
	}

	@Override
	public ModeType getModeType() {
		return ModeType.NORMAL;
	}

	@Override
	public String uuid() {
		return UUID.randomUUID().toString();
	}

    @Override
    public String getKey() {
        // A missing "key" extra leaves key null, so null is turned into an empty string here.
        return key == null ? "" : key;
    }
}
