/*
 * Background service that logs each framework notification and then tells MsgModel to notify its
 * message listeners; onCreate only logs.
 */
package com.zentevio.mobile.crm.service;

import android.util.Log;

import com.zentevio.mobile.crm.msg.MsgModel;
import com.zentevio.mobileapp.framework.BaseAppService;

import org.json.JSONObject;

public class CrmSrv extends BaseAppService {
	
	@Override
	protected void onNotify(String eventId, JSONObject messageBody) {
		Log.i(this.getLogTag(), eventId + "|"+messageBody);

		MsgModel.getInstance().notifyMsgListener();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(this.getLogTag(), "EpmsSrv onCreate");
	}
}
