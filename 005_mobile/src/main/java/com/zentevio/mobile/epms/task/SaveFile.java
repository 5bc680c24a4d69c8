/*
 * Plain holder wrapping one File record in a public field.
 */
package com.zentevio.mobile.epms.task;

public class SaveFile {
	public File file;
}
