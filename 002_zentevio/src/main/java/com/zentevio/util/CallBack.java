package com.zentevio.util;

public interface CallBack<T> {
	/**
	 * 返回call function的返回值
	 * @param response
	 * @return
	 */
	public T call(String response);
}
