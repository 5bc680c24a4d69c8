/*
 * Shows the registration fragment in its own activity, with no heartbeat and no closing on a user
 * change.
 */
package com.zentevio.mobile.home.activity.local;

import android.os.Bundle;
import android.util.Log;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;

import org.json.JSONObject;

/**
 * Hosts the registration form OsRegFrag; like the login screen, it needs no login.
 */
public class OsRegActivity extends BaseLocalActivity {

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		// Reuses the login layout; its R.id.root container takes the registration fragment.
		this.setContentView(R.layout.l_os_login);
		this.getSupportFragmentManager().beginTransaction().replace(R.id.root, new OsRegFrag()).commit();
	}

	@Override
	protected void detealUserChange() {
		// Only logs, so a user change leaves this screen open.
		Log.i(this.getLogTag(), this.getClass().getSimpleName() + "rec detealUserChange not close");
	}

	@Override
	protected boolean isNeedHeartBeat() {
		// Returns false, so this screen asks for no heartbeat.
		return false;
	}
}
