/*
 * Groups the fixed codes and names the module compares against: app labels, authorization target
 * kinds, user kinds, cabinet authorization levels, file-kind bit flags, version and per-file
 * privileges, and the download URL strings. The URL fields are not constants. They stay null until
 * URL.init() runs, which builds them from the hosts that BaseApplication reports. Code that reads
 * them before that call gets null, or the text "null" when it joins them to a string.
 */
package com.zentevio.mobile.gcd2.util;

import com.zentevio.mobileapp.framework.BaseApplication;

public final class GcdConstants {
	
	public final static class APP {
		public final static String NAME_OF_GCD = "一盘";
		public final static String NAME_OF_NOTEBOOK = "记事本";
		public final static String NAME_OF_CABINET = "Cabinet";
	}
	
	/**
	 * 用于文件夹访问权限认定的 users
	 */
	public final static class CabinetAuthTargetType {
		public final static int USER = 0;
		public final static int DEPARTMENT = 1;
		public final static int COMPANY = 2;
	}
	
	public final static class UserType{
		public final static int COMPANY = 2;
		public final static int STAFF = 4;
	}
	
	/**
	 * <p>0：表示：一盘管理者/企业管理者/创建者
	 * <p>1：表示：文件夹管理者
	 * <p>2：表示：文件夹创建者
	 * <p>3：表示：领导者
	 * <p>4：表示：特权人员—可写
	 * <p>5：表示：特权人员—可见
	 * <p>6：表示：无任何授权
	 * <p>40：表示：特权人员—可写和自己上传的可见
	 * <p>50：表示：特权人员—可见和不可下载
	 */
	public final static class CabinetAuthType {
		public final static int ADMIN = 0;
		public final static int MANAGER = 1;
		public final static int CREATOR = 2;
		public final static int LEADER = 3;
		public final static int WRITE = 4;
		public final static int READ = 5;
		public final static int NONE = 6;
		
		/**
		 * These two levels are 40 and 50, WRITE and READ times ten, so they lie outside the 0 to 6
		 * run of basic levels and cannot be confused with them.
		 */
		public final static int WRITE_SEE_SELF = 40;
		public final static int READ_DOWNLOAD_DENIED = 50;
	}
	
	
	/** 理论上的文件夹深度 */
	public static final int CABINET_DEPTH_MAX = 3;

	
	public final static class FileKind {
		/**
		 * Each kind is a single distinct bit (2^0, 2^4, 2^8, 2^12, 2^16, 2^20), so kinds can be
		 * combined with | and tested with &; for example PERSONAL | SHARE is 257.
		 */
		public final static int PERSONAL = 0b1;        //1
		public final static int MY_SHARE = 0b10000;    //16
		public final static int SHARE = 0b100000000;   //256
		public final static int RECYCLE = 0b1000000000000;     //4096
		public final static int SEARCH = 0b10000000000000000;  //65536
		public final static int COMPANY_NET_DISK = 0b100000000000000000000;  //1048576
	}
	
	public final static class URL{
	
		public static String URL_ZENTEVIO_PREFIX;
		public static String URL_GCD_PREFIX;
		public static String URL_GSHEET_DOWNLOAD_GRID_AS_EXCEL;

		public static String URL_GCD_DOWNLOAD_FILE;
		public static String URL_GCD_DOWNLOAD_PREVIEW;
		
		/**
		 * Must run before any URL field is read, and URL_ZENTEVIO_PREFIX must be assigned before
		 * URL_GCD_PREFIX is built from it. The download URLs end in "?fid=" so callers append a
		 * file id; fid 608 gives ".../downloadFileAction.json?fid=608".
		 */
		public static void init(){
			URL_ZENTEVIO_PREFIX = BaseApplication.httpCommonHost();
			URL_GCD_PREFIX = URL_ZENTEVIO_PREFIX + "/gcd";			
			URL_GCD_DOWNLOAD_FILE = BaseApplication.httpDownloadHost() + "/gcd/fileshare/downloadFileAction.json?fid="; 
			URL_GCD_DOWNLOAD_PREVIEW  = BaseApplication.httpDownloadHost() + "/gcd/fileshare/downloadThumbnail6464Action.json?fid=";
			URL_GSHEET_DOWNLOAD_GRID_AS_EXCEL = BaseApplication.httpDownloadHost() + "/gsheet/downloadGridAsExcelAction.json?fid=";
		}
		
	}
	
	public final static class FileVersionAuth {
		public final static int DOWNLOAD_DENIED = 0;
		public final static int READ = 1;
		public final static int EDITABLE = 2;
	}
	
	/**
	 * 用于单个文件访问权限认定的 privilege
	 * <p>DOWNLOAD_DENIED 则返回 0
	 * <p>READ 则返回 1
	 * <p>EDITABLE 则返回 2
	 */
	public final static class FilePrivilege {
		public final static int ACCESS_REJECT = 0;
		/**
		 * ACCESS_READABLE and ACCESS_WRITABLE occupy separate bits, unlike the plain ordinals 0, 1
		 * and 2 in FileVersionAuth.
		 */
		public final static int ACCESS_READABLE = 0x1;
		public final static int ACCESS_WRITABLE = 0x2;
	}
}
