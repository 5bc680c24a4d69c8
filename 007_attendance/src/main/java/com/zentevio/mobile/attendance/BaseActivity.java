/*
 * Turns the framework's one-argument doOnCreate into an abstract three-argument form, so
 * subclasses get the initial event id and JSON message body together with the saved state.
 */
package com.zentevio.mobile.attendance;

import android.os.Bundle;

import com.zentevio.mobileapp.framework.GActivity;

import org.json.JSONObject;

public abstract class BaseActivity extends GActivity {
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		doOnCreate(savedInstanceState, this.gapiGetInitEventId(),
				this.gapiGetInitMessageBody());
	}

	abstract protected void doOnCreate(Bundle savedInstanceState,
			String eventId, JSONObject body);
}
