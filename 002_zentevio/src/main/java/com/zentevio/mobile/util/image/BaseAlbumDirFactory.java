/*
 * Resolves an album directory as the album name under dcim on external storage, creating missing
 * folders; the File is returned whether or not mkdirs succeeded.
 */
package com.zentevio.mobile.util.image;

import android.os.Environment;

import java.io.File;

public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {
	// Standard storage location for digital camera files
	private static final String CAMERA_DIR = "/dcim/";

	@Override
	public File getAlbumStorageDir(String albumName) {
		File file = new File(Environment.getExternalStorageDirectory() + CAMERA_DIR
				+ albumName);
		file.mkdirs();
		return file;
	}
}
