/*
 * Result handler for the sign-work request with three outcomes: success, status-code error and
 * other error. On success it stores the returned work on the fragment and tells the header and
 * footer child fragments which action succeeded. A status error shows a short failure toast, and
 * other errors only dismiss the progress dialog.
 */
package com.zentevio.mobile.bpm.fragment;

import android.widget.Toast;

import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.rt.WorkRT;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;

class BpmTmplFragment$18 extends HcAsyncTaskPostExe<WorkRT> {
    final BpmTmplFragment fragment;
final String actionType;

BpmTmplFragment$18(BpmTmplFragment bpmTmplFragment, String actionType) {
        fragment = bpmTmplFragment;
        this.actionType = actionType;
}

@Override
protected void ok(WorkRT result) {
    WorkRT res = result;
    DebugUtil.logDebug("BpmTmplFragment", "doSignWork: signing work ok: res=" + res);

    // The ongoing dialog also acts as a liveness check: if it is null or no longer showing, ok
    // returns here and the result is dropped, so the work is not replaced and no child is
    // notified.
    if( fragment.ongoingDialog != null && fragment.ongoingDialog.isShowing() ) {
        fragment.ongoingDialog.dismiss();
    } else if(fragment.ongoingDialog == null || !fragment.ongoingDialog.isShowing()) {
        return;
    }

    fragment.work = res.getWork();

    // Both child fragments are found by layout id and receive the same action type and new work;
    // the casts require those ids to hold exactly these fragment classes.
    BpmTmplHeaderFragment tmplHeaderFrag = (BpmTmplHeaderFragment)
            fragment.getChildFragmentManager().findFragmentById(R.id.bpmTmplHeaderFrag);
    tmplHeaderFrag.notifySignSuccess(actionType, res.getWork());
    BpmTmplFooterBtnFrag tmplFooterBtnFrag = (BpmTmplFooterBtnFrag)
            fragment.getChildFragmentManager().findFragmentById(R.id.bpmTmplFooterBtnFrag);
    tmplFooterBtnFrag.notifySignSuccess(actionType, res.getWork());
}

@Override
protected void statusCodeErr(ZentevioRestapiRes<WorkRT> ret) {
    DebugUtil.logError("BpmTmplFragment", "doSignWork: signing work with status code error: " + ret);

    // Same guard as on success: with no visible dialog the error is ignored and no toast appears.
    if( fragment.ongoingDialog != null && fragment.ongoingDialog.isShowing() ) {
        fragment.ongoingDialog.dismiss();
    } else if(fragment.ongoingDialog == null || !fragment.ongoingDialog.isShowing()) {
        return;
    }

    Toast.makeText(fragment.parentActivity, fragment.getString(R.string.tmplFrag_countersignedFailed), Toast.LENGTH_SHORT).show();
}

@Override
protected void ohterErr(int httpCode, Exception ex) {
    DebugUtil.logError("BpmTmplFragment", "doSignWork: signing work with other error: httpCode=" + httpCode + ", ex=" + ex);

    // Unlike the other two paths, this one shows no message and never returns early; it only
    // dismisses a visible dialog.
    if( fragment.ongoingDialog != null && fragment.ongoingDialog.isShowing() ) {
        fragment.ongoingDialog.dismiss();
    }
}
}
