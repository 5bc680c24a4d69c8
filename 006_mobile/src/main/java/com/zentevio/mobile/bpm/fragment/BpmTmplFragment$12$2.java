/*
 * Click handler that opens a chosen file through BpmUtil.openFileFromGcd, passing the fragment's
 * parent activity and the captured file's name, size, id and extension, with false and null as the
 * final arguments.
 */
package com.zentevio.mobile.bpm.fragment;

import android.view.View;

import com.zentevio.mobile.bpm.util.BpmUtil;
import com.zentevio.mobile.library.component.UploadDlg;

class BpmTmplFragment$12$2 implements View.OnClickListener {
    final BpmTmplFragment$12 outer;
private final UploadDlg.GcdFile file;

BpmTmplFragment$12$2(BpmTmplFragment$12 param, UploadDlg.GcdFile file) {
        outer = param;
        this.file = file;
}

@Override
public void onClick(View v) {
    BpmUtil.openFileFromGcd(BpmTmplFragment.getParentActivity( outer.fragment ), file.getName(), file.getSize(), 
            file.getId(), file.getExt(), false, null);
}
}
