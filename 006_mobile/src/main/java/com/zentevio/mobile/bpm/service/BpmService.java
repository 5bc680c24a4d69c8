/*
 * Extends the base app service to react to pushed events: onNotify logs each event, and only for
 * the list-refresh id does it send a local refresh broadcast.
 */
package com.zentevio.mobile.bpm.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobileapp.framework.BaseAppService;

import org.json.JSONObject;

public class BpmService extends BaseAppService{
	public static final String TAG = "BpmService";	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	protected void onNotify(String eventId, JSONObject messageBody) {
		DebugUtil.logDebug(TAG, "eventId: " + eventId + " | messageBody: " + messageBody);
		
		if(EVENT_LIST_ALL.equals(eventId)){
			// The broadcast reaches only receivers registered inside this app process.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.zentevio.mobile.bpm.action.REFRESH"));
		}
	}
	
	private static final String EVENT_LIST_ALL = "bpm.list.all";
}
