/*
 * Upload init callback that logs the init data map and then writes the fragment's workId into it
 * under "wid"; the map is changed in place, and workId is read when the callback runs, not when it
 * is built.
 */
package com.zentevio.mobile.bpm.fragment;

import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.library.fileupload.InitCb;

import java.util.Map;

class BpmTmplFragment$12 implements InitCb {
    final BpmTmplFragment fragment;

BpmTmplFragment$12(BpmTmplFragment bpmTmplFragment) {
        fragment = bpmTmplFragment;
}

@Override
public void run(InitCb.InitCbParam initCbParam, Map<String, Object> breakUploadInitData, Object token) {
    DebugUtil.logDebug("BpmTmplFragment", "addAttachmentOfLocalFile: under init callback: breakUploadInitData=" + breakUploadInitData);
    breakUploadInitData.put("wid", fragment.workId);
}
}
