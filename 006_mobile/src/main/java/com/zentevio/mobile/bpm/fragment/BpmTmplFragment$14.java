/*
 * Upload progress callback that turns the loaded amount into a whole percentage and writes it into
 * the progress label of the attachment row tagged with this upload's id.
 */
package com.zentevio.mobile.bpm.fragment;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.library.fileupload.ProcessCb;

class BpmTmplFragment$14 implements ProcessCb {
    final BpmTmplFragment fragment;

BpmTmplFragment$14(BpmTmplFragment bpmTmplFragment) {
        fragment = bpmTmplFragment;
}

@Override
public void run(ProcessCb.ProcessCbParam processCbParam, Object token) {
    DebugUtil.logDebug("BpmTmplFragment", "addAttachmentOfLocalFile: under process callback: loaded=" + processCbParam.loaded);
    // The double cast avoids integer division: 512 loaded of 2048 gives 0.25 × 100 = 25, and the
    // int cast truncates any fraction.
    int p = (int)((double)processCbParam.loaded / processCbParam.size * 100);

    LinearLayout relateItemLayout = (LinearLayout)fragment.attachmentItemContainer.findViewWithTag(processCbParam.upid);
    TextView uploadProcess = (TextView)relateItemLayout.findViewById(R.id.bpmUploadProcess);
    uploadProcess.setText(p + "%");
}
}
