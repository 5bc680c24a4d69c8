/*
 * Holds shared string keys for preferences and admin actions, plus a 20-float array laid out as
 * four rows of five whose first three rows are identical.
 */
package com.zentevio.util;

public class Constants {

	public static String SHARE_PREFERENCE_NAME = "com.zentevio.mobile.epms";

	public static String ACTION_ADMIN_DELETE = "admin-delete";
	public static String ACTION_ADMIN_ADD = "admin-add";
	public static String ACTION_ADMIN_EDIT = "admin-edit";
	
	public static final float[] BT_NOT_SELECTED = new float[]{
	    0.3f, 0.58f, 0.115f, 0, 0,
	    0.3f, 0.58f, 0.115f, 0, 0,
	    0.3f, 0.58f, 0.115f, 0, 0,
	    0, 0, 0, 1, 0};
}
