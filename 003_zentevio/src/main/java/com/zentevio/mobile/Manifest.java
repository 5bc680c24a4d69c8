/*
 * Holds the name of the app's custom permission under the app's package namespace.
 */
package com.zentevio.mobile;

public final class Manifest {
	public static final class permission {
		public static final String gleasyapp = "com.zentevio.mobile.permission.gleasyapp";
	}
}
