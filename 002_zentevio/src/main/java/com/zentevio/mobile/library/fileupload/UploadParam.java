/*
 * Input to upload(): the init and upload actions, the optional callbacks, and the file, which must
 * be non-null.
 */
package com.zentevio.mobile.library.fileupload;

import java.io.File;

public class UploadParam {
    public String breakUploadInitAction;
    public String breakUploadAction;

    public InitCb InitCb;
    public StartCb startCb;
    public ProcessCb processCb;
    public SuccessCb successCb;
    public ErrorCb errorCb;

    public File file;
}
