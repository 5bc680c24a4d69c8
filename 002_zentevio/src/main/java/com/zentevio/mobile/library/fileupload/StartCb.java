/*
 * Called after a successful init of a non-empty file, with the reply data and the upload data map.
 */
package com.zentevio.mobile.library.fileupload;

import java.util.Map;

import org.json.JSONObject;

public interface StartCb {
    void run(StartCbParam param, Map<String, Object> bkdata, Object token);
    class StartCbParam {
        public String upid;
        public JSONObject dt;
    }
}
