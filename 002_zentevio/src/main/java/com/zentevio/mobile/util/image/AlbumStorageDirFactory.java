/*
 * Picks an album-directory strategy by platform level: FroyoAlbumDirFactory on Froyo or newer,
 * otherwise BaseAlbumDirFactory; each call returns a new instance.
 */
package com.zentevio.mobile.util.image;

import android.os.Build;

import java.io.File;

public abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);

	/**
	 * 
	 * Factory
	 * 
	 */
	public static AlbumStorageDirFactory getInstance() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			return new FroyoAlbumDirFactory();
		} else {
			return new BaseAlbumDirFactory();
		}
	}
}
