/*
 * Derives and orders index letters. formatAlpha reduces any text to one uppercase letter or "#".
 * The comparators sort letters for lists and sorted maps, putting the blank key and "#" at the two
 * ends.
 */
package com.zentevio.mobile.library.component.alphalist;

import java.util.Comparator;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class AlphaUtil {

	/**
	 * A blank-letter Alpha with no view, which sorts before every other letter.
	 */
	public static Alpha EMPTY_ALPHA = new Alpha(" ",null);
	
	public static <T>int compareTo(AlphaAble<T> o1, AlphaAble<T> o2) {
		return stringCompareTo(o1.alpha(), o2.alpha());
	}
	
	// " " sorts first, "#" sorts last, letters in between
	public static int stringCompareTo(String alpha1,String alpha2) {
		int c = 0;
		// Both arguments must be non-null. Checking equality first makes two "#" or two " "
		// compare as 0 instead of reaching the end-of-range branches below.
		if (alpha1.compareTo(alpha2) == 0) {
			c = 0;
		} else if ("#".equals(alpha1)) {
			c = 1;
		} else if (" ".equals(alpha1)) {
			c = -1;
		} else if ("#".equals(alpha2)) {
			c = -1;
		} else if (" ".equals(alpha2)) {
			c = 1;
		} else {
			c = alpha1.compareTo(alpha2);
		}
		return c;
	}

	/**
	 * Example: "  apple" gives "A", "9lives" gives "#", and null, empty or whitespace-only text
	 * also gives "#".
	 */
	public static String formatAlpha(String text) {
		String r = "";
		if (StringUtils.isEmpty(StringUtils.trim(text))) {
			r = "#";
		} else {
			char c = text.trim().substring(0, 1).charAt(0);
			// Only ASCII letters match, so an accented or non-Latin first character maps to "#".
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				r = (c + "").toUpperCase();
			} else {
				r = "#";
			}
		}
		return r;
	}

	public static  Comparator<Alpha> comparator() {
		return new  Comparator<Alpha>() {

			@Override
			public int compare(Alpha lhs, Alpha rhs) {
				return compareTo(lhs,rhs);
			}
		}; 
	}
	public static Comparator<String> stringComparator() {
		return new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				return AlphaUtil.stringCompareTo(lhs, rhs);
			}
		};
	}
}
