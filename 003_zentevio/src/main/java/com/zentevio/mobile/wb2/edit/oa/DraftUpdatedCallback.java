/*
 * Handles the reply to an activity draft save made from OaActivityEditActivity. On success it
 * hides the loading alert tagged TAG_LOAD, shows a short save-succeeded toast, fires the
 * draft-update global event with an empty JSON object and closes the activity. On either error
 * path it runs the base class handling first and then hides the same alert.
 */
package com.zentevio.mobile.wb2.edit.oa;

import android.widget.Toast;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.model.oa.WbOaModel;

import org.json.JSONObject;

class DraftUpdatedCallback extends HcAsyncTaskPostExe<WbOaModel.OaActivitySaveDraftRet> {
    private final OaActivityEditActivity activity;

    DraftUpdatedCallback(OaActivityEditActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void ok(WbOaModel.OaActivitySaveDraftRet ret) {
        activity.gapiHideLoadingAlert(OaActivityEditActivity.TAG_LOAD);
        Toast.makeText(activity, R.string.wb_saveSuc, Toast.LENGTH_SHORT).show();
        activity.gapiFireGlobalEvt(GlobalEvtConstants.Workbench.WriteMail.BC_MAIL_DRAFT_UPDATE, new JSONObject());
        activity.gapiProcClose();
    }

    @Override
    protected void statusCodeErr(ZentevioRestapiRes<WbOaModel.OaActivitySaveDraftRet> ret) {
        // The alert is hidden only after the base error handling returns. The other-error path
        // below uses the same order.
        super.statusCodeErr(ret);
        activity.gapiHideLoadingAlert(OaActivityEditActivity.TAG_LOAD);
    }

    @Override
    protected void ohterErr(int httpCode, Exception e) {
        super.ohterErr(httpCode, e);
        activity.gapiHideLoadingAlert(OaActivityEditActivity.TAG_LOAD);
    }
}
