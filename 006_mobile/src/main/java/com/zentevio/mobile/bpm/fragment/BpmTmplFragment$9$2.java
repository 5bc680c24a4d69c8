/*
 * Callback for files the user picks in the upload dialog from the device; the selected list goes
 * straight to the owning fragment's addSelectedAttachments, with no filtering or null check here.
 */
package com.zentevio.mobile.bpm.fragment;

import com.zentevio.mobile.library.component.UploadDlg;

import java.util.List;

class BpmTmplFragment$9$2 implements UploadDlg.UploadLocalCb {
    final BpmTmplFragment$9 outer;

BpmTmplFragment$9$2(BpmTmplFragment$9 param) {
        outer = param;
}

@Override
public void select(List<UploadDlg.LocalFile> selectedFiles) {
    List<UploadDlg.LocalFile> fileList = selectedFiles;
    //User selected local files, add them to attachment list.
    BpmTmplFragment.addSelectedAttachments( outer.fragment, fileList );
}
}
