/*
 * Progress report for one upload: total size, bytes sent so far, start time in milliseconds, and
 * status.
 */
package com.zentevio.mobile.library.fileupload;

public interface ProcessCb {
    void run(ProcessCbParam param, Object token);

    class ProcessCbParam {
        public String upid;
        public long size;
        public long loaded;
        public long startTime;
        public int status;
    }
}
