/*
 * Reports a fixed content length for a byte-array stream part, so the multipart body can state
 * each part's size.
 */
package com.zentevio.mobile.gcd2.util.http;

import java.io.ByteArrayInputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

public class DyHttpInputStreamBody extends InputStreamBody {

	private int length=-1;
	public DyHttpInputStreamBody(ByteArrayInputStream bais, String filename) {
		super(bais, filename);
		// available() on a ByteArrayInputStream is its unread byte count, so an unread 1024-byte
		// array gives 1024.
		length=bais.available();
	}

	@Override
	public long getContentLength() {
		return length;
	}

}
