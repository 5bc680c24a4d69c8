/*
 * genPicPath answers with the cached file path at once when it exists; otherwise an AsyncTask
 * fetches the source over HTTP or copies a local file into a temp file in the cache folder,
 * reports byte progress, then CommonCb decodes it downsampled by calculateInSampleSize and writes
 * the JPEG under the hashed name before deleting the temp file. PicPathCb.progressFin gets the
 * path, or null on any failure, on the main thread for misses and on the caller's thread for hits.
 */
package com.zentevio.mobile.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zentevio.mobile.library.base.ZentevioEnv;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.util.DlSynListener;
import com.zentevio.util.SHA1Encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Turns an image URL or local path into a downscaled JPEG cached under Downloads/zentevio, named by
 * the SHA-1 of the URL.
 */
public class PicShowUtil {
    /**
     * Stateless helper shared by every download task.
     */
    private static CommonCb commonCb = new CommonCb();

    /**
     * Public and mutable, so changing it moves later lookups and writes to another subfolder while
     * files already cached stay in the old one.
     */
    public static String APP_CACHE_DIR_PIC_SHOW = "ZentevioPicCache";

    private static String getLogTag() {
        return "zentevio:httpclient" + PicShowUtil.class.getSimpleName();
    }

    /**
     * Creates the folder on demand and returns it whether or not mkdirs succeeded.
     */
    private static File getCacheDir(String dirName) {
        String path = ZentevioEnv.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/zentevio/";
        File ret = new File(path, dirName);
        if (!ret.exists()) {
            ret.mkdirs();
        }

        return ret;
    }

    /**
     * Defaults JPEG quality to 100.
     */
    public static void genPicPath(final String url, final int reqWidth, final int reqHeight, Context ctx, PicPathCb picPathCb) {
        genPicPath(url, reqWidth, reqHeight, 100, ctx, picPathCb);
    }

    public static void genPicPath(final String url, final int reqWidth, final int reqHeight, final int qua, final Context ctx, final PicPathCb picPathCb) {
        File dir = getCacheDir(APP_CACHE_DIR_PIC_SHOW);

        String cacheFileName = "";
        try {
            // The cache key depends only on the URL, not on the requested size or quality, so a
            // later request for the same URL at another size returns the file stored first.
            cacheFileName = SHA1Encrypt.SHA1(url, "utf-8").replaceAll(":", "_") + ".jpg";
        } catch (Exception e) {
            Log.e(getLogTag(), "", e);
        }
        final File cache = new File(dir, cacheFileName);

        // A hit calls back synchronously, with no progress calls.
        if (cache.exists()) {
            Log.i(getLogTag(), "bingo!");
            picPathCb.progressFin(cache.getAbsolutePath());
        } else {
            final String fileName = cacheFileName;
            AsyncTask<Void, Long, File> tast = new AsyncTask<Void, Long, File>() {
                @Override
                protected File doInBackground(Void... params) {
                    File ret = null;
                    try {
                        // Fetching into a temp file means the final cache name, which the exists
                        // check above looks for, is only created after decoding succeeds.
                        File tempFile = File.createTempFile("PicShowUtil", ".cache", getCacheDir(APP_CACHE_DIR_PIC_SHOW));
                        // Any URL starting with http, including https, is downloaded; anything
                        // else is read as a local file path.
                        if (url.startsWith("http")) {
                            HcFactory.getGlobalHc().downloadSyn(url, tempFile, new DlSynListener() {
                                @Override
                                public boolean transfer(long num, long total) {
                                    Long[] ls = {num, total};
                                    publishProgress(ls);
                                    return false;
                                }
                            });
                        } else {
                            InputStream notHttpInput = new FileInputStream(url);
                            FileOutputStream tmpOutput = null;
                            try {
                                tmpOutput = new FileOutputStream(tempFile);
                                IOUtils.copy(notHttpInput, tmpOutput);
                                tmpOutput.flush();
                            } finally {
                                IOUtils.closeQuietly(tmpOutput);
                                IOUtils.closeQuietly(notHttpInput);
                            }
                        }

                        // Decoding and compressing also run on this background thread; a null
                        // result means failure.
                        ret = commonCb.finishDownloadTmpCb(fileName, reqWidth, reqHeight, qua, ctx, tempFile);
                    } catch (Exception e) {
                        Log.e(getLogTag(), "", e);
                    }

                    return ret;
                }

                @Override
                protected void onProgressUpdate(Long... param) {
                    // Progress arrives as bytes done and total, in that order, on the main thread.
                    long num = param[0];
                    long total = param[1];
                    picPathCb.progress(num, total);
                }

                @Override
                protected void onPostExecute(File result) {
                    if (result != null) {
                        picPathCb.progressFin(result.getAbsolutePath());
                    } else {
                        picPathCb.progressFin(null);
                    }
                }
            };

            tast.execute();
        }
    }

    private static class CommonCb {
        public File finishDownloadTmpCb(String cacheFileName, int reqWidth, int reqHeight, int qua, Context ctx, File tempFile) {
            File ret = null;
            File dir = getCacheDir(APP_CACHE_DIR_PIC_SHOW);
            FileInputStream tmpFileInput = null, tmpFileInput2 = null;
            FileOutputStream realOutput = null;
            try {
                // Two streams are opened because the bounds pass consumes the first one.
                tmpFileInput = new FileInputStream(tempFile);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This pass only fills outWidth and outHeight; no bitmap is allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(tmpFileInput, null, options);
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;

                tmpFileInput2 = new FileInputStream(tempFile);
                Bitmap bigMap = BitmapFactory.decodeStream(tmpFileInput2, null, options);
                // An undecodable file yields null and its temp file stays in the cache folder; the
                // finally block still closes the streams.
                if (bigMap == null) {
                    return null;
                }

                File newFile = new File(dir, cacheFileName);
                realOutput = new FileOutputStream(newFile);
                bigMap.compress(Bitmap.CompressFormat.JPEG, qua, realOutput);

                // The temp file is removed only after compress has written the final file.
                tempFile.delete();
                ret = newFile;
            } catch (Exception e1) {
                Log.e(getLogTag(), "", e1);
            } finally {
                IOUtils.closeQuietly(realOutput);
                IOUtils.closeQuietly(tmpFileInput);
                IOUtils.closeQuietly(tmpFileInput2);
            }

            return ret;
        }
    }

    public interface PicPathCb {
        void progress(long num, long total);

        void progressFin(String path);
    }

    /**
     * Picks the larger rounded ratio so both sides fit the request: an image 1200 tall and 800
     * wide against 100x100 gives ratios 12 and 8, so 12. A 140x140 image rounds to 1 and is bumped
     * to 2, while an image no larger than the request keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
            if (inSampleSize == 1) {
                ++inSampleSize;
            }
        }
        Log.i(getLogTag(), "inSampleSize:" + inSampleSize + "|" + width + " " + height + "|" + reqWidth + " " + reqHeight);

        return inSampleSize;
    }
}
