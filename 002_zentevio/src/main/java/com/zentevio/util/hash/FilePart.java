/*
 * Names the byte range of a file that MakeFileHashTask seeks to and digests; start and size are
 * longs, so offsets past the int range fit.
 */
package com.zentevio.util.hash;

/**
 * A byte range [start, start + size) of a file.
 */
public class FilePart {

	private String filename;
	private long start;
	private long size;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
