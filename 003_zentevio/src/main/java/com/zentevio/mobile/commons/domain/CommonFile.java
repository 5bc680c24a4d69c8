package com.zentevio.mobile.commons.domain;

import com.zentevio.mobile.gcd2.util.ExtensionUtil;
import com.zentevio.mobile.util.JSONObjectAble;

/**
 * A picked device file (photo list bottoms) in the shape the upload events read: name, ext, size,
 * fullPath.
 */
public class CommonFile extends JSONObjectAble {
	private String name;
	private String ext;
	private Long size;
	private String fullPath;

	public static CommonFile fromFile(java.io.File file) {
		CommonFile f = new CommonFile();
		f.name = file.getName();
		f.ext = ExtensionUtil.getExt(f.name);
		f.size = file.length();
		f.fullPath = file.getAbsolutePath();
		return f;
	}

	public String getName() {
		return name;
	}

	/** the file's extension (the "ext" the pickers send) */
	public String getType() {
		return ext;
	}

	public Long getSize() {
		return size;
	}

	public String getFullPath() {
		return fullPath;
	}
}
