/*
 * writeTo wraps the destination in a CountingOutputStream, which passes each write on and then
 * gives the listener the running byte count and the total from getContentLength(). The count
 * starts at zero on each writeTo call, so a send that is repeated reports progress from the start
 * again.
 */
package com.zentevio.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart entity that reports the bytes written so far to a ProgressListener.
 */
@SuppressWarnings("deprecation")
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// getContentLength() is -1 when the length is unknown, and the listener then gets -1 as
		// the total.
		super.writeTo(new CountingOutputStream(outstream, getContentLength(), this.listener));
	}

	public static interface ProgressListener {
		void transferred(long num, long total);
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private final long total;
		private long transferred;

		public CountingOutputStream(final OutputStream out, long total, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.total = total;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// FilterOutputStream's own array write sends one byte at a time through write(int);
			// this override passes the whole chunk through and counts it once.
			out.write(b, off, len);
			this.transferred += len;
			// The listener is called on the writing thread after every write and must not be null.
			this.listener.transferred(this.transferred, total);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred, total);
		}
	}
}
