/*
 * Receives a request's outcome: parsed data on success, the whole response on error, with the
 * caller's token passed back unchanged.
 */
package com.zentevio.mobile.gcd2.util.http;

import java.util.Map;

public abstract class DyHttpCallback {
	public abstract void success(DyHttpData data,Map<String, Object> token);
	public abstract void error(DyHttpResponse response,Map<String, Object> token);
}
