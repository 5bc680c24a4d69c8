/*
 * Called when an upload finishes, with its upid and the reply's data object.
 */
package com.zentevio.mobile.library.fileupload;

import org.json.JSONObject;

public interface SuccessCb {
    void run(SuccessCbParam param, Object token);
    class SuccessCbParam {
        public String upid;
        public JSONObject dt;
    }
}
