/*
 * Prepares a target file for a camera photo. createCtx creates a uniquely named JPEG file in the
 * app album directory and bundles its path with the requested size and both callbacks. getAlbumDir
 * returns a directory only when external storage is mounted and the directory exists or could be
 * created. Otherwise it returns null, and File.createTempFile then falls back to the system
 * temporary directory.
 */
package com.zentevio.mobile.activity;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.image.AlbumStorageDirFactory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraHelper {
    private static String getLogTag() {
        return "zentevio:" + CameraHelper.class.getSimpleName();
    }

    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    public static class CameraCtx {
        public String currentPhotoPath;
        public File currentFile = null;
        public AsyncTaskPostExe<Bitmap> thumbnailCb;
        public AsyncTaskPostExe<String> finalPhotoCb;
        public int reqWidth = 0;
        public int reqHeight = 0;
    }

    /**
     * The prefix is IMG_ plus a yyyyMMdd_HHmmss timestamp and an underscore. createTempFile
     * inserts random characters before .jpg, so two calls in the same second still get distinct
     * files.
     */
    private static File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, getAlbumDir());
    }

    /**
     * Throws IOException if the file cannot be created, so no context is returned without a real
     * file behind currentPhotoPath.
     */
    public static CameraCtx createCtx(int reqWidth, int reqHeight, AsyncTaskPostExe<Bitmap> thumbnailCb, AsyncTaskPostExe<String> finalPhotoCb) throws IOException {
        File f = createImageFile();
        CameraCtx ret = new CameraCtx();
        ret.currentPhotoPath = f.getAbsolutePath();
        ret.currentFile = f;

        ret.finalPhotoCb = finalPhotoCb;
        ret.thumbnailCb = thumbnailCb;
        ret.reqHeight = reqHeight;
        ret.reqWidth = reqWidth;

        return ret;
    }


    private static File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            storageDir = AlbumStorageDirFactory.getInstance().getAlbumStorageDir("zentevioApp");

            if (storageDir != null) {
                // mkdirs returns false when the directory already exists, so exists() is checked
                // before treating it as a failure.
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
}
