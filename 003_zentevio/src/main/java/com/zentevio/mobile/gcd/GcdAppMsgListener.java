/*
 * Routes app messages by event id and acts on the hosting OsMainActivity. On "openShareTab" it
 * fires the open-share-tab global event with the message body, then a GcdMain reload event. On
 * "openFileRecord" it copies appName, fid and pid into GcdFileRecordActivity options and sends
 * them as a proc message. Any other event id is ignored.
 */
package com.zentevio.mobile.gcd;

import android.content.Context;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.Reg;
import com.zentevio.mobile.gcd2.activity.GcdFileRecordActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONException;
import org.json.JSONObject;

public class GcdAppMsgListener extends Reg.AppMsgListener{

	@Override
	protected void msgNotify(String app, String eventId,
			JSONObject messageBody, Context context) {
		 // Both branches cast context to OsMainActivity, so any other Context type throws
		 // ClassCastException here.
		 if("openShareTab".equals(eventId)){
			 
			 ((OsMainActivity)context).gapiFireGlobalEvt(GlobalEvtConstants.OsMain.TOPIC_OPEN_SHARETAB,messageBody);
			 
			 //刷新GcdMain数据
			 ((OsMainActivity)context).gapiFireGlobalEvt(GlobalEvtConstants.GcdMain.RELOAD_DATA,null);
			 
		 }else if("openFileRecord".equals(eventId)){
			JSONObject mbody = new JSONObject();
			GcdFileRecordActivity.Options options = new GcdFileRecordActivity.Options();
			// optString and optLong fall back to "" and 0 when a key is absent, so a message
			// without fid or pid still opens the record screen, with zero ids.
			options.appName=messageBody.optString("appName");
			options.fid = messageBody.optLong("fid");
			options.pid = messageBody.optLong("pid");
			try {
				mbody.put("options", options.toJSONObject());
				((OsMainActivity)context).gapiSendMsgToProc(new IGcontext.ProcParam(GcdFileRecordActivity.class.getName(), null, mbody,null, null));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 }
	}

}
