/*
 * Holds shared string constants, grouped in nested classes by what they configure.
 */
package com.zentevio.mobile.bpm.util;

public final class Constants {

	public static final class OpenType {

		public static final String OPEN_TYPE_RELATE = "relate";
	}
}
