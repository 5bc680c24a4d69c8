/*
 * Holds app-wide constants for delays, the upload size limit and API identification, plus service
 * URLs built from hosts that BaseApplication reports. The URL fields stay null until initUrl runs,
 * so it must be called before any of them is read. Calling it again rebuilds every URL from the
 * hosts current at that time.
 */
package com.zentevio.mobile.bpm.util;

import com.zentevio.mobileapp.framework.BaseApplication;

public class ResourceConfig {
    /*------------基础常量---------*/
    public static final int LONG_DELAY = 2 * 1000;
    public static final int SHORT_DELAY = 1 * 1000;
    /**
     * The 25L forces long arithmetic: 25 × 1024 × 1024 = 26,214,400 bytes, or 25 MiB.
     */
    public static final Long MAX_UPLOAD_FILE_SIZE = 25L * 1024 * 1024;
    /**
     * Given in milliseconds: 2 × 1000 = 2000, the same value as LONG_DELAY.
     */
    public static final int CALCULATE_FORMULA_INTERVAL = 2 * 1000;
    /**
     * Not final, so it can be reassigned at run time; it starts as "LIST".
     */
    public static String WORK_DISPLAY_TYPE = "LIST";
    public static final String CLIENT_ID = "YOUR_API_KEY";
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String API_SECRET = "YOUR_API_SECRET";
    public static final String APP_NAME = "1445";

    public static String URL_PREFIX_QIYE_BPM;
    public static final String VERSION = "bpm20140114beta21";
    public static String URL_LOAD_LOGIN_INFO;
    public static String URL_PREFIX_QIYE_ASSET;
    public static String URL_DOWNLOAD_PREVIEW_FROM_BPM;
    public static String URL_BREAKPOINT_UPLOAD_ACTION;
    public static String URL_BREAKPOINT_UPLOAD_INIT_ACTION;
    public static String URL_PREFIX_DOWNLOAD;
    public static String URL_DOWNLOAD_PREVIEW_6464_FROM_GCD;
    public static String URL_DOWNLOAD_PREVIEW_160160_FROM_GCD;
    public static String URL_DOWNLOAD_SEAL;
    public static String URL_DOWNLOAD_FILE_FROM_GCD;

    public static void initUrl() {
        URL_LOAD_LOGIN_INFO = BaseApplication.httpCommonHost() + "/bpm/sso";

        URL_PREFIX_QIYE_ASSET = BaseApplication.httpCommonHost() + "/asset";
        // The BPM prefix takes the common host, while the download prefix on the next line takes
        // the download host.
        URL_PREFIX_QIYE_BPM = BaseApplication.httpCommonHost() + "/bpm";
        URL_PREFIX_DOWNLOAD = BaseApplication.httpDownloadHost() + "/bpm";

        // URLs that end in "fid=" or "applyId=" are prefixes: the identifier is appended directly,
        // e.g. prefix + fileId.
        URL_DOWNLOAD_PREVIEW_6464_FROM_GCD = BaseApplication.httpDownloadHost() + "/gcd/fileshare/downloadThumbnail6464Action.json?fid=";
        URL_DOWNLOAD_PREVIEW_160160_FROM_GCD = BaseApplication.httpDownloadHost() + "/gcd/fileshare/downloadThumbnailAction.json?fid=";
        URL_DOWNLOAD_PREVIEW_FROM_BPM = BaseApplication.httpDownloadHost() + "/bpm/attach/download?fid=";

        URL_DOWNLOAD_SEAL = BaseApplication.httpDownloadHost() + "/bpm/file/seal?applyId=";
        // Both breakpoint-upload endpoints take the upload host rather than the common or download
        // host.
        URL_BREAKPOINT_UPLOAD_INIT_ACTION = BaseApplication.httpUploadHost() + "/bpm/breakPointUploadInitAction.json";
        URL_BREAKPOINT_UPLOAD_ACTION = BaseApplication.httpUploadHost() + "/bpm/breakPointUploadAction.json";

        URL_DOWNLOAD_FILE_FROM_GCD = BaseApplication.httpDownloadHost() + "/gcd/fileshare/downloadFileAction.json?fid=";
    }
}
