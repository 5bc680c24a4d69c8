/*
 * Single-method hook that receives an HttpPost so the implementer can configure it.
 */
package com.zentevio.util;

import org.apache.http.client.methods.HttpPost;

public interface HttpPostSetCallback {

	public void setHttpPost(HttpPost httpPost);
}
