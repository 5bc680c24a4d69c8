/*
 * Wraps the server's fileshare endpoints in one shared client object. Each method builds a URL
 * from a constant plus a random number, puts only its non-null arguments into a parameter map, and
 * posts the map. Most calls go through the global client from HcFactory with a Gson TypeToken
 * naming the ZentevioRestapiRes payload, and pass the parsed reply to the caller's post-execute
 * object. The upload methods required by BaseFileModel use DyHttpClient with a DyHttpCallback and
 * a token map instead. Uploads run in two steps: an init request, then block-sized uploads read
 * from a local file at a given offset.
 */
package com.zentevio.mobile.gcd2.model;

import android.util.Log;

import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.model.rt.FileRT;
import com.zentevio.mobile.gcd2.model.rt.FileShareReceiveRT;
import com.zentevio.mobile.gcd2.model.rt.ShareFileAllUsersRT;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.gcd2.util.http.DyHttpCallback;
import com.zentevio.mobile.gcd2.util.http.DyHttpClient;
import com.zentevio.mobile.gcd2.util.http.DyHttpResponse;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.HcSyncTaskPostExe;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * Callers get the object through getInstance, because the constructor is private; the methods keep
 * no per-request state, so one instance serves every request.
 */
public class FileShareModel extends BaseModel implements BaseFileModel {
    /**
     * Every URL ends in "?rand=", and each method appends Math.random(), so the query value and
     * the full URL differ from one request to the next, for example
     * "...moveFileAction.json?rand=0.7315".
     */
    public static final String URL_MOVE_FILE = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/moveFileAction.json?rand=";
    public static final String URL_FILE_COOWNERIDS = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/getFileCoownerIdsAction.json?rand=";
    public static final String URL_SHARE_FILE_TO_USERS = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/shareFilesToUsersAction.json?rand=";
    public static final String URL_UNSHARE_FILE_TO_USERS = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/unShareFilesToUsersAction.json?rand=";
    public static final String URL_UNSHARE_FILE_TO_ME = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/unShareFilesToMeAction.json?rand=";
    public static final String URL_SAVE_FOLDER = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/saveFolderAction.json?rand=";
    public static final String URL_MY_SHARE_FILES = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/getMyShareFilesAction.json?rand=";
    public static final String URL_DELETE_FILES = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/deleteFilesAction.json?rand=";
    public static final String URL_GET_SHARE_TO_ME_FILES = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/getShareToMeFilesAction.json?rand=";
    public static final String URL_GET_INVITES_TO_ME = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/getInvitesToMeAction.json?rand=";
    public static final String URL_GET_SUB_FILES_IN_NORMAL_AND_UPLOADING = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/getSubFilesInNormalAndUploadingAction.json?rand=";
    public static final String URL_HANDLE_INVITE_TO_ME = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/handleInviteToMeAction.json?rand=";
    public static final String URL_BREAKPOINT_UPLOAD_INIT = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/breakPointUploadInitAction.json?rand=";
    public static final String URL_BREAKPOINT_UPLOAD = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/breakPointUploadAction.json?rand=";
    public static final String URL_GET_FILE = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/getFileAction.json?rand=";
    public static final String URL_COPY_FILE_FROM_GCD = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/copyFileFromGcdAction.json?rand=";
    public static final String URL_GET_SHARE_FILE_ALL_USERS_ACTION = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/getShareFileAllUsersAction.json?rand=";
    public static final String URL_READ_FILE_ACTION = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/readFileAction.json?rand=";
    public static final String URL_GET_FILES_BY_FIDS_ACTION = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/getFilesByFidsAction.json?rand=";
    public static final String URL_GET_ACCESS_PRIVILEGES_ACTION = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/getAccessPrivilegesAction.json?rand=";
    public static final String URL_LOCK_FILE_BY_APP_ACTION = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/lockFileByAppAction.json?rand=";
    public static final String URL_UNLOCK_FILE_BY_APP_ACTION = GcdConstants.URL.URL_GCD_PREFIX + "/fileshare/unlockFileByAppAction.json?rand=";

    /**
     * Size in bytes of one upload block, 16384 (16 KiB). breakPointUpload reads at most this many
     * bytes per call, so a 40000-byte file takes three blocks at offsets 0, 16384 and 32768, and
     * the last block is 7232 bytes long.
     */
    public static final int UPLOAD_BLOCK_SIZE = 16384;

    /**
     * Created lazily by getInstance and cleared by destroyModel; because it is static, it is
     * shared across the whole process.
     */
    private static FileShareModel instance = null;

    @Override
    public void destroyModel() {
        // Dropping the reference makes the next getInstance call build a fresh object; callers
        // that still hold the old one can keep using it, since it has no other state.
        instance = null;
    }

    /**
     * Sends fid and pid to the move endpoint; either is left out of the request when null, so the
     * server sees no key rather than an empty value. The reply payload is typed as a plain Object.
     */
    public void moveFile(Long pid, Long fid, HcAsyncTaskPostExe<Object> hcAsyncTaskPostExe) {
        String url = URL_MOVE_FILE + Math.random();

        Map<String, Object> params = new HashMap<String, Object>();
        if (fid != null) {
            params.put("fid", fid);
        }
        if (pid != null) {
            params.put("pid", pid);
        }
        // The anonymous TypeToken subclass keeps the full generic type ZentevioRestapiRes<Object>
        // at runtime, which Gson needs to parse the reply; the same pattern in every method below
        // sets the payload type the callback receives.
        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {
        }, hcAsyncTaskPostExe);
    }

    /**
     * The reply payload is a Gson LinkedTreeMap from string keys to lists of ids; coownerType is
     * added to the request only when it is given.
     */
    public void getFileCoownerIds(Long fid, Integer coownerType,
                                  HcAsyncTaskPostExe<LinkedTreeMap<String, List<Long>>> hcAsyncTaskPostExe) {
        String url = URL_FILE_COOWNERIDS + Math.random();

        Map<String, Object> params = new HashMap<String, Object>();
        if (fid != null) {
            params.put("fid", fid);
        }
        if (coownerType != null) {
            params.put("coownerType", coownerType);
        }
        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<LinkedTreeMap<String, List<Long>>>>() {
        }, hcAsyncTaskPostExe);
    }

    /**
     * fids and uids are passed as single strings rather than lists, so any joining of several ids
     * is up to the caller; the uids value is sent under the key "userIds".
     */
    public void shareFilesToUsers(String fids, String uids, Integer shareType,
                                  HcAsyncTaskPostExe<Object> hcAsyncTaskPostExe) {
        String url = URL_SHARE_FILE_TO_USERS + Math.random();

        Map<String, Object> params = new HashMap<String, Object>();
        if (fids != null) {
            params.put("fids", fids);
        }
        if (uids != null) {
            params.put("userIds", uids);
        }
        if (shareType != null) {
            params.put("shareType", shareType);
        }
        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {
        }, hcAsyncTaskPostExe);
    }

    /**
     * Counterpart of shareFilesToUsers on the unshare endpoint, with no share type.
     */
    public void unShareFilesToUsers(String fids, String userIds,
                                    HcAsyncTaskPostExe<Object> hcAsyncTaskPostExe) {
        String url = URL_UNSHARE_FILE_TO_USERS + Math.random();

        Map<String, Object> params = new HashMap<String, Object>();
        if (fids != null) {
            params.put("fids", fids);
        }
        if (userIds != null) {
            params.put("userIds", userIds);
        }
        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {
        }, hcAsyncTaskPostExe);
    }

    /**
     * Sends only fids; unlike unShareFilesToUsers, no user list is posted.
     */
    public void unShareFilesToMe(String fids,
                                 HcAsyncTaskPostExe<Object> hcAsyncTaskPostExe) {
        String url = URL_UNSHARE_FILE_TO_ME + Math.random();

        Map<String, Object> params = new HashMap<String, Object>();
        if (fids != null) {
            params.put("fids", fids);
        }
        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {
        }, hcAsyncTaskPostExe);
    }

    /**
     * The folder name goes under the key "name"; the reply payload maps strings to File objects.
     */
    public void saveFolder(Long pid, String folderName,
                           HcAsyncTaskPostExe<Map<String, File>> hcAsyncTaskPostExe) {
        String url = URL_SAVE_FOLDER + Math.random();

        Map<String, Object> params = new HashMap<String, Object>();
        if (pid != null) {
            params.put("pid", pid);
        }
        if (folderName != null) {
            params.put("name", folderName);
        }
        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Map<String, File>>>() {
        }, hcAsyncTaskPostExe);
    }

    /**
     * Lists shared files under parent pid; with pid null the map is empty and only the URL carries
     * anything.
     */
    public void getMyShareFiles(Long pid,
                                HcAsyncTaskPostExe<Map<String, List<File>>> hcAsyncTaskPostExe) {
        String url = URL_MY_SHARE_FILES + Math.random();

        Map<String, Object> params = new HashMap<String, Object>();
        if (pid != null) {
            params.put("pid", pid);
        }
        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Map<String, List<File>>>>() {
        }, hcAsyncTaskPostExe);
    }

    /**
     * Asynchronous delete; deleteFilesSyn below is the blocking form on the same endpoint.
     */
    public void deleteFiles(String fids,
                            HcAsyncTaskPostExe<Map<String, Object>> hcAsyncTaskPostExe) {
        String url = URL_DELETE_FILES + Math.random();

        Map<String, Object> params = new HashMap<String, Object>();
        if (fids != null) {
            params.put("fids", fids);
        }
        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
        }, hcAsyncTaskPostExe);
    }

    /**
     * Blocking delete on the calling thread; protocol and I/O failures reach the caller as the
     * declared exceptions, and the method returns nothing.
     */
    public void deleteFilesSyn(String fids) throws ClientProtocolException, IOException {
        String url = URL_DELETE_FILES + Math.random();

        Map<String, Object> params = new HashMap<String, Object>();
        if (fids != null) {
            params.put("fids", fids);
        }
        // The cast to Integer picks which post overload the null third argument binds to; nothing
        // is assigned from the call, so whatever it returns is discarded here.
        HcFactory.getGlobalHc().post(url, params, (Integer) null);
    }

    /**
     * Paged request; pageNum and pageSize are each sent only when non-null.
     */
    public void getShareToMeFiles(Integer pageNum, Integer pageSize,
                                  HcAsyncTaskPostExe<Map<String, Object>> hcAsyncTaskPostExe) {
        String url = URL_GET_SHARE_TO_ME_FILES + Math.random();

        Map<String, Object> params = new HashMap<String, Object>();
        if (pageNum != null) {
            params.put("pageNum", pageNum);
        }
        if (pageSize != null) {
            params.put("pageSize", pageSize);
        }
        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
        }, hcAsyncTaskPostExe);
    }

    public void getInvitesToMe(HcAsyncTaskPostExe<Map<String, Object>> hcAsyncTaskPostExe) {
        String url = URL_GET_INVITES_TO_ME + Math.random();
        // Passes null instead of a parameter map, since this request carries no arguments.
        HcFactory.getGlobalHc().postAsyn(url, null, new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
        }, hcAsyncTaskPostExe);
    }

    /**
     * The reply is parsed into a FileRT; pid is optional, as in the other list calls.
     */
    public void getSubFilesInNormalAndUploading(Long pid,
                                                HcAsyncTaskPostExe<FileRT> hcAsyncTaskPostExe) {
        String url = URL_GET_SUB_FILES_IN_NORMAL_AND_UPLOADING + Math.random();

        Map<String, Object> params = new HashMap<String, Object>();
        if (pid != null)
            params.put("pid", pid);
        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<FileRT>>() {
        }, hcAsyncTaskPostExe);
    }

    /**
     * acceptInvite and rejectInvite post to the same endpoint and differ only in the shareStatus
     * value; both parse the reply as FileShareReceiveRT.
     */
    public void acceptInvite(Long fid, HcAsyncTaskPostExe<FileShareReceiveRT> hcAsyncTaskPostExe) {
        String url = URL_HANDLE_INVITE_TO_ME + Math.random();

        Map<String, Object> params = new HashMap<String, Object>();
        if (fid != null) {
            params.put("fid", fid);
        }
        // 1 = accept
        params.put("shareStatus", 1);
        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<FileShareReceiveRT>>() {
        }, hcAsyncTaskPostExe);
    }

    /**
     * Same request as acceptInvite except for the status code set below.
     */
    public void rejectInvite(Long fid, HcAsyncTaskPostExe<FileShareReceiveRT> hcAsyncTaskPostExe) {
        String url = URL_HANDLE_INVITE_TO_ME + Math.random();

        Map<String, Object> params = new HashMap<String, Object>();
        if (fid != null) {
            params.put("fid", fid);
        }
        // 2 = reject
        params.put("shareStatus", 2);
        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<FileShareReceiveRT>>() {
        }, hcAsyncTaskPostExe);
    }

    /**
     * Blocking form of the upload init step through the global client, with the FileRT reply
     * passed to the sync post-execute object; breakPointUploadInit below does the same through
     * DyHttpClient.
     */
    public void breakPointUploadInitSyn(Long pid, String name, Long size, HcSyncTaskPostExe<FileRT> hcSyncTaskPostExe) throws ClientProtocolException, IOException {
        String url = URL_BREAKPOINT_UPLOAD_INIT + Math.random();

        Map<String, Object> params = new HashMap<String, Object>();
        if (pid != null) {
            params.put("pid", pid);
        }
        if (name != null) {
            params.put("name", name);
        }
        if (size != null) {
            params.put("size", size);
        }
        HcFactory.getGlobalHc().post(url, params, new TypeToken<ZentevioRestapiRes<FileRT>>() {
        }, hcSyncTaskPostExe);
    }

    /**
     * Goes through DyHttpClient rather than the global client; the caller's token map is passed to
     * DyHttpClient together with the callback.
     */
    public void getFile(Long fid, DyHttpCallback callback,
                        Map<String, Object> token) {
        String url = URL_GET_FILE + Math.random();

        Map<String, Object> param = new HashMap<String, Object>();
        if (fid != null) {
            param.put("fid", fid);
        }
        DyHttpClient.postAsyn(url, param, callback, token);
    }

    /**
     * Same endpoint as getFile, but the reply is parsed as a File and passed to a sync
     * post-execute object; getFileAsyn below parses it as FileRT instead.
     */
    public void getFileSyn(Long fid, HcSyncTaskPostExe<File> hcSyncTaskPostExe) {
        String url = URL_GET_FILE + Math.random();

        Map<String, Object> param = new HashMap<String, Object>();
        if (fid != null) {
            param.put("fid", fid);
        }
        HcFactory.getGlobalHc().post(url, param, new TypeToken<ZentevioRestapiRes<File>>() {
        }, hcSyncTaskPostExe);
    }

    /**
     * Every argument is optional and sent only when non-null; lockType, appName, lockKey and
     * autoUnlock go with the copy request alongside fid, pid, name and sFid.
     */
    public void copyFileFromGcd(Long fid, Long pid, String name, Byte lockType, String appName, String lockKey, Long sFid,
                                Byte autoUnlock, HcSyncTaskPostExe<File> hcSyncTaskPostExe) {
        String url = URL_COPY_FILE_FROM_GCD + Math.random();

        Map<String, Object> param = new HashMap<String, Object>();
        if (fid != null) {
            param.put("fid", fid);
        }
        if (pid != null) {
            param.put("pid", pid);
        }
        if (name != null) {
            param.put("name", name);
        }
        if (lockType != null) {
            param.put("lockType", lockType);
        }
        if (appName != null) {
            param.put("appName", appName);
        }
        if (lockKey != null) {
            param.put("lockKey", lockKey);
        }
        if (sFid != null) {
            param.put("sFid", sFid);
        }
        if (autoUnlock != null) {
            param.put("autoUnlock", autoUnlock);
        }
        HcFactory.getGlobalHc().postAsyn(url, param, new TypeToken<ZentevioRestapiRes<File>>() {
        }, hcSyncTaskPostExe);
    }

    /**
     * Interface method for the first upload step. The asyn flag chooses between
     * DyHttpClient.postAsyn and DyHttpClient.post, with the same URL, parameters, callback and
     * token either way.
     */
    @Override
    public void breakPointUploadInit(Long pid, String name, Long size,
                                     DyHttpCallback callback, Map<String, Object> token,
                                     boolean asyn) {
        String url = URL_BREAKPOINT_UPLOAD_INIT + Math.random();

        Map<String, Object> parameters = new HashMap<String, Object>();
        if (pid != null) {
            parameters.put("pid", pid);
        }
        if (name != null) {
            parameters.put("name", name);
        }
        if (size != null) {
            parameters.put("size", size);
        }
        if (asyn) {
            DyHttpClient.postAsyn(url, parameters, callback, token);
        } else {
            DyHttpClient.post(url, parameters, callback, token);
        }
    }

    /**
     * Sends one block of the local file at fullPath, starting at byte offset breakPoint, with fid,
     * breakPoint, size and hash, through postMutiAsyn or postMuti. retry counts how many more
     * times the block read may be tried after a failure; the server call itself is not retried
     * here. With retry 2, a read that keeps failing is tried three times, and then callback.error
     * receives a failed DyHttpResponse.
     */
    @Override
    public void breakPointUpload(String fullPath, Long fid, Long breakPoint,
                                 Long size, String hash, int retry, DyHttpCallback callback,
                                 Map<String, Object> token, boolean asyn) {
        String url = URL_BREAKPOINT_UPLOAD + Math.random();

        // LinkedHashMap keeps the fields in insertion order, so the stream stored under "is" comes
        // after the four text fields when the map is iterated.
        Map<String, Object> parameters = new LinkedHashMap<String, Object>();
        if (fid != null) {
            parameters.put("fid", fid);
        }
        if (breakPoint != null) {
            parameters.put("breakPoint", breakPoint);
        }
        if (size != null) {
            parameters.put("size", size);
        }
        if (hash != null) {
            parameters.put("hash", hash);
        }

        // Declared outside the try so that the finally block can close whichever of them was
        // opened.
        RandomAccessFile raf = null;
        ByteArrayInputStream bais = null;
        try {
            // Opened read-only; a null fullPath or a missing file throws here and goes to the
            // retry path below.
            raf = new RandomAccessFile(new java.io.File(fullPath), "r");
            // seek unboxes breakPoint, so a null breakPoint throws NullPointerException here, and
            // the catch treats it like any other read failure.
            raf.seek(breakPoint);
            byte[] buffer = new byte[UPLOAD_BLOCK_SIZE];
            // One read fills at most UPLOAD_BLOCK_SIZE bytes and may return fewer, for example
            // 7232 at offset 32768 in a 40000-byte file; the stream below is limited to dataRead,
            // so only the bytes actually read are sent.
            int dataRead = raf.read(buffer);
            bais = new ByteArrayInputStream(buffer, 0, dataRead);
            // Stored in the map under the key "is", after the text fields.
            parameters.put("is", bais);
        } catch (Exception e) {
            // reading the block failed: retry or report the error
            if (retry > 0) {
                // Decrementing before the recursive call bounds the depth: each nested call has
                // one fewer retry, and the call that reaches zero reports the error.
                retry--;
                Log.e("FileBackupModel", "breakPointUpload() | retry for " + retry + " more time");
                // The recursive call repeats the whole method, reopening the file and rebuilding
                // the parameters, and on success it performs the post itself.
                breakPointUpload(fullPath, fid, breakPoint, size, hash, retry,
                        callback, token, asyn);
            } else {
                // With no retries left, the failure is reported through the callback rather than
                // thrown, with the exception message as the description.
                DyHttpResponse resp = new DyHttpResponse();
                resp.setStatus(DyHttpResponse.STATUS_FAIL);
                resp.setDescription(e.getMessage());
                callback.error(resp, token);
            }
            // Returning here stops this frame from posting: a successful retry has already posted
            // from the nested call, and without the return this frame would post a map that has no
            // stream.
            return;
        } finally {
            // finally runs both on success and after the catch, including after a nested retry
            // returns, so each attempt closes its own file.
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    Log.e("FileBackupModel", "raf close error: " + e.getMessage());
                }
            }
            // Closing a ByteArrayInputStream has no effect, so the stream left in the map still
            // yields its bytes when it is posted after this block.
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {
                    Log.e("FileBackupModel", "bais close error: " + e.getMessage());
                }
            }
        }
        // Same choice as in breakPointUploadInit: postMutiAsyn when asyn is true, otherwise
        // postMuti, with the callback and token passed along.
        if (asyn) {
            DyHttpClient.postMutiAsyn(url, parameters, callback, token);
        } else {
            DyHttpClient.postMuti(url, parameters, callback, token);
        }
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private FileShareModel() {
    }

    /**
     * synchronized so that two threads calling it at once while instance is null cannot each
     * create an object.
     */
    public static synchronized FileShareModel getInstance() {
        if (instance == null) {
            instance = new FileShareModel();
        }
        return instance;
    }

    /**
     * Unlike most methods here, a null fid sends nothing at all and the callback is never invoked,
     * so callers must not wait on it in that case.
     */
    public void getShareFileAllUsers(Long fid,
                                     HcSyncTaskPostExe<ShareFileAllUsersRT> hcAsyncTaskPostExe) {
        if (fid != null) {
            String url = URL_GET_SHARE_FILE_ALL_USERS_ACTION
                    + Math.random();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("fid", fid);

            HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<ShareFileAllUsersRT>>() {
                    }, hcAsyncTaskPostExe);
        }
    }

    /**
     * Same null guard as getShareFileAllUsers: without a fid no request is made. The reply payload
     * is a string-keyed map.
     */
    public void readFileAction(Long fid,
                               HcSyncTaskPostExe<Map<String, Object>> hcAsyncTaskPostExe) {
        if (fid != null) {
            String url = URL_READ_FILE_ACTION + Math.random();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("fid", fid);

            HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
                    }, hcAsyncTaskPostExe);
        }
    }

    /**
     * fids is a single string; when it is null, no request is made and the callback is never
     * called.
     */
    public void getFilesByFids(String fids, HcAsyncTaskPostExe<FileRT> hcAsyncTaskPostExe) {
        if (fids != null) {
            String url = URL_GET_FILES_BY_FIDS_ACTION + Math.random();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("fids", fids);

            HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<FileRT>>() {
                    }, hcAsyncTaskPostExe);
        }
    }

    /**
     * Asynchronous read of the same endpoint as getFile, parsed into a FileRT.
     */
    public void getFileAsyn(Long fid, HcAsyncTaskPostExe<FileRT> hcSyncTaskPostExe) {
        String url = URL_GET_FILE + Math.random();

        Map<String, Object> param = new HashMap<String, Object>();
        if (fid != null) {
            param.put("fid", fid);
        }
        HcFactory.getGlobalHc().postAsyn(url, param, new TypeToken<ZentevioRestapiRes<FileRT>>() {
        }, hcSyncTaskPostExe);
    }

    /**
     * Sends fid and appName, each only when present; the reply payload is untyped (Object), so
     * callers have to inspect it themselves.
     */
    public void getAccessPrivilegesAction(Long fid, String appName, HcAsyncTaskPostExe<Object> hcAsyncTaskPostExe) {
        String url = URL_GET_ACCESS_PRIVILEGES_ACTION + Math.random();

        Map<String, Object> param = new HashMap<String, Object>();
        if (fid != null) {
            param.put("fid", fid);
        }
        if (appName != null) {
            param.put("appName", appName);
        }
        HcFactory.getGlobalHc().postAsyn(url, param, new TypeToken<ZentevioRestapiRes<Object>>() {
        }, hcAsyncTaskPostExe);
    }

    /**
     * lockFileByAppAction and unlockFileByAppAction take the same fid and appName, and unlocking
     * also sends lockKey; both parse the reply as FileRT.
     */
    public void lockFileByAppAction(Long fid, String appName, HcAsyncTaskPostExe<FileRT> hcSyncTaskPostExe) {
        String url = URL_LOCK_FILE_BY_APP_ACTION + Math.random();

        Map<String, Object> param = new HashMap<String, Object>();
        if (fid != null) {
            param.put("fid", fid);
        }
        if (appName != null) {
            param.put("appName", appName);
        }
        HcFactory.getGlobalHc().postAsyn(url, param, new TypeToken<ZentevioRestapiRes<FileRT>>() {
        }, hcSyncTaskPostExe);
    }

    public void unlockFileByAppAction(Long fid, String appName, String lockKey, HcAsyncTaskPostExe<FileRT> hcSyncTaskPostExe) {
        String url = URL_UNLOCK_FILE_BY_APP_ACTION + Math.random();

        Map<String, Object> param = new HashMap<String, Object>();
        if (fid != null) {
            param.put("fid", fid);
        }
        if (appName != null) {
            param.put("appName", appName);
        }
        if (lockKey != null) {
            param.put("lockKey", lockKey);
        }
        HcFactory.getGlobalHc().postAsyn(url, param, new TypeToken<ZentevioRestapiRes<FileRT>>() {
        }, hcSyncTaskPostExe);
    }
}
