/*
 * Holds fixed lists of lowercase extensions per document kind and tests whether a given extension
 * belongs to one of them. getExt extracts the extension from a path, and its result is the form
 * the is...Ext checks expect.
 */
package com.zentevio.mobile.gcd2.util;

import android.annotation.SuppressLint;

/**
 * Suppresses the lint warning for toLowerCase called without a Locale.
 */
@SuppressLint("DefaultLocale")
public class ExtensionUtil {
	/**
	 * Every entry is lowercase and begins with a dot, which is the form isSelectedType compares
	 * against.
	 */
	public static final String[] EXCEL_EXTS = new String[] { ".xls", ".xlsx" };
	public static final String[] AUDIO_EXTS = new String[] { ".mp3" };
	public static final String[] VIDEO_EXTS = new String[] { ".mpeg", ".mpg", ".gp3", ".swf", ".flv", ".rm", ".rmvb",
			".wma", ".wmv", ".asf" };
	public static final String[] PPT_EXTS = new String[] { ".ppt", ".pptx" };
	public static final String[] RAR_EXTS = new String[] { ".rar", ".zip", ".jar", ".war" };
	public static final String[] DEFAULT_EXTS = new String[] { ".ini", ".html", ".xml", ".htm", ".js", ".properties",
			".c", ".cpp", ".java", ".log" };
	public static final String[] WORD_EXTS = new String[] { ".doc", ".doct", ".docx" };
	public static final String[] PDF_EXTS = new String[] { ".pdf" };
	public static final String[] GDOC_EXTS = new String[] { ".gdoc" };
	public static final String[] TXT_EXTS = new String[] { ".txt" };
	public static final String[] GRID_EXTS = new String[] { ".grid" };
	public static final String[] CSV_EXTS = new String[] { ".csv" };
	public static final String[] VCF_EXTS = new String[] { ".vcf" };

	public static boolean isSelectedType(String path, String[] types) {
		boolean flag = false;
		if (path != null && !"".equals(path.trim())) {
			// The whole trimmed, lower-cased input is compared to each entry, so callers must pass
			// only the extension: " .XLSX " matches EXCEL_EXTS but "report.xlsx" does not. Null or
			// blank input gives false.
			String lowerPath = path.trim().toLowerCase();
			for (String type : types) {
				if (lowerPath.equals(type)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	public static boolean isExcelExt(String path) {
		return ExtensionUtil.isSelectedType(path, ExtensionUtil.EXCEL_EXTS);
	}

	public static boolean isAudioExt(String path) {
		return ExtensionUtil.isSelectedType(path, ExtensionUtil.AUDIO_EXTS);
	}

	public static boolean isVideoExt(String path) {
		return ExtensionUtil.isSelectedType(path, ExtensionUtil.VIDEO_EXTS);
	}

	public static boolean isPptExt(String path) {
		return ExtensionUtil.isSelectedType(path, ExtensionUtil.PPT_EXTS);
	}

	public static boolean isRarExt(String path) {
		return ExtensionUtil.isSelectedType(path, ExtensionUtil.RAR_EXTS);
	}

	public static boolean isDefaultExt(String path) {
		return ExtensionUtil.isSelectedType(path, ExtensionUtil.DEFAULT_EXTS);
	}

	public static boolean isWordExt(String path) {
		return ExtensionUtil.isSelectedType(path, ExtensionUtil.WORD_EXTS);
	}

	public static boolean isPdfExt(String path) {
		return ExtensionUtil.isSelectedType(path, ExtensionUtil.PDF_EXTS);
	}

	public static boolean isGdocExt(String path) {
		return ExtensionUtil.isSelectedType(path, ExtensionUtil.GDOC_EXTS);
	}

	public static boolean isTxtExt(String path) {
		return ExtensionUtil.isSelectedType(path, ExtensionUtil.TXT_EXTS);
	}

	public static boolean isGridExt(String path) {
		return ExtensionUtil.isSelectedType(path, ExtensionUtil.GRID_EXTS);
	}

	public static boolean isCsvExt(String path) {
		return ExtensionUtil.isSelectedType(path, ExtensionUtil.CSV_EXTS);
	}

	public static boolean isVcfExt(String path) {
		return ExtensionUtil.isSelectedType(path, ExtensionUtil.VCF_EXTS);
	}

	public static String getExt(String path) {
		String ext = null;
		if (path != null && !"".equals(path.trim())) {
			int index = path.lastIndexOf(".");
			// index > 0 requires at least one character before the dot, so "a.txt" yields ".txt"
			// while ".log" or a name with no dot yields null. The dot is kept so the result
			// matches the list entries.
			if (index > 0) {
				ext = path.substring(index);
			}
		}
		return ext;
	}
}
