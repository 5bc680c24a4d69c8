/*
 * Mutable holder that carries one File reference.
 */
package com.zentevio.mobile.crm.record;

import java.io.File;

public class SaveFile {
	public File file;
}
