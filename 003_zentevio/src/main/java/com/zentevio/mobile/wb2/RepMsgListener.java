/*
 * Handles two event ids: one opens a report's detail and the other opens the report editor. Any
 * other id is ignored without logging. Options reach the target as a JSON string in the intent
 * extra "optionsJson". The context must be a BaseLocalActivity.
 */
package com.zentevio.mobile.wb2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zentevio.mobile.Reg;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepMsgListener extends Reg.AppMsgListener {
	@Override
	protected void msgNotify(String app, String eventId, JSONObject messageBody, Context context) {
		try {
			if("report.load.message".equals(eventId)) {
				JSONObject options = new JSONObject();
				// optLong gives 0 when rid is missing. history is always false on this path.
				options.put("rid", messageBody.optLong("rid"));
				options.put("history", false);
				Intent intent = new Intent();
				intent.putExtra("optionsJson", options.toString());
				// This uses the four-argument constructor, which passes an Intent instead of a
				// JSON message.
				IGcontext.ProcParam pp = new IGcontext.ProcParam("com.zentevio.mobile.report.detail.RepDetailActivity", intent, null, null);
				((BaseLocalActivity)context).gapiSendMsgToProcNotAnim(pp);
			} else if("os.process.runProgram".equals(eventId)) {
				JSONObject options = new JSONObject();
				// The message's tid becomes selectedTempleId, and 0 is used when tid is missing.
				options.put("selectedTempleId", messageBody.optLong("tid"));
				// period is passed on as JSON text. If period is missing or not an array, it is
				// left out of the options.
				JSONArray period = messageBody.optJSONArray("period");
				options.put("period", period == null ? null : period.toString());
				Intent intent = new Intent();
				intent.putExtra("optionsJson", options.toString());
				IGcontext.ProcParam pp = new IGcontext.ProcParam("com.zentevio.mobile.report.edit.RepEditActivity", intent, null, null);
				((BaseLocalActivity)context).gapiSendMsgToProcNotAnim(pp);
			}
		} catch (Exception e){
			// Failures in either branch, including a failed context cast, are only logged.
			Log.e(this.getLogTag(), "", e);
		}
	}
}
