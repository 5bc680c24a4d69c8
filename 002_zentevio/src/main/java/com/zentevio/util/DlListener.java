/*
 * Callbacks reporting a download's total size and request, running byte count, and finishing
 * exception.
 */
package com.zentevio.util;

import org.apache.http.client.methods.HttpGet;

public interface DlListener {
	
	public void transferStart(long totalSize, HttpGet getMethod);
	public void transferring(long transferred);
	public void transferFin(Exception e);
}
