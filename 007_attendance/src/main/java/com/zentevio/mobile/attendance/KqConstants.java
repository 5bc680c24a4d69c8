/*
 * Holds the attendance module's shared constants: request and notification codes, filter and
 * coordinate codes, message names, shared-preference names and keys, date formats and server URLs.
 * The URL fields are mutable statics. Their initializers run while URL_ATTENDANCE is still null,
 * and initUrl, called from AttendanceApplication.onCreate, rebuilds each one from the hosts
 * BaseApplication reports. getString reads string resources through the running application.
 */
package com.zentevio.mobile.attendance;

import com.zentevio.mobileapp.framework.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class KqConstants {
	public static final String APPLICATION_PACKAGE_NAME = "com.zentevio.mobile";
	public static final String TAG_PREFIX = "zentevio:";
	public static String ALBUM_STORAGE_DIR = "zentevioApp";
	public static final String DATABASE_WORKBENCH = "workbench";
    public static final int DATABASE_WORKBENCH_VERSION = 2;
    public static final String DATABASE_COMMON = "gleasycommon";
    public static final int DATABASE_COMMON_VERSION = 2;
    public static final String LOGIN_INFO_FILE_NAME = "LoginInfo.txt";
    public static final int PAGE_SIZE = 15;
    public static final int SIGN_IN = 0;
    public static final int SIGN_OUT = 1;
    /**
     * Has the same value, 1, as SIGN_OUT, so a check against either constant matches both.
     */
    public static final int SIGN_AUTO = 1;
    /**
     * The request codes are distinct (1 and 2), so a result callback can tell a camera return from
     * a position-search return.
     */
    public static final int REQUEST_CODE_CAMERA = 1;
    public static final int REQUEST_CODE_POSITION_SEARCH = 2;
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final boolean DEBUG = true;

    //通知
    public static final int NOTIFICATION_ID_DOWNLOAD = 1000;
    /**
     * Works out as 1000 + 1 = 1001, so this notification and the download notification keep
     * separate ids and neither replaces the other.
     */
    public static final int MSG_CENTER_NOTIFICATION_ID = NOTIFICATION_ID_DOWNLOAD + 1;

    //考勤筛选条件：0全部、1迟到、2早退、3缺席、4未签退、5加班、6全部异常、7未签到
    public static final int ATTENDANCE_FILTERTYPE_ALL = 0;
    public static final int ATTENDANCE_FILTERTYPE_LATE = 1;
    public static final int ATTENDANCE_FILTERTYPE_EARLY = 2;
    public static final int ATTENDANCE_FILTERTYPE_ABSENT = 3;
    public static final int ATTENDANCE_FILTERTYPE_NOSIGNOUT = 4;
    public static final int ATTENDANCE_FILTERTYPE_OVERTIME = 5;
    public static final int ATTENDANCE_FILTERTYPE_ALLEXCEPTION = 6;
    public static final int ATTENDANCE_FILTERTYPE_NOSIGNIN = 7;

    //坐标类型
    public static final Byte COOR_TYPE_NONE = 0x00; // 未知
    public static final Byte COOR_TYPE_WGS84 = 0x01; // GPS
    public static final Byte COOR_TYPE_GCJ02 = 0x02; // 国测局坐标 高德地图
    public static final Byte COOR_TYPE_BD09 = 0x03; // 百度墨卡托坐标
    public static final Byte COOR_TYPE_BD09LL = 0x04; // 百度经纬度坐标

    /**
     * MESSAGE BRIDGE NAME ...
     */
    public static final String MSG_APP_CLOSE = "com.zentevio.mobile.appclose";

    /**
     * These names repeat the APPLICATION_PACKAGE_NAME prefix as literal text instead of building
     * on the constant, so changing that constant leaves them as they are.
     */
    public static final String MSG_LONG_CONN_BCAST = "com.zentevio.mobile.longConnBCast";

    public static final String MSG_EXE_FUNC_REF = "com.zentevio.mobile.exeFuncRef";

    public static final String MSG_GLOBAL_EVT_NOTIFY = "com.zentevio.mobile.globalEvtNotify";

    public static final String MSG_HEARTBEAT = "com.zentevio.mobile.heartbeat";

    public static final String MSG_FILE_DOWNLOAD_PROCESS = "com.zentevio.mobile.fileDownloadProcess";

    public static final String MSG_USER_CHANGE = "com.zentevio.mobile.userchange";

    /**
     * Null until initUrl runs, as are DOWNOAD_HOST, ASSET_PREFIX and URL_ATTENDANCE below.
     */
    public static String URL_CLOUD_IM;

    public static String DOWNOAD_HOST;

    public static String ASSET_PREFIX;

    public static String URL_ATTENDANCE;

    /**
     * This is evaluated during class initialization while URL_ATTENDANCE is still null, so string
     * concatenation gives "null/sheet/myAttendanceDetail.json". This field and the endpoint fields
     * after it hold usable values only after initUrl replaces them.
     */
    public static String URL_ATTENDANCE_QUERY_MINE = KqConstants.URL_ATTENDANCE + "/sheet/myAttendanceDetail.json";
    public static String URL_ATTENDANCE_QUERY_DETAIL = KqConstants.URL_ATTENDANCE + "/sheet/myShees.json";
    public static String URL_ATTENDANCE_SIGN = KqConstants.URL_ATTENDANCE + "/sheet/sign.json";
    public static String URL_ATTENDANCE_SERVER_TIME = KqConstants.URL_ATTENDANCE + "/sheet/getServerTime.json";
    public static String URL_ATTENDANCE_TODAY_SHEETS = KqConstants.URL_ATTENDANCE + "/sheet/queryStaffTodaySheets.json";
    /**
     * Ends in "?id=" so callers append the image id directly; id 42 gives
     * ".../downloadImage.json?id=42".
     */
    public static String URL_ATTENDANCE_LOADIMG = KqConstants.URL_ATTENDANCE + "/downloadImage.json?id=";
    public static String URL_ATTENDANCE_COPYFILETOGCD = KqConstants.URL_ATTENDANCE + "/copyFileToGcd.json";
    public static String URL_ATTENDANCE_QUERYPOSITIONS = KqConstants.URL_ATTENDANCE + "/position/queryPositions.json";

    /** 根据应用的主机地址初始化 URL */
    public static void initUrl() {
        // With a common host H this becomes "H/plugins/cloud-im", while the download and asset
        // hosts are stored as returned.
        KqConstants.URL_CLOUD_IM = BaseApplication.httpCommonHost() + "/plugins/cloud-im";
        KqConstants.DOWNOAD_HOST = BaseApplication.httpDownloadHost();
        KqConstants.ASSET_PREFIX = BaseApplication.httpAssetHost();

        // Must be set before the lines below, which all read it; with host H, URL_ATTENDANCE_SIGN
        // becomes "H/attendance/sheet/sign.json".
        KqConstants.URL_ATTENDANCE = BaseApplication.httpCommonHost() + "/attendance";
        // Each path here must match its field initializer above. A new endpoint needs a line in
        // both places, or it keeps its "null/..." value.
        KqConstants.URL_ATTENDANCE_QUERY_MINE = KqConstants.URL_ATTENDANCE + "/sheet/myAttendanceDetail.json";
        KqConstants.URL_ATTENDANCE_QUERY_DETAIL = KqConstants.URL_ATTENDANCE + "/sheet/myShees.json";
        KqConstants.URL_ATTENDANCE_SIGN = KqConstants.URL_ATTENDANCE + "/sheet/sign.json";
        KqConstants.URL_ATTENDANCE_SERVER_TIME = KqConstants.URL_ATTENDANCE + "/sheet/getServerTime.json";
        KqConstants.URL_ATTENDANCE_TODAY_SHEETS = KqConstants.URL_ATTENDANCE + "/sheet/queryStaffTodaySheets.json";
        KqConstants.URL_ATTENDANCE_LOADIMG = KqConstants.URL_ATTENDANCE + "/downloadImage.json?id=";
        KqConstants.URL_ATTENDANCE_COPYFILETOGCD= KqConstants.URL_ATTENDANCE + "/copyFileToGcd.json";
        KqConstants.URL_ATTENDANCE_QUERYPOSITIONS= KqConstants.URL_ATTENDANCE + "/position/queryPositions.json";
    }

	/**
	 * Gives a four-digit year, month and day joined by hyphens. DATE_FORMAT2 gives a two-digit
	 * month and day, each followed by its Chinese character.
	 */
	public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
	public static SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("MM月dd日", Locale.CHINESE);

	/**
	 * Looks the id up in the resources of the application that AttendanceApplication.getApp()
	 * returns.
	 */
	public static String getString(int resourceId) {
		return AttendanceApplication.getApp().getResources().getString(resourceId);
	}

	/**
	 * Passes arg as the only format argument, which fills the resource string's first placeholder.
	 */
	public static String getString(int resourceId, String arg) {
		return AttendanceApplication.getApp().getResources().getString(resourceId, arg);
	}

    /**
     * Declared as a non-static inner class, but every member is a compile-time String constant, so
     * code reads them as KqConstants.SharedPrefInfo.NAME with no instance needed.
     */
    public class SharedPrefInfo {
        public static final String SHAREDPREFERENCES_LOGININFO = "loginInfoSp";

        public static final String SHAREDPREFERENCES_ATTENDANCE = "attendance";

        public static final String SHAREDPREFERENCES_ATTENDANCE_POSTLOCATION = "attendance.postlocation";

        public static final String SHAREDPREFERENCES_ATTENDANCE_SIGNINNOTIFY = "attendance.signinnotify";

        /**
         * 一些共用的变量在这里
         */
        public static final String SHAREDPREFERENCES_GCD = "gcd";

        public static final String MSG_CENTER_TOP_INFO_SP = "msgCenterTopInfoSp";

        //我的考勤筛选条件
        public static final String ATTENDANCE_MYATT_SHARED_PREFERENCES_NAME = "MyAttendance";
        public static final String KEY_FILTER_TYPE = "filterType";
        public static final String KEY_PAGE = "page";
        public static final String KEY_BEGIN_DATE = "beginDate";
        public static final String KEY_END_DATE = "endDate";

        //传值用KEY
        public static final String BUNDLE_NAME_SHARED_PREFERENCES = "SharedPreferencesName";
        public static final String KEY_PAGE_SIZE = "pageSize";
        public static final String ATTENDANCE_DETAIL_SHARED_PREFERENCES_NAME = "AttendanceDetail";


    }
}
