/*
 * Opens the BPM work-detail process when a message arrives, passing the message's wid as workId.
 * The context must be a BaseLocalActivity.
 */
package com.zentevio.mobile.wb2;

import android.content.Context;
import android.util.Log;

import com.zentevio.mobile.Reg;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONObject;

public class BpmMsgListener extends Reg.AppMsgListener {

	@Override
	protected void msgNotify(String app, String eventId, JSONObject messageBody, Context context) {
		try{
			JSONObject m = new JSONObject();
			// optInt gives 0 when wid is missing or not numeric, so workId 0 is sent.
			m.put("workId", messageBody.optInt("wid"));
			IGcontext.ProcParam pp = new IGcontext.ProcParam("com.zentevio.mobile.bpm.activity.BpmWorkDetailActivity",null,m, null,null);
			((BaseLocalActivity)context).gapiSendMsgToProcNotAnim(pp);
		} catch (Exception e){
			// Any failure, including a failed context cast, is logged and not rethrown.
			Log.e(this.getLogTag(), "", e);
		}
	}
}
