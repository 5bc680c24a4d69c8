/*
 * Logs every incoming notification with its body. When the event name is non-null, it asks the
 * shared MsgModel instance to notify its listener; the body itself is only logged.
 */
package com.zentevio.mobile.calendar.service;

import android.util.Log;

import com.zentevio.mobile.calendar.model.MsgModel;
import com.zentevio.mobileapp.framework.BaseAppService;

import org.json.JSONObject;

/**
 * 后台服务中心.
 * 
 */
public class CalendarService extends BaseAppService {

	@Override
	protected void onNotify(String eventItem, JSONObject msgBody) {
		Log.i(getLogTag(), eventItem + "|" + msgBody);
		// A null event name is still logged but wakes no listener.
		if (eventItem != null) {
			MsgModel.getInstance().notifyMsgListener();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(getLogTag(), "CalendarService onCreate");
	}

}
