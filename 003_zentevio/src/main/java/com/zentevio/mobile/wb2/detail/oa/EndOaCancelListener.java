/*
 * Cancel handler for the end-approval confirm dialog: clicking it just dismisses the dialog. It
 * also carries the detail fragment, so EndActivityTask can reach that fragment's activity after an
 * end request succeeds.
 */
package com.zentevio.mobile.wb2.detail.oa;

import android.view.View;

import com.zentevio.mobile.library.component.ConfirmDlg;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobileapp.framework.ConcurrentInitHelper;

class EndOaCancelListener extends WbOnClickListener {

    final OaApprovalDetailFrag frag;
    final ConfirmDlg dlg;
    
    EndOaCancelListener(OaApprovalDetailFrag frag,ConcurrentInitHelper concurrentInitHelper,ConfirmDlg dlg){
        super(concurrentInitHelper);
        this.frag = frag;
        this.dlg = dlg;
    }
    
    @Override
    public void doClick(View arg0) {
        dlg.dismiss();
    }
}
