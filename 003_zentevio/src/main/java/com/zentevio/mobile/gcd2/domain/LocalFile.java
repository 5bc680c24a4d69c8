package com.zentevio.mobile.gcd2.domain;

import com.zentevio.mobile.gcd2.util.ExtensionUtil;
import com.zentevio.mobile.util.JSONObjectAble;

/**
 * A file on the device as the pickers hand it on: name, extension, size and full path (the
 * shape of UploadDlg.LocalFile and of an upload item).
 */
public class LocalFile extends JSONObjectAble {
	private String name;
	private String ext;
	private Long size;
	private String fullPath;

	public LocalFile(java.io.File file) {
		name = file.getName();
		ext = ExtensionUtil.getExt(name);
		size = file.length();
		fullPath = file.getAbsolutePath();
	}

	public String getName() {
		return name;
	}

	public Long getSize() {
		return size;
	}

	public String getFullPath() {
		return fullPath;
	}
}
