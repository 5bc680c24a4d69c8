/*
 * Per-upload state shared by FileUploader's steps and its main-thread callbacks, looked up by
 * upid.
 */
package com.zentevio.mobile.library.fileupload;

import java.io.File;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

class UploadCtx {
    public String upid;
    public String breakUploadInitAction;
    public Map<String, Object> breakUploadInitData;
    public String breakUploadAction;
    public Map<String, Object> breakUploadData;
    public InitCb initCb;
    public StartCb startCb;
    public ProcessCb processCb;
    public SuccessCb successCb;
    public ErrorCb errorCb;
    public File file;
    public String name;
    public String ext;
    public long size;
    /**
     * Starts at 0, is sent as breakPoint, and becomes size on success.
     */
    public long loaded;
    // 0 cancelled, 1 created, 2 initialised, 3 uploading, 4 succeeded, 5 failed
    public int status;
    public long startTime;
    public JSONObject response;
    public JSONObject dt;
    /**
     * A fresh JSONObject per upload, passed to each callback as the token.
     */
    public Object token;
    public HttpPost httpPost;
}
