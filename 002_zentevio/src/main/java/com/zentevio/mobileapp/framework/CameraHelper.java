/*
 * Prepares a camera capture context by creating a uniquely named JPEG file in the album directory.
 * createCtx packs that file and its path, the requested thumbnail size, the quality and the two
 * result callbacks into a CameraCtx. The returned CameraCtx is plain mutable data for the caller
 * to pass along.
 */
package com.zentevio.mobileapp.framework;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.image.AlbumStorageDirFactory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraHelper {
	private static String getLogTag() {
		return FrameworkConstants.LOG_TAG_PREFIX
				+ CameraHelper.class.getSimpleName();
	}
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	
	/**
	 * The name is "IMG_", a local timestamp in yyyyMMdd_HHmmss form and "_". createTempFile then
	 * adds its own random digits and ".jpg", so two shots in the same second still get distinct
	 * files. When getAlbumDir returns null, createTempFile falls back to the system temporary
	 * directory.
	 */
	private static File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.CHINA).format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX,
				getAlbumDir());
	}
	
	public static CameraCtx createCtx(int reqWidth, int reqHeight, int qua, AsyncTaskPostExe<Bitmap> thumbnailCb, AsyncTaskPostExe<String> finalPhotoCb) throws IOException {
		File f = createImageFile();
		CameraCtx ret = new CameraCtx();
		ret.currentPhotoPath = f.getAbsolutePath();
		ret.currentFile = f;
		ret.finalPhotoCb = finalPhotoCb;
		ret.thumbnailCb = thumbnailCb;
		ret.reqHeight = reqHeight;
		ret.reqWidth = reqWidth;
		ret.qua = qua;
		return ret;
	}
    
    private static File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

        	storageDir = AlbumStorageDirFactory.getInstance().getAlbumStorageDir(FrameworkConstants.ALBUM_STORAGE_DIR);

            if (storageDir != null) {
                // mkdirs returns false both on failure and when the directory already exists, so
                // exists() tells the two apart and only a real failure yields null.
                if (! storageDir.mkdirs()) {
                    if (! storageDir.exists()){
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }

        } else {
        	Log.v(getLogTag(), "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }
    
    public static class CameraCtx {
    	public String currentPhotoPath;
    	public File currentFile;
    	
    	public AsyncTaskPostExe<String> finalPhotoCb;
    	public AsyncTaskPostExe<Bitmap> thumbnailCb;
    	/**
    	 * Default only; createCtx always overwrites it with the caller's value.
    	 */
    	public int qua = 100;
    	public int reqWidth;
    	public int reqHeight;
    }
}
