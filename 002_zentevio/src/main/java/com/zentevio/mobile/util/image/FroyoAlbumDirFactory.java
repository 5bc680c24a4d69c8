package com.zentevio.mobile.util.image;

import android.os.Environment;

import java.io.File;

/**
 * Album folders under the public pictures folder (API 8+).
 */
public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}
