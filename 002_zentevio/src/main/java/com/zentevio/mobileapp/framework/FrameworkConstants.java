/*
 * Collects the framework's shared constants: the log tag prefix used by every getLogTag in this
 * package, broadcast action names passed between components, and intent and callback parameter
 * keys. It also holds helpers that build action ids by prefixing.
 */
package com.zentevio.mobileapp.framework;

public class FrameworkConstants {
	public static final boolean EX_CATCHED = true;
	public static final String LOG_TAG_PREFIX = "zentevio:";
	public static final String ZENTEVIO_MAIN_PACKAGE_NAME = "com.zentevio.mobile";
	public static final int PACKAGE_LENGTH = 500;
	//baidu
	public static final String BAIDU_MOBILE_MAP_KEY = "YOUR_BAIDU_MOBILE_MAP_KEY";
	public static final String BAIDU_BROWSER_MAP_KEY = "YOUR_BAIDU_BROWSER_MAP_KEY";
	
	public static final String PERMISSION_ZENTEVIO_APP = "com.zentevio.mobile.permission.gleasyapp";

	public static final String MSG_APP_CLOSE = "com.zentevio.mobile.appclose";
	public static final String MSG_PAGE_CLOSE = "com.zentevio.mobile.pageclose";
	public static final String MSG_GAPP_RESTART = "com.zentevio.mobile.gapprestart";
	public static final String MSG_USER_CHANGE = "com.zentevio.mobile.userchange";
	public static final String MSG_USER_LONGIN_SUCCESS = "com.zentevio.mobile.loginSuccess";
	/**
	 * BaseGnotifier cancels its notifications on this action, and MSG_USER_LONGIN_SUCCESS triggers
	 * its onReLoginSuccess hook.
	 */
	public static final String MSG_USER_LOGOUT = "com.zentevio.mobile.logout";
	
	public static final String MSG_GLOBAL_EVT_NOTIFY = "com.zentevio.mobile.globalEvtNotify";
	public static final String MSG_EXE_FUNC_REF = "com.zentevio.mobile.exeFuncRef";
	
	public static class LocalFiles {
		/**
		 * These names are non-final statics, so any code can reassign them at runtime; the same
		 * holds for ALBUM_STORAGE_DIR.
		 */
		public static String STACK_FILE = "stackFile.txt";
		public static String PERFORMANCE_FILE = "performanceFile.txt";
	}

	private static final String MSG_CALLBACK_ACTION_PREFIX = "callback:";
	private static final String MSG_APP_SERVICE_PREFIX = "appService:";

	/**
	 * For example, callback id "42" yields "callback:42" while genAppServiceActionId yields
	 * "appService:42", so the two kinds of ids never produce the same action.
	 */
	public static final String genCallbackActionId(String callbackId) {
		return MSG_CALLBACK_ACTION_PREFIX + callbackId;
	}

	public static final String genAppServiceActionId(String callbackId) {
		return MSG_APP_SERVICE_PREFIX + callbackId;
	}

	/** 回调Intent传参值名常量值 */
	public static class CallbackIntentKeyName {
		public static final String FUNC_ID = "$$$funcId$$$";
		public static final String PARAM = "$$$param$$$";
	}

	/** 回调参数中的key值名常量值 */
	public static class CallbackParamsKeyName {
		public static final String POSITION = "position";
		public static final String FLAG = "flag";
		public static final String PACKAGE_SIZE = "package_size";
		public static final String MULTI_PACKAGE = "multi_package";
	}
	
	/**
	 * APP服务名-属性/方法名常量值
	 */
	public static class AppService {
		/** 操作系统信息属性名常量值 */
		public static final String OS = "com.zentevio.mobile.app.os";
	}

	/**
	 * GlobalEvent的属性/方法名常量值
	 */
	public static class GlobalEvt {
	}

	/**
	 * Subdirectory name that CameraHelper.getAlbumDir passes to AlbumStorageDirFactory for
	 * captured photos.
	 */
	public static String ALBUM_STORAGE_DIR = "zentevioApp";
}
