/*
 * Callback run after a sign action completes, which picks the next step from the finish flag and
 * the action type: either close this process, message the all-works process and then close, or
 * stay open and load the returned Work into the fragment.
 */
package com.zentevio.mobile.bpm.fragment;

import com.zentevio.mobile.bpm.activity.BpmAllWorksActivity;
import com.zentevio.mobile.bpm.domain.Work;
import com.zentevio.mobile.bpm.util.OnCallbackListener;
import com.zentevio.mobileapp.framework.IGcontext;

class BpmTmplFragment$18$1 implements OnCallbackListener {
    final BpmTmplFragment$18 outer;
private final boolean finishSelf;
private final String actionType;
private final Work data;

BpmTmplFragment$18$1(BpmTmplFragment$18 param, boolean finishSelf,
                     String actionType, Work data) {
        outer = param;
        this.finishSelf = finishSelf;
        this.actionType = actionType;
        this.data = data;
}

@Override
public void onCallback() {
    // finishSelf is checked first, so when it is true the action type is never looked at.
    if( finishSelf ) {
        BpmTmplFragment.getParentActivity( outer.fragment ).gapiProcClose();
    } else if("BCKPREVIOUS".equals(actionType) || "BCKFRONTIER".equals(actionType) || "CANCEL".equals(actionType)) {
        BpmTmplFragment.getParentActivity( outer.fragment ).gapiProcClose();
    } else if("START".equals(actionType) || "NEXT".equals(actionType) || "TERMINAL".equals(actionType)) {
        // START, NEXT and TERMINAL send a message to the process named by BpmAllWorksActivity's
        // class name, with the other three fields null, before this process closes.
        IGcontext.ProcParam p = new IGcontext.ProcParam( BpmAllWorksActivity.class.getName(), null, null, null );
        outer.fragment.gapiSendMsgToProc(p);
        BpmTmplFragment.getParentActivity( outer.fragment ).gapiProcClose();
    } else {
        // Any other action keeps the screen open: the state becomes 1, and workId, work and
        // attachments all come from the returned Work, with attachments read back through getWork
        // after setWork.
        BpmTmplFragment.setWorkState( outer.fragment, 1 );
        BpmTmplFragment.setWorkId( outer.fragment, data.getWid() );
        BpmTmplFragment.setWork( outer.fragment, data );
        BpmTmplFragment.setAttachments( outer.fragment, BpmTmplFragment.getWork( outer.fragment ).getAttachments() );
    }
}
}
