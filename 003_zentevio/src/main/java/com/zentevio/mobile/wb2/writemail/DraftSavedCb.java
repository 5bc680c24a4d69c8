/*
 * Callback run after a draft save: it broadcasts the draft-update event through the given
 * WriteMailActivity, shows the saved toast and closes that activity, reading nothing from the
 * save's result.
 */
package com.zentevio.mobile.wb2.writemail;

import android.widget.Toast;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.util.AsyncTaskPostExe;

import org.json.JSONObject;

class DraftSavedCb extends AsyncTaskPostExe<Void>{
	
	final WriteMailActivity activity;
	
	DraftSavedCb(WriteMailActivity activity){
		this.activity = activity;
	}

	@Override
	protected void onPostExecute(Void t) {
		activity.gapiFireGlobalEvt(GlobalEvtConstants.Workbench.WriteMail.BC_MAIL_DRAFT_UPDATE, new JSONObject());
		Toast.makeText(activity, R.string.wb_saveSuc, Toast.LENGTH_SHORT).show();
		activity.gapiProcClose();
	}
}
