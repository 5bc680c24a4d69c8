/*
 * Runs resumable file uploads through one shared instance, with each upload tracked by a random
 * upid in an UploadCtx. upload() builds the context and calls the init callback, and
 * breakUploadInit then posts the init request on a pool thread. Its reply is handled on the main
 * thread and either finishes an empty file or sets status 2 and calls startCb. doUpload(upid) then
 * sends the file through the member BreakPointUpload, with throttled progress reports. Requests
 * run on pool threads, result callbacks are posted back through runInMain, and success(), error()
 * and cancel() each end an upload by dropping it from cache and concurrent_uploading.
 */
package com.zentevio.mobile.library.fileupload;

import android.util.Log;
import android.widget.Toast;

import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.util.CustomMultipartEntity;
import com.zentevio.util.HttpPostSetCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class FileUploader extends BaseModel {

    /**
     * Holds contexts in status 3: doUpload adds one before starting its request, and success,
     * error and cancel remove it.
     */
    private List<UploadCtx> concurrent_uploading = new ArrayList<UploadCtx>();
    /**
     * Maps upid to its context from upload() until success, error or cancel. Every later step
     * looks contexts up here, so calls for an ended upid do nothing.
     */
    private Map<String, UploadCtx> cache = new HashMap<String, UploadCtx>();
    /**
     * Threads are created as needed, and each init request and each upload request runs as one
     * task.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Takes everything from the first dot on: report.pdf gives .pdf, a.tar.gz gives .tar.gz, and
     * README gives an empty string.
     */
    private String getExt(String name) {
        String ret = "";
        int idx = name.indexOf('.');
        if (idx != -1) {
            ret = name.substring(idx);
        }
        return ret;
    }

    /**
     * Inside FileUploader this member class shadows the package-level BreakPointUpload, so
     * doUpload builds this one. Its constructor only queues the request and returns at once.
     */
    class BreakPointUpload {
        public BreakPointUpload(final UploadCtx uploadCtx) {
            uploadCtx.breakUploadData.put("breakPoint", uploadCtx.loaded);
            uploadCtx.breakUploadData.put("file", uploadCtx.file);

            executorService.execute(new Runnable() {
                public void run() {
                    try {
                        String uploadRet = HcFactory.getGlobalHc().postMultiPartProgress(uploadCtx.breakUploadAction, uploadCtx.breakUploadData,
                                new CustomMultipartEntity.ProgressListener() {

                                    // The throttle is per upload: a report goes out only after
                                    // more than 2000 ms since the last report or since the
                                    // listener was built.
                                    private long lastNotify = System.currentTimeMillis();

                                    @Override
                                    public void transferred(final long num, long total) {
                                        long now = System.currentTimeMillis();
                                        if (now - this.lastNotify > 2000) {
                                            this.lastNotify = now;
                                            BaseApplication.getApp().runInMain(new BaseApplication.IRunInMain() {
                                                @Override
                                                public void exe() {
                                                    uploadCtx.response = null;
                                                    uploadCtx.dt = null;

                                                    ProcessCb.ProcessCbParam processCbParam = new ProcessCb.ProcessCbParam();
                                                    processCbParam.upid = uploadCtx.upid;
                                                    processCbParam.size = uploadCtx.size;
                                                    processCbParam.loaded = num;
                                                    processCbParam.startTime = uploadCtx.startTime;
                                                    processCbParam.status = uploadCtx.status;

                                                    if (null != uploadCtx.processCb) {
                                                        uploadCtx.processCb.run(processCbParam, uploadCtx.token);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }, new HttpPostSetCallback() {
                                    // The request is kept so cancel() can abort it while it runs.
                                    public void setHttpPost(HttpPost h) {
                                        uploadCtx.httpPost = h;
                                    }
                                }
                        );
                        // The reply is handled on the main thread, where the other steps also
                        // change status.
                        runInMain(new BaseApplication.IRunInMain() {
                            @Override
                            public void exe() {
                                try {
                                    // Status 0 means cancel() ran during the request, so the reply
                                    // is dropped with no callback.
                                    if (uploadCtx.status != 0) {
                                        uploadCtx.status = 3;
                                        // A reply that is not JSON throws here and ends in the
                                        // catch below with a null response.
                                        uploadCtx.response = new JSONObject(uploadRet);

                                        // getInt throws when the reply lacks status, so such a
                                        // reply fails with a null response. The init reply is read
                                        // with optInt instead, where a missing status counts as 0.
                                        if (uploadCtx.response.getInt("status") != 0) {
                                            if (null != uploadCtx.errorCb) {
                                                ErrorCb.ErrorCbParam errorCbParam = new ErrorCb.ErrorCbParam();
                                                errorCbParam.upid = uploadCtx.upid;
                                                errorCbParam.response = uploadCtx.response;

                                                uploadCtx.errorCb.run(errorCbParam, uploadCtx.token);
                                            }
                                            error(uploadCtx.upid);
                                        } else {
                                            uploadCtx.dt = uploadCtx.response.optJSONObject("data");
                                            // The whole file now counts as sent.
                                            uploadCtx.loaded = uploadCtx.size;

                                            uploadCtx.status = 4;
                                            if (null != uploadCtx.successCb) {
                                                SuccessCb.SuccessCbParam successCbParam = new SuccessCb.SuccessCbParam();
                                                successCbParam.upid = uploadCtx.upid;
                                                successCbParam.dt = uploadCtx.dt;

                                                uploadCtx.successCb.run(successCbParam, uploadCtx.token);
                                            }
                                            success(uploadCtx.upid);
                                        }
                                    }
                                } catch (Exception ex) {
                                    Log.e(getLogTag(), "", ex);

                                    runInMain(new BaseApplication.IRunInMain() {
                                        @Override
                                        public void exe() {
                                            if (null != uploadCtx.errorCb) {
                                                if (uploadCtx.status != 0) {
                                                    ErrorCb.ErrorCbParam errorCbParam = new ErrorCb.ErrorCbParam();
                                                    errorCbParam.upid = uploadCtx.upid;
                                                    errorCbParam.response = null;

                                                    uploadCtx.errorCb.run(errorCbParam, uploadCtx.token);
                                                }
                                            }
                                            error(uploadCtx.upid);
                                        }
                                    });
                                }
                            }
                        });
                    } catch (final Exception ex) {
                        // The request itself threw. errorCb gets a null response unless status is
                        // 0, and after cancel() the upid is no longer cached, so error() does
                        // nothing.
                        Log.e(getLogTag(), "", ex);

                        runInMain(new BaseApplication.IRunInMain() {
                            @Override
                            public void exe() {
                                if (null != uploadCtx.errorCb) {
                                    if (uploadCtx.status != 0) {
                                        ErrorCb.ErrorCbParam errorCbParam = new ErrorCb.ErrorCbParam();
                                        errorCbParam.upid = uploadCtx.upid;
                                        errorCbParam.response = null;

                                        uploadCtx.errorCb.run(errorCbParam, uploadCtx.token);
                                    }
                                }
                                error(uploadCtx.upid);
                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * Runs on the main thread right after the context is cached, and the init callback runs
     * synchronously before any request.
     */
    private void initFile(UploadCtx uploadCtx) {
        if (null != uploadCtx.initCb) {
            InitCb.InitCbParam initCbParam = new InitCb.InitCbParam();
            initCbParam.upid = uploadCtx.upid;
            initCbParam.name = uploadCtx.name;
            initCbParam.ext = uploadCtx.ext;
            initCbParam.size = uploadCtx.size;

            // The callback may add fields to the init data map before that map is sent.
            uploadCtx.initCb.run(initCbParam, uploadCtx.breakUploadInitData, uploadCtx.token);
        }
        // Status is read again because the callback may have changed it, for example through
        // cancel(), which sets 0. Any value other than 1 ends the upload through error().
        if (uploadCtx.status != 1) {
            this.error(uploadCtx.upid);
        } else {
            // name and size are put after the callback, so they replace any keys of the same name
            // that the callback set.
            uploadCtx.breakUploadInitData.put("name", uploadCtx.name);
            uploadCtx.breakUploadInitData.put("size", uploadCtx.size);

            uploadCtx.breakUploadData.put("name", uploadCtx.name);
            uploadCtx.breakUploadData.put("size", uploadCtx.size);

            this.breakUploadInit(uploadCtx.upid);
        }
    }

    private void breakUploadInit(String upid) {
        final UploadCtx config = this.cache.get(upid);
        if (null != config) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This is a blocking post on a pool thread; the cast gives the null third
                        // argument the Integer type.
                        String initRetStr = HcFactory.getGlobalHc().post(config.breakUploadInitAction, config.breakUploadInitData,
                                (Integer) null);
                        // Parsing happens on the worker too, so a reply that is not JSON goes to
                        // the catch below.
                        final JSONObject initRet = new JSONObject(initRetStr);

                        runInMain(new BaseApplication.IRunInMain() {
                            @Override
                            public void exe() {
                                // cancel() sets status to 0, so a cancelled upload gets no callback.
                                if (config.status == 0) {
                                    return;
                                }
                                // A reply with a non-zero "status", such as 102008 for a full
                                // disk, fails the upload as a failed request does.
                                if (initRet.optInt("status") != 0) {
                                    // The reply is stored before error(), which reads its status
                                    // for the storage toast.
                                    config.response = initRet;
                                    if (null != config.errorCb) {
                                        ErrorCb.ErrorCbParam errorCbParam = new ErrorCb.ErrorCbParam();
                                        errorCbParam.upid = config.upid;
                                        errorCbParam.response = config.response;

                                        config.errorCb.run(errorCbParam, config.token);
                                    }
                                    error(config.upid);
                                    return;
                                }
                                // If data is absent, optJSONObject gives null, and the callbacks
                                // receive that as dt.
                                config.dt = initRet.optJSONObject("data");

                                // A size of 0 finishes here: no upload request is made, status
                                // goes to 4 and successCb gets the init reply data.
                                if (config.size == 0) { // 空文件
                                    config.status = 4;
                                    if (null != config.successCb) {
                                        SuccessCb.SuccessCbParam successCbParam = new SuccessCb.SuccessCbParam();
                                        successCbParam.upid = config.upid;
                                        successCbParam.dt = config.dt;

                                        config.successCb.run(successCbParam, config.token);
                                    }
                                    success(config.upid);
                                } else {
                                    // Status 2 is the only state doUpload accepts. startCb gets
                                    // the upload data map, so it can add fields to the upload
                                    // request.
                                    config.status = 2;
                                    if (null != config.startCb) {
                                        StartCb.StartCbParam startCbParam = new StartCb.StartCbParam();
                                        startCbParam.dt = config.dt;
                                        startCbParam.upid = config.upid;

                                        config.startCb.run(startCbParam, config.breakUploadData, config.token);
                                    }
                                }
                            }
                        });

                    } catch (Exception ex) {
                        Log.e(getLogTag(), "", ex);
                        runInMain(new BaseApplication.IRunInMain() {
                            @Override
                            public void exe() {
                                try {
                                    JSONObject response = new JSONObject();
                                    response.put("status", -1);
                                    config.response = response;

                                    // A cancelled upload (status 0) gets no callback, and
                                    // error(upid) then finds nothing cached because cancel()
                                    // removed it.
                                    if (null != config.errorCb && config.status != 0) {
                                        ErrorCb.ErrorCbParam errorCbParam = new ErrorCb.ErrorCbParam();
                                        errorCbParam.upid = config.upid;
                                        errorCbParam.response = config.response;

                                        config.errorCb.run(errorCbParam, config.token);
                                    }
                                    error(upid);
                                } catch (Exception ex) {
                                    // Any exception from building the reply or from the callback
                                    // is logged and dropped.
                                    Log.e(getLogTag(), "", ex);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Marks success and forgets the upid, so a second call finds nothing and does nothing.
     */
    private void success(String upid) {
        UploadCtx config = this.cache.get(upid);
        if (null != config) {
            config.status = 4;
            this.concurrent_uploading.remove(config);
            this.cache.remove(upid);
        }
    }

    /**
     * Marks failure and forgets the upid, as success does, and also shows a short toast when the
     * stored reply has status 102008.
     */
    private void error(String upid) {
        UploadCtx config = this.cache.get(upid);
        if (null != config) {
            config.status = 5;
            this.concurrent_uploading.remove(config);
            this.cache.remove(upid);
            // 102008: not enough storage space on the server
            if (config.response != null && 102008 == config.response.optInt("status")) {
                Toast toast = Toast.makeText(BaseApplication.getApp(), "一盘容量不足，", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * All setup is posted to the main thread, and a null file starts nothing and calls no
     * callback. The caller gets no upid back; the upid arrives only in the callback parameters.
     */
    public void upload(final UploadParam uploadParam) {
        runInMain(new BaseApplication.IRunInMain() {
            @Override
            public void exe() {
                if (uploadParam.file != null) {
                    String upid = UUID.randomUUID().toString();
                    UploadCtx ctx = new UploadCtx();
                    ctx.upid = upid;
                    ctx.breakUploadInitAction = uploadParam.breakUploadInitAction;
                    ctx.breakUploadInitData = new HashMap<String, Object>();
                    ctx.breakUploadAction = uploadParam.breakUploadAction;
                    ctx.breakUploadData = new HashMap<String, Object>();
                    ctx.initCb = uploadParam.InitCb;
                    ctx.startCb = uploadParam.startCb;
                    ctx.processCb = uploadParam.processCb;
                    ctx.successCb = uploadParam.successCb;
                    ctx.errorCb = uploadParam.errorCb;
                    ctx.file = uploadParam.file;
                    ctx.name = uploadParam.file.getName();
                    ctx.ext = getExt(ctx.name);
                    // File.length() gives 0 for a missing file, which then takes the empty-file
                    // path after the init reply.
                    ctx.size = ctx.file.length();
                    ctx.loaded = 0;
                    // Status 1 is what initFile expects to find after the init callback.
                    ctx.status = 1;
                    ctx.startTime = new Date().getTime();
                    ctx.response = null;
                    ctx.dt = null;
                    // A fresh JSONObject, passed as the token to every callback of this upload.
                    ctx.token = new JSONObject();
                    cache.put(upid, ctx);

                    // initFile runs inline in this main-thread task, so the init callback fires
                    // before this task ends.
                    initFile(ctx);
                }
            }
        });
    }

    public void doUpload(final String upid) {
        runInMain(new BaseApplication.IRunInMain() {
            @Override
            public void exe() {
                UploadCtx config = cache.get(upid);
                if (null != config) {
                    // Only status 2 proceeds, so a repeated call, or one made before init has
                    // replied, is ignored.
                    if (config.status == 2) {
                        config.status = 3;
                        // size is put again, replacing any size the start callback may have set in
                        // this map.
                        config.breakUploadData.put("size", config.size);

                        concurrent_uploading.add(config);
                        new BreakPointUpload(config);
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread without posting and sets status 0 at once, which the posted
     * result handlers check before calling back.
     */
    public void cancel(String upid) {
        UploadCtx config = this.cache.get(upid);
        if (null != config) {
            config.status = 0;
            this.concurrent_uploading.remove(config);
            this.cache.remove(upid);

            // httpPost is set only once the upload request has been created, so before that there
            // is nothing to abort.
            if (null != config.httpPost) {
                config.httpPost.abort();
            }
        }
    }

    private static FileUploader instance = null;

    /**
     * The instance is created lazily; synchronized keeps two threads from building two instances.
     */
    public synchronized static FileUploader getInstance() {
        if (null == instance) {
            instance = new FileUploader();
        }
        return instance;
    }

    private FileUploader() {
    }

    @Override
    public void destroyModel() {
        // Only the static reference is cleared: the next getInstance() builds a new uploader,
        // while queued uploads keep using the old object and its pool.
        instance = null;
    }
}
