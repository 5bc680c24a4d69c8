/*
 * Android service that starts or aborts file downloads from JSON commands passed in the start
 * intent's "options" extra. A download request builds a DownloadCtx and picks the public Pictures
 * or Downloads directory by MIME type. It reserves a unique ".gtmp" temp name, creates that file,
 * and runs the transfer through the global HTTP client on a cached thread pool. Listener callbacks
 * update the shared context and broadcast it as JSON; on finish the temp suffix is stripped, the
 * file renamed and the record saved through DownloadCtxDAO. downloadMap, keyed by downloadId, lets
 * an abort command reach a transfer running on a worker thread.
 */
package com.zentevio.mobile.service;

import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.zentevio.mobile.library.base.ZentevioEnv;
import com.zentevio.mobile.platform.DownloadCtx;
import com.zentevio.mobile.platform.DownloadCtxDAO;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseService;
import com.zentevio.util.DlListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadService extends BaseService {

    public static final String OPEARATE_DOWNLOAD = "download";
    public static final String OPEARATE_ABORT = "abort";

    /**
     * Concurrent map because worker threads remove entries while onStartCommand reads them;
     * entries are added in genDownloadTask and removed only on finish or error, so an aborted
     * entry stays until its worker ends.
     */
    public Map<String, DownloadCtx> downloadMap = new ConcurrentHashMap<String, DownloadCtx>();

    /**
     * Created in onCreate, which Android runs before any onStartCommand, so bg is set whenever a
     * command arrives.
     */
    private ExecutorService bg = null;

    @Override
    public void onCreate() {
        bg = Executors.newCachedThreadPool();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts running download threads and drops queued tasks that have not
        // started.
        bg.shutdownNow();
        Log.i(getLogTag(), "destroyed");
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.i("service.FileService", "rebind");
    }

    @Override
    public int onStartCommand(Intent intent,
            int flags,
            int startId) {
        String optionsStr = intent.getStringExtra("options");
        try {
            // A malformed options string, or one missing "operate", throws JSONException, which is
            // logged; an operate value other than the two constants is ignored.
            JSONObject options = new JSONObject(optionsStr);
            if (FileDownloadService.OPEARATE_DOWNLOAD.equals(options.getString("operate"))) {
                genDownloadTask(options);
            } else if (FileDownloadService.OPEARATE_ABORT.equals(options.getString("operate"))) {
                String downloadId = options.getString("downloadId");
                DownloadCtx ctx = downloadMap.get(downloadId);
                if (ctx != null) {
                    // State 3 is set before aborting so that if the request handle does not exist
                    // yet, transferStart sees 3 and aborts as soon as the handle appears.
                    ctx.setState(3);
                    if (ctx.httpGet != null) {
                        ctx.httpGet.abort();
                    }

                    // del local tmp file
                    File todel = new File(ctx.localDir, ctx.tmpName);
                    // Only the temp file is removed; a failed delete is logged and nothing else
                    // happens.
                    boolean deleted = todel.delete();
                    if (! deleted) {
                        Log.e(getLogTag(), "del err:" + ctx.tmpName);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(getLogTag(), e.getMessage(), e);
        }
        // START_NOT_STICKY means a killed service is not recreated to resume downloads.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Requires downloadId, url and name in options; if any is missing, getString throws
     * JSONException, which is logged and no task is queued.
     */
    private void genDownloadTask(JSONObject options) {
        try {
            final DownloadCtx downloadCtx = new DownloadCtx();
            downloadCtx.downloadId = options.getString("downloadId");
            downloadCtx.setState(0);
            downloadCtx.url = options.getString("url");
            downloadCtx.name = options.getString("name");
            // Registered before the file is created so an abort can find the context from this
            // point on.
            downloadMap.put(downloadCtx.downloadId, downloadCtx);

            File dir;
            String fileMime = FileUtil.getMIMEType(downloadCtx.name, "");
            // Names whose MIME type starts with "image" go to Pictures; every other name goes to
            // Downloads.
            if (fileMime.startsWith("image")) {
                dir = ZentevioEnv.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            } else {
                dir = ZentevioEnv.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            }
            downloadCtx.localDir = dir.getAbsolutePath();
            downloadCtx.tmpName = genDownloadingName(dir, downloadCtx.name);

            final File file = new File(dir, downloadCtx.tmpName);
            // Creating the empty temp file reserves its name, so a later request's
            // genDownloadingName sees it and picks another.
            file.createNewFile();
            // Final copy of dir so the anonymous listener can capture it.
            final File downloadDir = dir;
            bg.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Runs the blocking transfer on a pool thread, so onStartCommand returns
                        // at once.
                        HcFactory.getGlobalHc().download(downloadCtx.url, file, new DlListener() {

                            @Override
                            public void transferStart(long total,
                                    HttpGet httpGet) {
                                // Stores the total size and request handle, which the abort path
                                // uses; if an abort already set state 3, the request is cancelled
                                // here.
                                downloadCtx.size = total;
                                downloadCtx.httpGet = httpGet;
                                if (downloadCtx.getState() == 3) {
                                    httpGet.abort();
                                }
                                sendDownloadMsg(downloadCtx);
                            }

                            @Override
                            public void transferring(long num) {
                                // Each progress callback sends a broadcast, so receivers get one
                                // message per report.
                                downloadCtx.downloaded = num;
                                sendDownloadMsg(downloadCtx);
                            }

                            @Override
                            public void transferFin(Exception e) {
                                // Removed from the map first, so an abort arriving now no longer
                                // finds this context.
                                downloadMap.remove(downloadCtx.downloadId);
                                downloadCtx.setState(1);
                                // downloaded is forced to size so the final broadcast shows the
                                // transfer as complete.
                                downloadCtx.downloaded = downloadCtx.size;

                                // Cuts at the last dot, which removes the ".gtmp" suffix, so
                                // "report(1).pdf.gtmp" becomes "report(1).pdf".
                                int idx = downloadCtx.tmpName.lastIndexOf('.');
                                downloadCtx.finalName = downloadCtx.tmpName.substring(0, idx);
                                File newPath = new File(downloadDir, downloadCtx.finalName);
                                // If a finished file with that name appeared after the temp name
                                // was chosen, a dash and a random UUID are put between base name
                                // and extension to avoid overwriting it.
                                if (newPath.exists() && newPath.isFile()) {
                                    String withoutExt = getWithoutExt(downloadCtx.finalName);
                                    String ext = FileUtil.getExt(downloadCtx.finalName);
                                    downloadCtx.finalName = withoutExt + "-" + UUID.randomUUID().toString() + ext;
                                    newPath = new File(downloadDir, downloadCtx.finalName);
                                }
                                file.renameTo(newPath);
                                sendDownloadMsg(downloadCtx);
                                // Deleting by URL before inserting keeps at most one stored record
                                // per URL.
                                DownloadCtxDAO.getInstance().delByUrl(downloadCtx.url);
                                DownloadCtxDAO.getInstance().insert(downloadCtx);
                            }
                        });
                    } catch (Exception e) {
                        Log.e(getLogTag(), e.getMessage(), e);
                        // An aborted download keeps state 3, so receivers can tell an abort from a
                        // failure (state 2).
                        if (downloadCtx.getState() != 3) {
                            downloadCtx.setState(2);
                        }
                        sendDownloadMsg(downloadCtx);
                        downloadMap.remove(downloadCtx.downloadId);
                    }
                }
            });
        } catch (IOException e) {
            Log.e(getLogTag(), e.getMessage(), e);
        } catch (JSONException e) {
            Log.e(getLogTag(), e.getMessage(), e);
        }
    }

    private void sendDownloadMsg(DownloadCtx downloadCtx) {
        Intent i = new Intent();
        // Broadcast with an explicit receiver permission, so only receivers holding that
        // permission get progress.
        i.setAction("com.zentevio.mobile.fileDownloadProcess");
        i.putExtra("downloadCtx", downloadCtx.toJSONObject().toString());

        // 此处用action，用广播
        sendBroadcast(i, "com.zentevio.mobile.permission.gleasyapp");
    }

    /**
     * Cuts at the first dot, so "archive.tar.gz" gives "archive"; a name with no dot is returned
     * whole.
     */
    private String getWithoutExt(String name) {
        String ret = name;
        int idx = name.indexOf('.');
        if (idx != -1) {
            ret = name.substring(0, idx);
        }
        return ret;
    }

    /**
     * Strips any directory part from the name, then tries base, base(1), base(2) and so on until
     * neither the finished name nor its ".gtmp" form exists in dir.
     */
    private String genDownloadingName(File dir, String oriName) {
        String baseName = new File(oriName).getName();
        String withoutExt = getWithoutExt(baseName);
        String ext = FileUtil.getExt(baseName);
        String newWithoutExt = withoutExt;
        int i = 0;
        File downloadedFile = new File(dir, withoutExt + ext);
        File downloadingFile = new File(dir, withoutExt + ext + ".gtmp");
        while (downloadedFile.exists() || downloadingFile.exists()) {
            // After 1000 numbered tries the loop stops and returns the last candidate, base(1001),
            // even if it exists.
            if (i > 1000) {
                Log.e(getLogTag(), "genNextDownloadName try too many times");
                break;
            } else {
                i++;
                newWithoutExt = withoutExt + "(" + i + ")";
            }
            downloadedFile = new File(dir, newWithoutExt + ext);
            downloadingFile = new File(dir, newWithoutExt + ext + ".gtmp");
        }
        String ret = newWithoutExt + ext + ".gtmp";
        Log.i(getLogTag(), "genNextDownloadName:" + ret);
        return ret;
    }
}
