/*
 * Holds shared constants: a grayscale color matrix and admin action names.
 */
package com.zentevio.util;

public class Constants {
	/**
	 * Each color row takes the same weighted RGB sum, which turns colors gray.
	 */
	public static final float[] BT_NOT_SELECTED = new float[] {
			0.3f, 0.58f, 0.115f, 0, 0, // red
			0.3f, 0.58f, 0.115f, 0, 0, // green
			0.3f, 0.58f, 0.115f, 0, 0, // blue
			0, 0, 0, 1, 0 // alpha
	};

	public static String ACTION_ADMIN_DELETE = "admin-delete";
	public static String ACTION_ADMIN_ADD = "admin-add";
	public static String ACTION_ADMIN_EDIT = "admin-edit";

}
