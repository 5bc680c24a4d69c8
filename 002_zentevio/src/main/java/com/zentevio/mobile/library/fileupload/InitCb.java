/*
 * Called before the init request with name, extension and size, plus the init data map to fill.
 */
package com.zentevio.mobile.library.fileupload;

import java.util.Map;

public interface InitCb {
    void run(InitCbParam param, Map<String, Object> bkdata, Object token);

    class InitCbParam {
        public String upid;
        public String name;
        public String ext;
        public long size;
    }
}
