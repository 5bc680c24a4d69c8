/*
 * Formats a byte count as a whole number with a B, KB, MB, GB or TB suffix, returning "" for null.
 */
package com.zentevio.mobile.gcd2.util;

public final class SizeUtil {
	
	public static String formatSize(Long size) {
		String sizeStr = "";
		if (size == null) {
			return sizeStr;
		}

		if (size < 1024) {
			sizeStr = size + "B";
		} else {
			if (size < 1048576) {
				// size / 1024 is long division, which truncates before Math.round sees it, so 2047
				// bytes shows as 1KB rather than 2KB.
				int sizeK = Math.round((int)(size / 1024));
				sizeStr = sizeK + "KB";
			} else {
				if (size < 1073741824) {
					int sizeM = Math.round((int)(size / 1024 / 1024));
					sizeStr = sizeM + "MB";
				} else {
					if (size < 1099511627776L) {
						int sizeG = Math.round((int)(size / 1024 / 1024 / 1024));
						sizeStr = sizeG + "GB";
					} else {
						int sizeT = Math.round((int)(size / 1024 / 1024 / 1024 / 1024));
						sizeStr = sizeT + "TB";
					}
				}
			}
		}
		return sizeStr;
	}
}
