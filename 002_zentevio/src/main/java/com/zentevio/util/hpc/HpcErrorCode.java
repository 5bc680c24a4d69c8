package com.zentevio.util.hpc;

/**
 * Codes carried by HpcException and read back through getErrorCode.
 */
public interface HpcErrorCode {
	
	public static final int OK = 0;
	// 输入的操作列表为空，或者 Null
	public static final int TASKS_IS_NULL = 302;
	// 当前线程池为 null
	public static final int EXECUTOR_IS_NULL = 303;
	// merge为 null
	public static final int MERGE_IS_NULL = 304;
	
	// 超时异常
	public static final int TIMEOUT = 301;
	
	// 未知异常
	public static final int UNKNOWN_ERROR = 999;

}
