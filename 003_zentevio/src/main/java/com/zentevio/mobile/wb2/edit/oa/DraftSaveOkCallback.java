/*
 * Handles the reply to a vote draft save made from OaVoteEditActivity. On success it hides the
 * loading alert, shows the saved toast, broadcasts a draft-update event with an empty JSON body
 * and closes the screen. On either error path it lets the base class report the error, then hides
 * the alert and leaves the screen open.
 */
package com.zentevio.mobile.wb2.edit.oa;

import android.widget.Toast;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.model.oa.WbOaModel;

import org.json.JSONObject;

class DraftSaveOkCallback extends HcAsyncTaskPostExe<WbOaModel.OaVoteSaveDraftRet> {
    private final OaVoteEditActivity activity;

    DraftSaveOkCallback(OaVoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void ok(WbOaModel.OaVoteSaveDraftRet data) {
        activity.gapiHideLoadingAlert(OaVoteEditActivity.TAG_LOAD);
        Toast.makeText(activity, R.string.wb_saveSuc, Toast.LENGTH_SHORT).show();
        activity.gapiFireGlobalEvt(GlobalEvtConstants.Workbench.WriteMail.BC_MAIL_DRAFT_UPDATE, new JSONObject());
        activity.gapiProcClose();
    }

    @Override
    protected void statusCodeErr(ZentevioRestapiRes<WbOaModel.OaVoteSaveDraftRet> ret) {
        // The base class handles the error first; the alert is then hidden by the same TAG_LOAD
        // tag it was shown with.
        super.statusCodeErr(ret);
        activity.gapiHideLoadingAlert(OaVoteEditActivity.TAG_LOAD);
    }

    @Override
    protected void ohterErr(int httpCode, Exception e) {
        super.ohterErr(httpCode, e);
        activity.gapiHideLoadingAlert(OaVoteEditActivity.TAG_LOAD);
    }
}
