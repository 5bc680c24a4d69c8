package com.zentevio.mobile.library.fileupload;

import org.json.JSONObject;

public interface ErrorCb {
    /**
     * The token is the per-upload JSONObject that is passed to every callback of the same upload.
     */
    void run(ErrorCbParam param, Object token);
    class ErrorCbParam {
        public String upid;
        /**
         * response is null when the upload request threw or its reply could not be parsed. It is
         * {"status": -1} when the init request threw, and otherwise it is the server reply.
         */
        public JSONObject response;
    }
}
