/*
 * Receives a fetch's total size and data, or its error outcomes.
 */
package com.zentevio.mobile.util;

public interface OnFetchListener {
	void onFetch(int totalSize, Object dataAll) ;
	void statusCodeErr(ZentevioRestapiRes res);
	void ohterErr(int statusCode, Exception e);
}
