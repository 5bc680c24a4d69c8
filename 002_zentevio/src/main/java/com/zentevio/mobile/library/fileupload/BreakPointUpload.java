/*
 * Sends a file and its loaded count as one multipart request. Progress goes to the process
 * callback on the main thread at most every two seconds, and failures go to the error callback.
 */
package com.zentevio.mobile.library.fileupload;

import android.util.Log;

import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.util.CustomMultipartEntity;
import com.zentevio.util.HttpPostSetCallback;

import org.apache.http.client.methods.HttpPost;

class BreakPointUpload {

    private UploadCtx uploadCtx = null;

    /**
     * The request runs inside the constructor, so the constructor only returns once the upload has
     * ended. A failure is logged and, unless the upload was cancelled, reported to the error
     * callback on the main thread.
     */
    public BreakPointUpload(final UploadCtx uploadCtx) {
        this.uploadCtx = uploadCtx;
        // A new upload has loaded set to 0, so it sends breakPoint 0; the File itself goes under
        // the key file.
        uploadCtx.breakUploadData.put("breakPoint", uploadCtx.loaded);
        uploadCtx.breakUploadData.put("file", uploadCtx.file);

        final String logTag = "BreakPointUpload";
        try {
            HcFactory.getGlobalHc().postMultiPartProgress(uploadCtx.breakUploadAction, uploadCtx.breakUploadData, new CustomMultipartEntity.ProgressListener() {

                // This value is set when the listener is built, so the first report comes only
                // after more than 2000 ms. Calls at 1.0 s, 2.1 s and 3.5 s give a single report,
                // at 2.1 s, because 3.5 s is only 1.4 s after it.
                private long lastNotify = System.currentTimeMillis();

                @Override
                public void transferred(final long num, long total) {
                    long now = System.currentTimeMillis();
                    if (now - this.lastNotify > 2000) {
                        this.lastNotify = now;
                        BaseApplication.getApp().runInMain(new BaseApplication.IRunInMain() {
                            @Override
                            protected void exe() {
                                // Each progress report clears the stored reply and data of the
                                // context.
                                uploadCtx.response = null;
                                uploadCtx.dt = null;

                                ProcessCb.ProcessCbParam processCbParam = new ProcessCb.ProcessCbParam();
                                processCbParam.upid = uploadCtx.upid;
                                processCbParam.size = uploadCtx.size;
                                processCbParam.loaded = num;
                                processCbParam.startTime = uploadCtx.startTime;
                                processCbParam.status = uploadCtx.status;

                                if (null != uploadCtx.processCb) {
                                    uploadCtx.processCb.run(processCbParam, uploadCtx.token);
                                }
                            }
                        });
                    }
                }
            }, new HttpPostSetCallback() {
                public void setHttpPost(HttpPost h) {
                    // The live request is stored in the context so that cancel can abort it
                    // mid-transfer.
                    uploadCtx.httpPost = h;
                }
            });
        } catch (Exception ex) {
            Log.e(logTag, "", ex);
            BaseApplication.getApp().runInMain(new BaseApplication.IRunInMain() {
                @Override
                protected void exe() {
                    // Status 0 means cancelled, so a cancelled upload gets no error callback even
                    // though its request failed.
                    if (null != uploadCtx.errorCb && uploadCtx.status != 0) {
                        ErrorCb.ErrorCbParam errorCbParam = new ErrorCb.ErrorCbParam();
                        errorCbParam.upid = uploadCtx.upid;
                        errorCbParam.response = null;

                        uploadCtx.errorCb.run(errorCbParam, uploadCtx.token);
                    }
                }
            });
        }
    }
}
