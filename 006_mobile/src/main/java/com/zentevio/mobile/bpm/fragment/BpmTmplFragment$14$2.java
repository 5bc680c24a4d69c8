/*
 * Click handler that opens the captured local file with FileUtil.openLocalFile, passing the
 * fragment's parent activity.
 */
package com.zentevio.mobile.bpm.fragment;

import android.view.View;

import com.zentevio.mobile.platform.FileUtil;

import java.io.File;

class BpmTmplFragment$14$2 implements View.OnClickListener {
    final BpmTmplFragment$14 outer;
private final File localFile;

BpmTmplFragment$14$2(BpmTmplFragment$14 param, File file) {
        outer = param;
        localFile = file;
}

@Override
public void onClick(View v) {
    FileUtil.getInstance().openLocalFile(localFile, BpmTmplFragment.getParentActivity( outer.fragment ));
}
}
