/*
 * Hosts the client search screen: it reads the search key and mode from intent extras and answers
 * the fragment's IModeType and IKey queries. It returns the chosen clients from select() as the
 * activity result, then closes.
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
 * 联系人搜索类
 */
public class SrhContactActivity extends BaseActivity implements IModeType, IMenu<Client>, IKey {
	
	ModeType mode = ModeType.NORMAL;
	String key = "";

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		this.key = getIntent().getStringExtra("key");

		// A missing or empty extra keeps NORMAL; any other value must name a ModeType, or valueOf
		// throws IllegalArgumentException.
		String smode = getIntent().getStringExtra("mode");
		if (!StringUtils.isEmpty(smode)) {
			mode = ModeType.valueOf(smode);
		}

		setContentView(R.layout.l_crmm_contact_srh);
	}

	@Override
	public ModeType getModeType(int id) {
		return mode;
	}

	@Override
	public void select(List<Client> menu) {
		Intent data = new Intent();
		// The fragment passes an ArrayList, which is Serializable; it is returned under "selected"
		// with RESULT_OK.
		data.putExtra("selected", (Serializable) menu);
		this.setResult(Activity.RESULT_OK, data);
		gapiProcClose();
	}

	// 无意义
	@Override
	public List<Client> getselected() {
		return Collections.EMPTY_LIST;
	}

	@Override
	public List<Client> list() {
		return Collections.EMPTY_LIST;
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
	public String uuid() {
		return UUID.randomUUID().toString();
	}

	@Override
	public String getKey() {
		// The key extra may be absent, so null becomes an empty string.
		return key == null ? "" : key;
	}

}
