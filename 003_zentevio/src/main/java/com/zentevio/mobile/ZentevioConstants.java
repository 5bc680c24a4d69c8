/*
 * Central names for the app: the package name, log prefix, server URLs, preference file names,
 * per-user cache file names, attendance filter codes, database names and versions, and broadcast
 * action strings. The URL fields are mutable statics with no initial value, so they stay null
 * until initUrl builds them from BaseApplication's host getters. ZentevioApplication.onCreate
 * makes that call.
 */
package com.zentevio.mobile;

import com.zentevio.mobileapp.framework.BaseApplication;

public class ZentevioConstants {
	public static final String APPLICATION_PACKAGE_NAME = "com.zentevio.mobile";
	/**
	 * Separate from BuildConfig.DEBUG, which is false; the two flags do not affect each other.
	 */
	public static final boolean DEBUG = true;

	public static final String TAG_PREFIX = "zentevio:";
	public static String URL_CLOUD_IM;
	public static String DOWNOAD_HOST;
	public static String UPLOAD_HOST;
	public static String ASSET_PREFIX;
	public static String URL_ATTENDANCE;
	public static String BAIDU_MOBILE_MAP_KEY;
	//查询我的考勤
	public static String URL_ATTENDANCE_QUERY_MINE;
	//查询考勤详情
	public static String URL_ATTENDANCE_QUERY_DETAIL;
	//登记签到信息
	public static String URL_ATTENDANCE_SIGN_IN;
	//登记签退信息
	public static String URL_ATTENDANCE_SIGN_OUT;
	//获取服务器时间
	public static String URL_ATTENDANCE_SERVER_TIME;
	//获取当天考勤信息
	public static String URL_ATTENDANCE_TODAY_SHEETS;
	//记录位置
	public static String URL_ATTENDANCE_RECORD_POSITION;

	//初始化和动态域名相关的URL值
	public static void initUrl() {
		// Example: with a common host H this becomes "H/plugins/cloud-im".
		URL_CLOUD_IM = BaseApplication.httpCommonHost() + "/plugins/cloud-im";

		// 文件下载地址
		DOWNOAD_HOST = BaseApplication.httpDownloadHost();
		// 文件上传地址
		UPLOAD_HOST = BaseApplication.httpUploadHost();
		// 定制资源地址
		ASSET_PREFIX = BaseApplication.httpAssetHost();

		// This must be assigned before the lines below, because they are built from it; moving it
		// after them would put "null" at the start of each of those URLs.
		URL_ATTENDANCE =  BaseApplication.httpCommonHost() + "/attendance";
		BAIDU_MOBILE_MAP_KEY = "YOUR_BAIDU_MAP_KEY";

		// Each attendance endpoint is URL_ATTENDANCE plus a path, for example
		// "H/attendance/sheet/signIn.json" for host H.
		URL_ATTENDANCE_QUERY_MINE =  URL_ATTENDANCE + "/sheet/myAttendanceDetail.json";
		URL_ATTENDANCE_QUERY_DETAIL =  URL_ATTENDANCE + "/sheet/myShees.json";
		URL_ATTENDANCE_SIGN_IN =  URL_ATTENDANCE + "/sheet/signIn.json";
		URL_ATTENDANCE_SIGN_OUT =  URL_ATTENDANCE + "/sheet/signOut.json";
		URL_ATTENDANCE_SERVER_TIME =  URL_ATTENDANCE + "/sheet/getServerTime.json";
		URL_ATTENDANCE_TODAY_SHEETS =  URL_ATTENDANCE + "/sheet/queryStaffTodaySheets.json";
		URL_ATTENDANCE_RECORD_POSITION =  URL_ATTENDANCE + "/position/recordPosition.json";
	}
	/**
	 * This is a non-static inner class that holds only compile-time constants, which is what lets
	 * it declare static fields on Java levels before 16. The values are read without an instance,
	 * as ZentevioConstants.PRIVATE_DIR.ALBUM_STORAGE_DIR.
	 */
	public class PRIVATE_DIR {
		public static final String ALBUM_STORAGE_DIR = "zentevioApp";
		
		public class Im {
			public static final String IM_RECORDER = "imRecorder";
		}
	}
	/**
	 * Changing any of these names makes every reader and writer of that constant use a different
	 * store, so data saved under the old name is no longer found.
	 */
	public class SharedPrefInfo {
		public static final String SHAREDPREFERENCES_LOGININFO = "loginInfoSp";
		public static final String CURRENT_LOGININFO = "currentLoginInfoSp";
		public static final String IM_AUDIO = "imAudio";
		//消息中心顶部区域
		public static final String MSG_CENTER_TOP_INFO_SP = "msgCenterTopInfoSp";
		public static final String OS_SETTING = "osSetting";
		public static final String SHAREDPREFERENCES_GCD = "gcd";
		public static final String APK_PLUG = "apkPlug";
		public static final String ATTENDANCE_MYATT_SHARED_PREFERENCES_NAME = "MyAttendance";
		public static final String ATTENDANCE_DETAIL_SHARED_PREFERENCES_NAME = "AttendanceDetail";
		public static final String SHAREDPREFERENCES_ATTENDANCE = "attendance";
		public static final String SHAREDPREFERENCES_ATTENDANCE_POSTLOCATION = "attendance.postlocation";
		public static final String SHAREDPREFERENCES_ATTENDANCE_SIGNINNOTIFY = "attendance.signinnotify";
	}

	/**
	 * Per-user file names are built as prefix + uid + ".jobj". For example,
	 * getCacheFile(STAFFS_CACHE_FILE_PREFIX, 42L) gives "zentevioContactModelStaffsCache42.jobj",
	 * and a null uid gives "...null.jobj" through string concatenation.
	 */
	public static class LocalFiles {
		public static final String BOXES_MAP_CACHE_FILE_PREFIX = "zentevioBoxesMapCache";
		public static final String STAFFS_CACHE_FILE_PREFIX = "zentevioContactModelStaffsCache";
		public static final String DEPARTMENTS_CACHE_FILE_PREFIX = "zentevioContactModelDepartmentsCache";
		public static final String COMPANY_CACHE_FILE_PREFIX = "zentevioContactModelCompanyCache";
		public static final String USERINFOS_CACHE_FILE_PREFIX = "zentevioContactModelUserInfosCache";
		public static final String CARDS_CACHE_FILE_PREFIX = "zentevioContactModelCardsCache";
		public static final String DELETEDSTAFFS_CACHE_FILE_PREFIX = "zentevioContactModelDeletedStaffsCache";
		/**
		 * These two prefixes are private, so they are reached only through getContactCacheFile and
		 * getCard4EmailListFile.
		 */
		private static final String CONTACT_CACHE_FILE_PREFIX = "zentevioContactCache";
		private static final String CARD4EMAIL_LIST_FILE_PREFIX = "card4EmailListFile";
		public static final String getCacheFile(String preFix, Long uid) {
			return preFix + uid + ".jobj";
		}
		public static final String getContactCacheFile(Long uid) {
			return CONTACT_CACHE_FILE_PREFIX + uid + ".jobj";
		}
		public static final String getCard4EmailListFile(Long uid) {
			return CARD4EMAIL_LIST_FILE_PREFIX + uid + ".jobj";
		}
	}
	/**
	 * The filter codes are the distinct ints 0 through 7.
	 */
	public static final int ATTENDANCE_FILTERTYPE_ALL = 0; 
	public static final int ATTENDANCE_FILTERTYPE_LATE = 1;
	public static final int ATTENDANCE_FILTERTYPE_EARLY = 2;
	public static final int ATTENDANCE_FILTERTYPE_ABSENT = 3;
	public static final int ATTENDANCE_FILTERTYPE_NOSIGNOUT = 4;
	public static final int ATTENDANCE_FILTERTYPE_OVERTIME = 5;
	public static final int ATTENDANCE_FILTERTYPE_ALLEXCEPTION = 6;
	public static final int ATTENDANCE_FILTERTYPE_NOSIGNIN = 7;

	/**
	 * Each database name is paired with its version number, and both are 2.
	 */
	public static final String DATABASE_COMMON = "gleasycommon";
	public static final int DATABASE_COMMON_VERSION = 2;
	public static final String DATABASE_WORKBENCH = "workbench";
	public static final int DATABASE_WORKBENCH_VERSION = 2;
	/**
	 * Every action string is placed under the "com.zentevio.mobile." namespace.
	 */
	public static final String ACTION_UPLOAD_BCAST = "com.zentevio.mobile.fileUploadBCast";
	// 消息定义群
	public static final String MSG_USER_CHANGE = "com.zentevio.mobile.userchange";
	public static final String MSG_LONG_CONN_BCAST = "com.zentevio.mobile.longConnBCast"; // 长连广播
	public static final String MSG_EXE_FUNC_REF = "com.zentevio.mobile.exeFuncRef";
	public static final String MSG_GLOBAL_EVT_NOTIFY = "com.zentevio.mobile.globalEvtNotify"; //全局事件
	public static final String MSG_HEARTBEAT = "com.zentevio.mobile.heartbeat"; //心跳消息
	public static final String MSG_FILE_DOWNLOAD_PROCESS = "com.zentevio.mobile.fileDownloadProcess"; // 下载状态变更
	public static final String MSG_APP_CLOSE = "com.zentevio.mobile.appclose"; // 软件关闭
	public static final int NOTIFICATION_ID_DOWNLOAD = 1000;
}
