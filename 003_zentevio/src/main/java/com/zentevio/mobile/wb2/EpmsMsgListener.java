/*
 * Sends an EPMS message, wrapped as {centerMsgBody: {event, messageBody}}, to the process named by
 * the registry. The context must be a BaseLocalActivity.
 */
package com.zentevio.mobile.wb2;

import android.content.Context;
import android.util.Log;

import com.zentevio.mobile.Reg;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class EpmsMsgListener extends Reg.AppMsgListener {
	@Override
	protected void msgNotify(String app, String eventId, JSONObject messageBody, Context context) {
		try {
			JSONObject m = new JSONObject();
			m.put("event", StringUtils.trimToEmpty(eventId));
			m.put("messageBody", messageBody);
			JSONObject m2 = new JSONObject();
			m2.put("centerMsgBody", m);
			// The target name comes from the Reg singleton's EPMS entry, not from a literal.
			IGcontext.ProcParam pp = new IGcontext.ProcParam(Reg.getInstance().MORE_APP_EPMS.pname, null, m2, null, null);
			((BaseLocalActivity)context).gapiSendMsgToProcNotAnim(pp);
		} catch (Exception e){
			// Failures, including a missing registry entry, are only logged.
			Log.e(this.getLogTag(), "", e);
		}
	}
}
