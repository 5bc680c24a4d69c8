/*
 * Shared names for the framework: the main package and its permission, local file names for crash
 * and performance data, broadcast action names for global events, intent extra keys for callbacks,
 * and helpers that build prefixed action ids.
 */
package com.zentevio.mobileapp.framework;

public class FrameworkConstants {
	public static final String LOG_TAG_PREFIX = "zentevio:";
	public static final boolean EX_CATCHED = true;
	public static final String ZENTEVIO_MAIN_PACKAGE_NAME = "com.zentevio.mobile";
	public static final String PERMISSION_ZENTEVIO_APP = ZENTEVIO_MAIN_PACKAGE_NAME + ".permission.gleasyapp";

	public static class LocalFiles {
		/**
		 * The crash handler appends to this file and the report sender reads it and deletes it.
		 * The field is not final.
		 */
		public static String STACK_FILE = "stackFile.txt";
		public static String PERFORMANCE_FILE = "performanceFile.txt";
	}

	public static final String BAIDU_MOBILE_MAP_KEY = "YOUR_BAIDU_MOBILE_MAP_KEY";
	public static final String BAIDU_BROWSER_MAP_KEY = "YOUR_BAIDU_BROWSER_MAP_KEY";

	public static String ALBUM_STORAGE_DIR = "zentevioApp";

	public static class GlobalEvt {
	}

	/**
	 * 全局事件通知EVENT NAME
	 */
	public static final String MSG_GLOBAL_EVT_NOTIFY = "com.zentevio.mobile.globalEvtNotify";

	/**
	 * 页面回收EVENT NAME
	 */
	public static final String MSG_PAGE_CLOSE = "com.zentevio.mobile.pageclose";

	/**
	 * 当前用户变更通知EVENT NAME.
	 */
	public static final String MSG_USER_CHANGE = "com.zentevio.mobile.userchange";

	/**
	 * event log out
	 */
	public static final String MSG_USER_LOGOUT = "com.zentevio.mobile.logout";

	/**
	 * event log in
	 */
	public static final String MSG_USER_LONGIN_SUCCESS = "com.zentevio.mobile.loginSuccess";

	public static final String MSG_EXE_FUNC_REF = "com.zentevio.mobile.exeFuncRef";

	/**
	 * gapp restart
	 */
	public static final String MSG_GAPP_RESTART = "com.zentevio.mobile.gapprestart";
	
	/**
	 * gapp is close
	 */
	public static final String MSG_APP_CLOSE = "com.zentevio.mobile.appclose";

	/**
	 * Extra keys for a callback's function id and its parameter, padded with $$$ on both sides.
	 */
	public static class CallbackIntentKeyName {
		public static final String FUNC_ID = "$$$funcId$$$";
		public static final String PARAM = "$$$param$$$";
	}

	private static final String MSG_CALLBACK_ACTION_PREFIX = "callback:";
	private static final String MSG_APP_SERVICE_PREFIX = "appService:";

	/**
	 * Prefixes the name, e.g. "os" gives "appService:os", while genCallbackActionId("os") gives
	 * "callback:os", so the two kinds of action id never collide.
	 */
	public static final String genAppServiceActionId(String name) {
		return FrameworkConstants.MSG_APP_SERVICE_PREFIX + name;
	}

	public static final String genCallbackActionId(String name) {
		return MSG_CALLBACK_ACTION_PREFIX + name;
	}

	public static class AppService {
		public static final String OS = ZENTEVIO_MAIN_PACKAGE_NAME + ".app.os";
	}
}
