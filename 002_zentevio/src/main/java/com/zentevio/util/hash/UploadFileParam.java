/*
 * Carries an upload's input stream into FileHashUtil.hash, which closes the stream and writes back
 * the file size and hash. It also holds a storage id, a temporary file and a retry count.
 */
package com.zentevio.util.hash;

import java.io.File;
import java.io.InputStream;

public class UploadFileParam {
	
	private String hash;
	
	private long filesize;
		
	private InputStream stream;
	
	private String storageid;
	
	/**
	 * Starts at 0 and changes only through setTrytimes or incTrytimes, which adds one.
	 */
	private int trytimes = 0;
	
	private File tmpfile;
	
	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public InputStream getStream() {
		return stream;
	}

	public void setStream(InputStream stream) {
		this.stream = stream;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getStorageid() {
		return storageid;
	}

	public void setStorageid(String storageid) {
		this.storageid = storageid;
	}

	public File getTmpfile() {
		return tmpfile;
	}

	public void setTmpfile(File tmpfile) {
		this.tmpfile = tmpfile;
	}

	public int getTrytimes() {
		return trytimes;
	}

	public void setTrytimes(int trytimes) {
		this.trytimes = trytimes;
	}
	
	public void incTrytimes() {
		this.trytimes++;
	}
	
}
