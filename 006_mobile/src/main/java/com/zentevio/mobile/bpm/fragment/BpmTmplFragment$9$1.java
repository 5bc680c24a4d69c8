/*
 * Callback for files the user picks in the upload dialog from remote storage; the selected list
 * goes straight to the owning fragment's addSelectedAttachments, with no filtering or null check
 * here.
 */
package com.zentevio.mobile.bpm.fragment;

import com.zentevio.mobile.library.component.UploadDlg;

import java.util.List;

class BpmTmplFragment$9$1 implements UploadDlg.UploadGcdCb {
    final BpmTmplFragment$9 outer;

BpmTmplFragment$9$1(BpmTmplFragment$9 param) {
        outer = param;
}

@Override
public void select(List<UploadDlg.GcdFile> selectedFiles) {
    List<UploadDlg.GcdFile> fileList = selectedFiles;
    //User selected GCD files, add them to attachment list.
    BpmTmplFragment.addSelectedAttachments( outer.fragment, fileList );
}
}
