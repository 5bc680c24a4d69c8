/*
 * Multipart stream body that reports a caller-supplied byte length as its content length instead
 * of the parent's value, logging that length at creation.
 */
package com.zentevio.util;

import android.util.Log;

import java.io.InputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

public class ZentevioInputStreamBody extends InputStreamBody {

	private Long length = null;
	
	public ZentevioInputStreamBody(InputStream in, String filename, long length) {
		super(in, filename);
		this.length = length;
		Log.e("tmp", "ZentevioInputStreamBody L:" + this.length);
	}
	
	@Override
	public long getContentLength() {
		return length;
	}
	
}
