/*
 * Wraps a file output stream, adds the length of each write to a running total, and reports that
 * total to a DlListener. Without an executor the listener runs on the writing thread; with one, a
 * report is queued only when no pool thread is active, so some totals are never reported.
 */
package com.zentevio.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class DlOutputStream extends FilterOutputStream {
	private Long transferred = 0l;
	private DlListener dlListener ;
	private ExecutorService bg = null;

	public DlOutputStream(FileOutputStream out, DlListener dlListener, ExecutorService bg) throws FileNotFoundException {
		super(out);
		this.dlListener = dlListener;
		this.bg = bg;
	}

	private void addTran(long len) {
		transferred+=len;
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.FilterOutputStream#write(byte[])
	 */
	@Override
	public void write(byte[] b) throws IOException {
		out.write(b);
		addAndNotify(b.length);
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.FilterOutputStream#write(byte[], int, int)
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Passes the whole block to out rather than the FilterOutputStream default, which would
		// call write(int) per byte and notify once per byte.
		out.write(b, off, len);
		addAndNotify(len);
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.FilterOutputStream#write(int)
	 */
	@Override
	public void write(int b) throws IOException {
		out.write(b);
		addAndNotify(1);
	}

	/**
	 * 累加已传输字节数并通知监听器; 有线程池时仅在其空闲时异步通知
	 * @param len
	 */
	private void addAndNotify(long len) {
		addTran(len);
		if(bg == null){
			dlListener.transferring(transferred);
		}else{
			// bg must be a ThreadPoolExecutor; while any pool thread is running, this write's
			// report is skipped.
			if(((ThreadPoolExecutor)bg).getActiveCount()==0){
				bg.execute(new Runnable() {
					@Override
					public void run() {
						// Reads transferred when the task runs, so the value may include writes
						// made after it was queued.
						dlListener.transferring(transferred);
					}
				});
			}
		}
	}

}
