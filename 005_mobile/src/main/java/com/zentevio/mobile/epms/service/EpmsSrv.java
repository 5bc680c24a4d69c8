/*
 * Background service that logs each incoming event with its JSON body and, for any non-null event
 * id, tells the shared message model to notify its listeners.
 */
package com.zentevio.mobile.epms.service;

import android.util.Log;

import com.zentevio.mobile.epms.msg.MsgModel;
import com.zentevio.mobileapp.framework.BaseAppService;

import org.json.JSONObject;

public class EpmsSrv extends BaseAppService {
		
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(getLogTag(), "EpmsSrv onCreate");
	}

	@Override
	protected void onNotify(String eventId, JSONObject messageBody) {
		Log.i(getLogTag(), eventId + "|" + messageBody);
		if(eventId != null){
			MsgModel.getInstance().notifyMsgListener();
		}
	}
}
