/*
 * Runs a queue of file uploads as an Android service: items arrive through the
 * "gcd_transfer_upload" global event, wait in a waiting list, move into the uploading list and end
 * in the success or error list. refreshUploadList is the hub. start() and each path that finishes
 * or fails an item return to it, and it hands the next item to a resumable upload chain: session
 * creation, local hash, then repeated breakPointUpload calls through a FileShareModel or
 * FileBackupModel chosen per item. After changes the four lists are saved as one JSON string in
 * shared preferences, and on creation the saved unfinished items are queued again. Each list
 * change is broadcast with an operation name and the item's JSON so a UI can mirror the queues,
 * while UploadNotifier keeps the running counts used in notifications. When Wi-Fi-only mode or a
 * lost connection blocks an item, it is parked with its stage, and the connectivity receiver
 * resumes it.
 */
package com.zentevio.mobile.gcd2.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.domain.UploadItem;
import com.zentevio.mobile.gcd2.model.BaseFileModel;
import com.zentevio.mobile.gcd2.model.FileBackupModel;
import com.zentevio.mobile.gcd2.model.FileShareModel;
import com.zentevio.mobile.gcd2.model.rt.FileRT;
import com.zentevio.mobile.gcd2.notifier.UploadNotifier;
import com.zentevio.mobile.gcd2.util.BreakPointUploadAndDownloadUtil;
import com.zentevio.mobile.gcd2.util.android.DySharedPreferences;
import com.zentevio.mobile.gcd2.util.http.DyHttpCallback;
import com.zentevio.mobile.gcd2.util.http.DyHttpData;
import com.zentevio.mobile.gcd2.util.http.DyHttpResponse;
import com.zentevio.mobile.library.network.NetWorkUtil;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseService;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android bound service that owns the upload queues; other components reach it through
 * UploadServiceBinder, or through the broadcasts and global events wired up in onCreate.
 */
public class UploadService extends BaseService {

    /**
     * Operation names put in the "operation" extra of UPLOAD_SERVICE_ACTION_REFRESH broadcasts;
     * each one names the list change or progress step that the item JSON in the "data" extra
     * belongs to.
     */
    public static final String OPERATION_ADD_WAITING_ITEM = "OPERATION_ADD_WAITING_ITEM";
    public static final String OPERATION_ADD_UPLOADING_ITEM = "OPERATION_ADD_UPLOADING_ITEM";
    public static final String OPERATION_ADD_SUCCEEDED_ITEM = "OPERATION_ADD_SUCCEEDED_ITEM";
    public static final String OPERATION_ADD_ERROR_ITEM = "OPERATION_ADD_ERROR_ITEM";
    public static final String OPERATION_PROGRESS = "OPERATION_PROGRESS";

    /**
     * Sent when one of the delete methods removes an item, after its status has been set to 4.
     */
    public static final String OPERATION_DELETE_WAITING_ITEM = "OPERATION_DELETE_WAITING_ITEM";
    public static final String OPERATION_DELETE_UPLOADING_ITEM = "OPERATION_DELETE_UPLOADING_ITEM";
    public static final String OPERATION_DELETE_ERROR_ITEM = "OPERATION_DELETE_ERROR_ITEM";

    /**
     * Sent when an item is held back: WAIT_FOR_WIFI when Wi-Fi-only mode blocks a non-special item
     * on a non-Wi-Fi link, WAIT_FOR_NETWORK when there is no usable connection.
     */
    public static final String OPERATION_WAIT_FOR_WIFI = "OPERATION_WAIT_FOR_WIFI";
    public static final String OPERATION_WAIT_FOR_NETWORK = "OPERATION_WAIT_FOR_NETWORK";

    /**
     * Sent once the upload session is created and the item carries its server file id and file
     * data.
     */
    public static final String OPERATION_ADD_TAG = "OPERATION_ADD_TAG";

    /**
     * Sent for each item dropped from the success list, either by clearUploaded or by the 30-entry
     * cap in persistent().
     */
    public static final String OPERATION_REMOVE_SUCCEEDED_ITEM = "OPERATION_REMOVE_SUCCEEDED_ITEM";

    /**
     * Action of every outgoing list-change broadcast built by sendBroadCast.
     */
    public static final String UPLOAD_SERVICE_ACTION_REFRESH = "UPLOAD_SERVICE_ACTION_REFRESH";
    /**
     * Incoming action; the receiver answers it with all four lists serialized as JSON under
     * "uploadData".
     */
    public static final String UPLOAD_SERVICE_ACTION_GET_DATA = "UPLOAD_SERVICE_ACTION_GET_DATA";
    /**
     * Incoming action carrying a "uuid" extra that names the item to remove from whichever queue
     * holds it.
     */
    public static final String UPLOAD_SERVICE_ACTION_DELETE_ITEM = "UPLOAD_SERVICE_ACTION_DELETE_ITEM";

    /**
     * True from start() until refreshUploadList finds the waiting and uploading lists both empty;
     * genUploadItem and start() check it so a second run does not begin while one is active.
     */
    private boolean isRunning = false;
    /**
     * Cap on the uploading list; refreshUploadList moves a waiting item over only while the
     * uploading list is smaller than this.
     */
    private int maxUploading = 1;

    /**
     * Read from the "gcd" preferences key "justWifi", default 1; the value 1 makes non-special
     * items wait for Wi-Fi before each upload stage.
     */
    private int justWifi = 1;
    /**
     * Set when a run starts or an item is dispatched, and cleared when refreshUploadList finds the
     * queues empty, so the completion notice fires once per run.
     */
    private boolean isDone = false;
    /**
     * The four queue states: waiting, uploading, error and success. All four are synchronized
     * lists created in onCreate, and persistent() and the GET_DATA reply serialize them together.
     */
    private List<UploadItem> waitingList = null;
    private List<UploadItem> uploadingList = null;
    private List<UploadItem> errorList = null;
    private List<UploadItem> successList = null;

    /**
     * Holds the map parsed by loadData; rebuildData reads it once at startup to fill the lists.
     */
    private Map<String, List<UploadItem>> uploadDataMap = null;
    /**
     * Number of entries in successList that were restored from storage rather than finished by
     * this process; those were never added to the notifier's counts, so clearUploaded subtracts
     * only the rest.
     */
    private int historySucceededCount = 0;
    private BroadcastReceiver receiver = null;

    /**
     * Item paused for lack of Wi-Fi or network, kept so the connectivity receiver can resume it;
     * null when nothing is paused.
     */
    private UploadItem halfOfUploadingItem = null;
    /**
     * Stage the paused item stopped at: 0 means before breakPointUploadInit, 1 means before
     * breakPointUpload, -1 means nothing is paused.
     */
    private int halfPoint = -1;

    /**
     * Taken from the "isToastCancel" flag of the latest upload event; when true the start toast
     * and the all-succeeded toast are skipped. It is reset to false when a run ends.
     */
    private boolean isToastCancel = false;

    private UploadNotifier notifier = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder whose only job is to hand back this service instance.
        Log.e(getLogTag(), "onBind()");
        return new UploadServiceBinder();
    }

    @Override
    public void onCreate() {
        Log.e(getLogTag(), "onCreate()");

        super.onCreate();

        // Loaded before anything is queued so the first upload already sees the saved Wi-Fi-only
        // setting.
        justWifi = DySharedPreferences.getInt(this, "gcd", "justWifi",  1);

        // Synchronized wrappers, since the lists are read and changed from event listeners, HTTP
        // callbacks, the receiver and bound callers.
        waitingList = Collections.synchronizedList(new ArrayList<UploadItem>());
        uploadingList = Collections.synchronizedList(new ArrayList<UploadItem>());
        errorList = Collections.synchronizedList(new ArrayList<UploadItem>());
        successList = Collections.synchronizedList(new ArrayList<UploadItem>());

        notifier = UploadNotifier.getInstance(this);

        // Each "gcd_transfer_upload" event queues one item or a batch through genUploadItem; the
        // isToastCancel flag is stored first so the toast check in genUploadItem already sees it.
        gapiAddGlobalEvtListener("gcd_transfer_upload", new IGcontext.GlobalEvtListener() {
            @Override
            public void exe(String evtId, JSONObject msgBody) {
                Log.e(getLogTag(), "event gcd_transfer_upload happen :" + (msgBody != null ? msgBody.toString() : ""));
                isToastCancel = msgBody.optBoolean("isToastCancel");
                genUploadItem(msgBody);
            }
        });

        gapiAddGlobalEvtListener("gcd_transfer_setting_change", new IGcontext.GlobalEvtListener() {
            @Override
            public void exe(String evtId, JSONObject msgBody) {
                Log.e(getLogTag(), "event gcd_transfer_setting_change happen :" + (msgBody != null ? msgBody.toString() : ""));
                // Only re-reads justWifi; an item already paused stays paused until the
                // connectivity receiver fires.
                justWifi = DySharedPreferences.getInt(UploadService.this, "gcd", "justWifi", 1);
            }
        });

        // One receiver handles connectivity changes as well as the two service actions GET_DATA
        // and DELETE_ITEM.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(UPLOAD_SERVICE_ACTION_GET_DATA);
        filter.addAction(UPLOAD_SERVICE_ACTION_DELETE_ITEM);
        receiver = new UploadServiceReceiver();
        gapiRegisterReceiverInner(receiver, filter);

        // Runs last because restoring saved items broadcasts, updates the notifier and may start a
        // run, and all of that needs the lists, notifier and receiver set up above.
        init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(getLogTag(), "onStartCommand()");
        // The system does not recreate the service after killing it; the queue state still
        // survives because init() reloads it from preferences.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e(getLogTag(), "onDestroy()");
        if (receiver != null) {
            // Unregisters the receiver that onCreate registered.
            unregisterReceiver(receiver);
        }

        if (notifier != null) {
            notifier.doOnDestroy();
        }
        super.onDestroy();
    }

    public void doUploadRetry() {
        // Moves every failed item to the end of the waiting list and starts a run; the
        // connectivity receiver calls this whenever a link is available. Status is reset to 0 and
        // the special flag is cleared, so retried items obey Wi-Fi-only mode.
        Log.e(getLogTag(), "doUploadRetry()");
        if (errorList.size() > 0) {
            // The error count drops by the whole error list at once, for example 3 failed items
            // subtract 3, before the loop empties the list.
            notifier.addCurrentErrorCount(-errorList.size());

            Iterator<UploadItem> iterator = errorList.iterator();
            while (iterator.hasNext()) {
                UploadItem uploadItem = iterator.next();
                // Removal goes through the iterator so the list can be emptied while it is walked.
                iterator.remove();

                uploadItem.setStatus(0);
                uploadItem.setSpecial(false);

                waitingList.add(uploadItem);
                sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_ADD_WAITING_ITEM,
                        uploadItem.toJSONObject().toString());
            }
            // If a run is already active, start() only logs, and later refreshUploadList calls
            // pick up the requeued items.
            start();
        }
    }

    /**
     * 清空已上传列表
     */
    public void clearUploaded() {
        Log.e(getLogTag(), "clearUploaded()");
        // Restored successes were never counted by the notifier, so only this session's share is
        // subtracted: with 5 items listed and 3 of them restored, the succeeded count and the
        // total each drop by 2.
        if (historySucceededCount > 0) {
            notifier.addCurrentSucceededCount(-successList.size() + historySucceededCount);
            notifier.addCurrentTotalCount(-successList.size() + historySucceededCount);
            historySucceededCount = 0;
        } else {
            notifier.addCurrentSucceededCount(-successList.size());
            notifier.addCurrentTotalCount(-successList.size());
        }

        for (UploadItem uploadItem : successList) {
            sendBroadCast(UploadService.UPLOAD_SERVICE_ACTION_REFRESH,
                    UploadService.OPERATION_REMOVE_SUCCEEDED_ITEM, uploadItem.toJSONObject().toString());
        }

        // Cleared after the broadcasts so each removed item is reported first; persistent() then
        // writes the empty success list.
        successList.clear();
        persistent();
    }

    /**
     * 提升任务权重
     *
     * @param uploadItem
     */
    public void setWaitingItemToTop(UploadItem uploadItem) {
        // Moves a waiting item to the head so refreshUploadList dispatches it next; an item that
        // is not in the waiting list is ignored.
        Log.e(getLogTag(), "setWaitingItemToTop() | uploadItem : " + uploadItem.toJSONObject().toString());
        if (waitingList.contains(uploadItem)) {
            waitingList.remove(uploadItem);
            waitingList.add(0, uploadItem);
            // When a normal item jumps ahead, the run of special items right behind it loses the
            // special flag. Those items then obey Wi-Fi-only mode and no longer count as the front
            // group that insertSpecialItem appends to. For example, moving N2 to the top gives
            // [N2, S1, S2, N3]; S1 and S2 become normal, and the loop stops at N3, the first
            // non-special item after index 0.
            if (!uploadItem.isSpecial()) {
                int size = waitingList.size();
                for (int index = 0; index < size; index++) {
                    if (0 != index) {
                        if ((1 == index) && !waitingList.get(index).isSpecial()) {
                            break;
                        }
                        if (waitingList.get(index).isSpecial()) {
                            waitingList.get(index).setSpecial(false);
                        } else {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除等待上传列表中的项 .
     *
     * @param uploadItem
     */
    public void deleteWaitingItem(UploadItem uploadItem) {
        // Status 4 marks the item deleted. The item is found by list equality, so the uuid-only
        // probe from the DELETE_ITEM handler matches whenever UploadItem equality treats the two
        // as the same item.
        Log.e(getLogTag(), "deleteWaitingItem() | uploadItem : " + uploadItem.toJSONObject().toString());
        int index = waitingList.indexOf(uploadItem);
        if (-1 != index) {
            UploadItem obj = waitingList.get(index);
            obj.setStatus(4);
            waitingList.remove(index);
            sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_DELETE_WAITING_ITEM,
                    obj.toJSONObject().toString());
            // The total drops by one because the item was counted into the total when it was
            // queued.
            notifier.addCurrentTotalCount(-1);
            persistent();
            // Lets refreshUploadList dispatch the next item or end the run, given the shorter
            // queue.
            refreshUploadList();
        }
    }

    /**
     * 删除正在上传列表中的项
     *
     * @param uploadItem
     */
    public void deleteUploadingItem(UploadItem uploadItem) {
        // Removing the item and setting status 4 stops its upload chain: the success callback in
        // breakPointUpload ignores items with status 4, so no chunk is sent after the request
        // already in flight.
        Log.e(getLogTag(), "deleteUploadingItem() | uploadItem : " + uploadItem.toJSONObject().toString());
        int index = uploadingList.indexOf(uploadItem);
        if (-1 != index) {
            UploadItem obj = uploadingList.get(index);
            obj.setStatus(4);
            uploadingList.remove(index);
            // Clears the parked state if this was the paused item, so the connectivity receiver
            // does not resume a deleted upload.
            if (obj == halfOfUploadingItem) {
                halfOfUploadingItem = null;
                halfPoint = -1;
            }
            sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_DELETE_UPLOADING_ITEM,
                    obj.toJSONObject().toString());
            notifier.addCurrentTotalCount(-1);
            persistent();
            // With the uploading slot now free, this call can dispatch the next waiting item.
            refreshUploadList();
        }
    }

    /**
     * 删除上传错误列表中的项
     *
     * @param uploadItem
     */
    public void deleteErrorItem(UploadItem uploadItem) {
        Log.e(getLogTag(), "deleteErrorItem() | uploadItem : " + uploadItem.toJSONObject().toString());
        int index = errorList.indexOf(uploadItem);
        if (-1 != index) {
            UploadItem obj = errorList.get(index);
            obj.setStatus(4);
            errorList.remove(index);
            sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_DELETE_ERROR_ITEM,
                    obj.toJSONObject().toString());
            // Failed items still count toward the total, so both the error count and the total
            // drop by one.
            notifier.addCurrentErrorCount(-1);
            notifier.addCurrentTotalCount(-1);

            // Clearing isDone when nothing is uploading keeps the refresh below from repeating the
            // completion or failure notice for a run that has already ended.
            if (0 == uploadingList.size()) {
                isDone = false;
            }
            persistent();
            refreshUploadList();
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 初始化服务状态
     */
    private void init() {
        // Rebuilds the queues from the last saved snapshot and queues every unfinished item again;
        // successes stay in the success list as history.
        Log.e(getLogTag(), "init()");
        loadData();
        rebuildData();
        // After rebuildData, the saved error, uploading and waiting items all sit in errorList, so
        // this loop moves them to waiting as one group and adds them to the total. For example, 2
        // failed, 1 uploading and 1 waiting item saved become 4 waiting items and add 4.
        if (errorList.size() > 0) {
            int restoredCount = errorList.size();
            Iterator<UploadItem> iterator = errorList.iterator();
            while (iterator.hasNext()) {
                UploadItem uploadItem = iterator.next();
                iterator.remove();
                // Special flags are dropped so restored items follow Wi-Fi-only mode like normal
                // ones; the saved status is kept as it was.
                uploadItem.setSpecial(false);
                waitingList.add(uploadItem);
                sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_ADD_WAITING_ITEM,
                        uploadItem.toJSONObject().toString());
            }
            notifier.addCurrentTotalCount(restoredCount);
            start();
        }
    }

    /**
     * 从XMl中恢复上传项
     */
    private void loadData() {
        // Reads the JSON written by persistent(); when nothing was saved the map stays null and
        // rebuildData does nothing.
        String uploadDataJson = DySharedPreferences.getString(this, "gcd", "uploadData",  null);
        Log.e(getLogTag(), "loadData() | uploadDataJson: " + uploadDataJson);
        if (null != uploadDataJson) {
            uploadDataMap = new HashMap<String, List<UploadItem>>();
            // The TypeToken gives Gson the generic element type, so the lists come back as
            // UploadItem objects rather than generic maps.
            uploadDataMap = MobileJsonUtil.getGson().fromJson(uploadDataJson,
                    new TypeToken<Map<String, ArrayList<UploadItem>>>() {
                    }.getType());
        }
    }

    /**
     * 重建各上传列表
     */
    private void rebuildData() {
        // Saved waiting and uploading items are also appended to errorList, so init requeues them
        // together with the failures. When an item saved mid-upload is dispatched again,
        // refreshUploadList chooses its stage from its hash and error message.
        Log.e(getLogTag(), "rebuidData()");
        if ((null != uploadDataMap) && (uploadDataMap.size() > 0)) {
            if (null != uploadDataMap.get("errorList")) {
                List<UploadItem> tempList = uploadDataMap.get("errorList");
                for (UploadItem uploadItem : tempList) {
                    errorList.add(uploadItem);
                }
                errorList.addAll(uploadDataMap.get("uploadingList"));
                errorList.addAll(uploadDataMap.get("waitingList"));
            }

            if (null != uploadDataMap.get("successList")) {
                List<UploadItem> tempList = uploadDataMap.get("successList");
                for (UploadItem uploadItem : tempList) {
                    successList.add(uploadItem);
                }
                // Marks every restored success as history; see historySucceededCount.
                historySucceededCount = successList.size();
            }
        }
    }

    /**
     * 解析上传参数并创建多个上传项
     *
     * @param msgBody
     */
    private void genUploadItem(JSONObject msgBody) {
        // Accepts either a single item described by the body itself or a batch under
        // "uploadItems". Normal items go to the end of the waiting list, and special ones go into
        // the front group through insertSpecialItem.
        Log.e(getLogTag(), "genUploadItem() : " + msgBody.toString());
        if (!isToastCancel) {
            Toast.makeText(this, getString(R.string.gcd2_uploadService_start_encrypting_upload), Toast.LENGTH_SHORT).show();
        }
        // Without an "uploadItems" array the whole body is the item, and the total grows by 1.
        if (null == msgBody.optJSONArray("uploadItems")) {
            UploadItem uploadItem = new UploadItem(msgBody);
            if (!uploadItem.isSpecial()) {
                waitingList.add(uploadItem);
            } else {
                insertSpecialItem(uploadItem);
            }
            sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_ADD_WAITING_ITEM,
                    uploadItem.toJSONObject().toString());
            notifier.addCurrentTotalCount(1);
        } else if (null != msgBody.optJSONArray("uploadItems")) {
            JSONArray uploadItems = msgBody.optJSONArray("uploadItems");
            int length = uploadItems.length();
            for (int index = 0; index < length; index++) {
                JSONObject obj = uploadItems.optJSONObject(index);
                // Entries that are not JSON objects are skipped.
                if (null != obj) {
                    UploadItem uploadItem = new UploadItem(obj);
                    if (!uploadItem.isSpecial()) {
                        waitingList.add(uploadItem);
                    } else {
                        insertSpecialItem(uploadItem);
                    }
                    sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_ADD_WAITING_ITEM,
                            uploadItem.toJSONObject().toString());
                }
            }
            // The total grows by the array's length in one step.
            notifier.addCurrentTotalCount(length);
        }

        // A new run starts only when the service is idle; during a run the new items are picked up
        // as earlier ones finish.
        if (!isRunning) {
            start();
        }
    }

    /**
     * 根据优先级插入等待上传列表
     *
     * @param uploadItem
     */
    private void insertSpecialItem(UploadItem uploadItem) {
        // Counts the leading special items and inserts after them, so special items stay ahead of
        // normal ones in arrival order. For example, [S1, S2, N1] gives index 2 and becomes [S1,
        // S2, S3, N1]; with no leading special items the new item goes to index 0.
        int index = 0;
        for (UploadItem item : waitingList) {
            if (item.isSpecial()) {
                index++;
            } else {
                break;
            }
        }

        if (0 == index) {
            waitingList.add(0, uploadItem);
        } else if (0 < index && index <= waitingList.size()) {
            waitingList.add(index, uploadItem);
        }
    }

    /**
     * 开始处理等待上传列表中的项
     */
    private void start() {
        // Does nothing when a run is active or the waiting list is empty. Otherwise it flags the
        // run, tells the notifier it is working, saves, and lets refreshUploadList dispatch the
        // first item.
        if (isRunning) {
            Log.e(getLogTag(), "上传服务正在运行中");
        } else {
            if (0 < waitingList.size()) {
                Log.e(getLogTag(), "UploadService is to handle a waiting uploadItem");

                isRunning = true;
                isDone = true;

                notifier.setUploadServiceWorking(true);

                persistent();
                refreshUploadList();

            }
        }
    }

    /**
     * 将上传数据持久化
     */
    private void persistent() {
        // Keeps at most 30 successes by dropping the oldest from the front. Restored history
        // entries come first in the list, so each drop also lowers historySucceededCount while it
        // is above 0. With 32 entries, two are dropped and each is broadcast as removed.
        while (30 < successList.size()) {
            UploadItem uploadItem = successList.get(0);
            successList.remove(0);
            if (historySucceededCount > 0) {
                historySucceededCount--;
            }
            sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_REMOVE_SUCCEEDED_ITEM, uploadItem.toJSONObject().toString());
        }

        // A local map is built for each save, so the uploadDataMap field keeps what was loaded;
        // the whole snapshot is rewritten under "uploadData" every time.
        Map<String, List<UploadItem>> uploadDataMap = new HashMap<String, List<UploadItem>>();
        uploadDataMap.put("waitingList", waitingList);
        uploadDataMap.put("uploadingList", uploadingList);
        uploadDataMap.put("errorList", errorList);
        uploadDataMap.put("successList", successList);
        String uploadDataJson = MobileJsonUtil.getGson().toJson(uploadDataMap);
        Log.e(getLogTag(), "persistent() | uploadDataJson : " + uploadDataJson);
        DySharedPreferences.putString(this, "gcd", "uploadData", uploadDataJson);
    }

    /**
     * 上传的处理主流程及任务完成流程。每当为了开始运行或结束上一个任务都需要调此方法
     */
    private void refreshUploadList() {
        Log.e(getLogTag(), "refreshUploadList()");

        // The completion check runs before dispatch and fires only when a run was active (isDone)
        // and both queues are empty. With no errors and at least one success it reports success,
        // naming the last finished file when the total is 1; any error count gives the failure
        // notice instead.
        if (isDone && (0 == waitingList.size()) && (0 == uploadingList.size())) {
            if ((0 == notifier.getCurrentErrorCount()) && (0 < notifier.getCurrentSucceededCount())) {
                if (!isToastCancel) {
                    Toast.makeText(this, getString(R.string.gcd2_uploadService_all_upload_succeed), Toast.LENGTH_SHORT).show();
                }
                if (1 == notifier.getCurrentTotalCount()) {
                    notifier.sendNotify(String.format(
                            getString(R.string.gcd2_uploadService_someone_upload_succeed),
                            successList.get(successList.size() - 1).getName()));
                } else if (1 < notifier.getCurrentTotalCount()) {
                    notifier.sendNotify(getString(R.string.gcd2_uploadService_all_upload_succeed));
                }
            } else if (0 < notifier.getCurrentErrorCount()) {
                notifier.sendNotify(getString(R.string.gcd2_uploadService_upload_fail));
            }
        }

        // Dispatches at most one item per call, limited by maxUploading, so uploads run strictly
        // one after another. Each finished or failed item calls back here to start the next. When
        // nothing can be dispatched and nothing is uploading, the run is marked as stopped.
        if ((uploadingList.size() < maxUploading) && (0 < waitingList.size())) {
            // Before dispatch, the notification shows plain uploading text for a single item, or
            // succeeded-of-total progress such as 2 of 5.
            if (1 == notifier.getCurrentTotalCount()) {
                notifier.sendNotify(getString(R.string.gcd2_uploadService_uploading));
            } else if (1 < notifier.getCurrentTotalCount()) {
                notifier.sendNotify(String.format(
                        getString(R.string.gcd2_uploadService_percent_of_uploaded),
                        notifier.getCurrentSucceededCount(), notifier.getCurrentTotalCount()));
            }

            // Ensures the completion check fires once this item ends, whichever path dispatched
            // it.
            isDone = true;
            UploadItem uploadItem = waitingList.get(0);
            waitingList.remove(0);
            // Status 1 and the move to uploadingList happen before the save, so after a restart
            // the item is seen as in progress and init requeues it.
            uploadItem.setStatus(1);
            uploadingList.add(uploadItem);
            Log.e(getLogTag(),
                    "refreshUploadList() | uploadItem : "
                            + uploadItem.toJSONObject().toString()
                            + " | waitingList.size():" + waitingList.size()
                            + " | uploadingList.size():" + uploadingList.size());
            sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_ADD_UPLOADING_ITEM,
                    uploadItem.toJSONObject().toString());

            persistent();

            // Chooses the stage to enter. No hash means a new upload that needs a session first. A
            // hash plus an error message means an earlier attempt failed, so getFile fetches the
            // server breakpoint again. A hash without an error message resumes from the stored
            // breakpoint.
            if (null != uploadItem.getHash()) {
                if (null != uploadItem.getErrorMsg()) {
                    getFile(uploadItem);
                    // getFile continues into breakPointUpload on its own, so dispatch ends here.
                    return;
                }
                breakPointUpload(uploadItem);
            } else {
                breakPointUploadInit(uploadItem);
            }
        } else if (0 == uploadingList.size()) {
            isRunning = false;
            isDone = false;
            isToastCancel = false;
            notifier.setUploadServiceWorking(false);
            Log.e(getLogTag(), "UploadService服务完成任务");
        }
    }

    /**
     * 获取已上传文件的信息
     *
     * @param uploadItem
     */
    private void getFile(final UploadItem uploadItem) {
        // Asks the server how far the file got: a positive breakpoint resumes from there, while a
        // missing file or a zero breakpoint restarts from 0.
        Log.e(getLogTag(), "getFile()");
        FileShareModel.getInstance().getFile(uploadItem.getFid(), new DyHttpCallback() {
            @Override
            public void success(DyHttpData data, Map<String, Object> token) {
                Log.e(getLogTag(), "getFile() | success()");
                File file = data.getFile("file");
                if ((null != file) && (0 < file.getBreakPoint())) {
                    uploadItem.setBreakPoint(file.getBreakPoint());
                } else {
                    uploadItem.setBreakPoint(0l);
                }
                breakPointUpload(uploadItem);
            }

            @Override
            public void error(DyHttpResponse resp, Map<String, Object> token) {
                // A failure here moves the item to the error list like any other failed stage,
                // then refreshes so the next item can run.
                Log.e(getLogTag(), "getFile() | error() | " + resp.getDescription());
                uploadItem.setStatus(3);
                uploadItem.setData(null);
                uploadItem.setErrorMsg(getString(R.string.gcd2_uploadService_unknown_error));

                int index = uploadingList.indexOf(uploadItem);
                if (-1 != index) {
                    uploadingList.remove(index);

                    errorList.add(uploadItem);
                    notifier.addCurrentErrorCount(1);
                    sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_ADD_ERROR_ITEM,
                            uploadItem.toJSONObject().toString());

                }
                Toast.makeText(UploadService.this,
                        getString(R.string.gcd2_uploadService_upload_fail), Toast.LENGTH_SHORT).show();

                persistent();
                refreshUploadList();
            }
        }, null);
    }

    /**
     * 创建断点续传的会话。如果文件已经全部上传，则更新本地状态
     *
     * @param uploadItem
     */
    private void breakPointUploadInit(final UploadItem uploadItem) {
        // Both link checks run before the request. A blocked item stays in uploadingList and is
        // parked with halfPoint 0, so the receiver restarts it at this stage; special items skip
        // only the Wi-Fi check.
        Log.e(getLogTag(), "breakPointUploadInit()");

        if ((1 == justWifi) && !uploadItem.isSpecial() && !NetWorkUtil.checkWifiNetWork(this)) {
            sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_WAIT_FOR_WIFI,
                    uploadItem.toJSONObject().toString());
            notifier.sendNotify(getString(R.string.gcd2_uploadService_upload_paused));
            halfOfUploadingItem = uploadItem;
            halfPoint = 0;
            return;
        }

        if (!NetWorkUtil.checkNewWork(this)) {
            sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_WAIT_FOR_NETWORK,
                    uploadItem.toJSONObject().toString());
            notifier.sendNotify(getString(R.string.gcd2_uploadService_upload_paused));
            halfOfUploadingItem = uploadItem;
            halfPoint = 0;
            return;
        }

        // Clearing the parked state before the request means a later connectivity change does not
        // start this stage a second time.
        halfOfUploadingItem = null;
        halfPoint = -1;

        // ModelFactory picks the model for each item; the request sends the item's parent id, name
        // and size.
        ModelFactory.getInstance().getModel(uploadItem).breakPointUploadInit(uploadItem.getPid(),
                uploadItem.getName(), uploadItem.getSize(), new DyHttpCallback() {
            @Override
            public void success(DyHttpData data, Map<String, Object> token) {
                final File file = data.getFile("file");
                final List<File> files = data.getFiles("files");

                Log.e(getLogTag(), "breakPointUploadInit() | success() | data : " + file.toJSONObject().toString());
                uploadItem.setFid(file.getId());
                uploadItem.setData(new FileRT(file, files));
                uploadItem.setResponse(null);
                sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_ADD_TAG, uploadItem.toJSONObject().toString());

                // File status 1 is treated as an upload already complete on the server, so the
                // item goes straight to success with its breakpoint set to the full size; any
                // other status needs a local hash before data is sent.
                if (1 != file.getStatus()) {
                    hash(uploadItem);
                } else if (1 == file.getStatus()) {
                    uploadItem.setBreakPoint(file.getSize());
                    uploadItem.setStatus(2);

                    // The item may have been deleted while the request was in flight; in that case
                    // it is neither moved nor counted.
                    int index = uploadingList.indexOf(uploadItem);
                    if (-1 != index) {
                        uploadingList.remove(index);
                        successList.add(uploadItem);
                        sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_ADD_SUCCEEDED_ITEM,
                                uploadItem.toJSONObject().toString());
                        notifier.addCurrentSucceededCount(1);

                        try {
                            JSONObject msgBody = new JSONObject();
                            msgBody.put("file", file.toJSONObject());
                            // Other components learn of each finished file through this global
                            // event, which carries the server's file JSON.
                            gapiFireGlobalEvt("gcd_transfer_uploadSuccess", msgBody);
                        } catch (JSONException e) {
                            Log.e(getLogTag(), e.getMessage());
                        }
                    }

                    persistent();
                    refreshUploadList();
                }
            }

            @Override
            public void error(DyHttpResponse resp, Map<String, Object> token) {
                Log.e(getLogTag(), "breakPointUploadInit() | error() | data : " + resp.getDescription());
                uploadItem.setStatus(3);
                uploadItem.setData(null);
                uploadItem.setResponse(null);

                // Status 102008 is the one the code maps to the out-of-capacity message; every
                // other failure gets the generic message.
                if (102008 == resp.getStatus()) {
                    uploadItem.setErrorMsg(getString(R.string.gcd2_uploadService_disk_ouf_of_capacity));
                } else {
                    uploadItem.setErrorMsg(getString(R.string.gcd2_uploadService_unknown_error));
                }

                int index = uploadingList.indexOf(uploadItem);
                if (-1 != index) {
                    uploadingList.remove(index);

                    errorList.add(uploadItem);
                    notifier.addCurrentErrorCount(1);
                    sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_ADD_ERROR_ITEM,
                            uploadItem.toJSONObject().toString());
                }
                Toast.makeText(UploadService.this, getString(R.string.gcd2_uploadService_upload_fail), Toast.LENGTH_SHORT).show();

                persistent();
                refreshUploadList();
            }
        }, null, true);
    }

    /**
     * 请求文件hash码以便进行断点续传，且记录到{@link UploadItem}中
     *
     * @param uploadItem
     */
    private void hash(final UploadItem uploadItem) {
        // Computes the file hash synchronously from the full path; status 0 with a "data" object
        // stores the hash, resets the breakpoint to 0 and continues to breakPointUpload.
        Log.e(getLogTag(), "hash()");
        JSONArray args = new JSONArray();
        try {
            args.put(0, uploadItem.getFullPath());
            JSONObject resp = BreakPointUploadAndDownloadUtil.hash(args);
            JSONObject data = null;
            if (0 == resp.getInt("status")) {
                Log.e(getLogTag(), "hash() | status == 0 | messageBody : " + resp.toString());
                data = resp.optJSONObject("data");
                if (null != data) {
                    uploadItem.setHash(data.optString("hash"));
                    uploadItem.setBreakPoint(0l);
                    // Saved before uploading, so after a restart the item has a hash and
                    // refreshUploadList resumes it instead of creating a new session.
                    persistent();
                    breakPointUpload(uploadItem);
                }
            } else {
                Log.e(getLogTag(), "hash() | status != 0 | messageBody : " + resp.toString());

                uploadItem.setStatus(3);
                uploadItem.setData(null);
                uploadItem.setErrorMsg(getString(R.string.gcd2_uploadService_unknown_error));

                int index = uploadingList.indexOf(uploadItem);
                if (-1 != index) {
                    uploadingList.remove(index);

                    errorList.add(uploadItem);
                    notifier.addCurrentErrorCount(1);
                    sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_ADD_ERROR_ITEM,
                            uploadItem.toJSONObject().toString());
                }
                // Clearing isDone before the refresh skips the completion notice if this failure
                // leaves both queues empty.
                isDone = false;
                persistent();
                refreshUploadList();
            }
        } catch (JSONException e) {
            Log.e(getLogTag(), e.getMessage());
        }
    }

    /**
     * 断点续传
     *
     * @param uploadItem
     */
    private void breakPointUpload(final UploadItem uploadItem) {
        // Sends one request from the stored breakpoint, then calls itself again from the success
        // callback until the server reports the file complete, so there is one call per chunk.
        // Parking here uses halfPoint 1, so resuming skips session creation.
        Log.e(getLogTag(), "breakPointUpload()");

        if ((1 == justWifi) && !uploadItem.isSpecial() && !NetWorkUtil.checkWifiNetWork(this)) {
            sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_WAIT_FOR_WIFI,
                    uploadItem.toJSONObject().toString());
            notifier.sendNotify(getString(R.string.gcd2_uploadService_upload_paused));
            halfOfUploadingItem = uploadItem;
            halfPoint = 1;
            return;
        }

        if (!NetWorkUtil.checkNewWork(this)) {
            sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_WAIT_FOR_NETWORK,
                    uploadItem.toJSONObject().toString());
            notifier.sendNotify(getString(R.string.gcd2_uploadService_upload_paused));
            halfOfUploadingItem = uploadItem;
            halfPoint = 1;
            return;
        }
        halfOfUploadingItem = null;
        halfPoint = -1;

        // Progress is broadcast before each request, so a UI sees the breakpoint reached by the
        // previous chunk.
        sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_PROGRESS,
                uploadItem.toJSONObject().toString());

        String filePath = uploadItem.getFullPath();
        Long fileId = uploadItem.getFid();
        Long breakPoint = uploadItem.getBreakPoint();
        Long fileSize = uploadItem.getSize();
        String hash = uploadItem.getHash();

        ModelFactory.getInstance().getModel(uploadItem).breakPointUpload(filePath, fileId, breakPoint, fileSize,
                hash, 5, new DyHttpCallback() {
            @Override
            public void success(DyHttpData data, Map<String, Object> token) {
                File f = data.getFile("file");
                FileRT retData = new FileRT(f, null);
                uploadItem.setData(retData);
                uploadItem.setResponse(null);
                // Status 4 means the item was deleted while this request ran; in that case neither
                // branch runs and the chain ends without touching the lists.
                if ((1 == f.getStatus()) && (4 != uploadItem.getStatus())) {
                    uploadItem.setBreakPoint(f.getSize());
                    uploadItem.setStatus(2);
                    int index = uploadingList.indexOf(uploadItem);
                    if (-1 != index) {
                        uploadingList.remove(index);
                    }
                    successList.add(uploadItem);
                    sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_PROGRESS,
                            uploadItem.toJSONObject().toString());
                    sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_ADD_SUCCEEDED_ITEM,
                            uploadItem.toJSONObject().toString());

                    JSONObject msgBody = new JSONObject();
                    try {
                        msgBody.put("file", f.toJSONObject());
                    } catch (JSONException e) {
                        Log.e(getLogTag(), e.getMessage());
                    }
                    gapiFireGlobalEvt("gcd_transfer_uploadSuccess", msgBody);
                    notifier.addCurrentSucceededCount(1);
                    persistent();
                    refreshUploadList();

                } else if (4 != uploadItem.getStatus()) {
                    Log.e(getLogTag(), "breakPointUpload() | file.getBreakPoint() : " + f.getBreakPoint());
                    // The server's breakpoint replaces the local one and is saved, so a restart
                    // resumes from this chunk boundary.
                    uploadItem.setBreakPoint(f.getBreakPoint());
                    sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_PROGRESS,
                            uploadItem.toJSONObject().toString());
                    persistent();
                    breakPointUpload(uploadItem);
                }
            }

            @Override
            public void error(DyHttpResponse resp, Map<String, Object> token) {
                Log.e(getLogTag(), "breakPointUpload() | status != 0 | resp : " + resp.getDescription());
                // Errors go to checkError, which decides between waiting for a link and marking
                // the item failed.
                checkError(uploadItem);
            }
        }, null, true);
    }

    /**
     * 检查出错原因并决定是否进行重试的具体操作
     *
     * @param uploadItem
     */
    private void checkError(UploadItem uploadItem) {
        // When a missing link explains the failure, this calls breakPointUpload again, which
        // repeats the link check and, if the link is still missing, parks the item with halfPoint
        // 1 for the receiver. Only with a usable link is the item marked failed and moved to
        // errorList.
        Log.e(getLogTag(), "checkError()");
        if ((1 == justWifi) && !uploadItem.isSpecial() && !NetWorkUtil.checkWifiNetWork(this)) {
            sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_WAIT_FOR_WIFI,
                    uploadItem.toJSONObject().toString());
            breakPointUpload(uploadItem);
            return;
        } else if (!NetWorkUtil.checkNewWork(this)) {
            sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_WAIT_FOR_NETWORK,
                    uploadItem.toJSONObject().toString());
            breakPointUpload(uploadItem);
            return;
        } else {
            uploadItem.setStatus(3);
            uploadItem.setData(null);
            uploadItem.setErrorMsg(getString(R.string.gcd2_uploadService_unknown_error));

            int index = uploadingList.indexOf(uploadItem);
            if (-1 != index) {
                uploadingList.remove(index);

                errorList.add(uploadItem);
                notifier.addCurrentErrorCount(1);
                sendBroadCast(UPLOAD_SERVICE_ACTION_REFRESH, OPERATION_ADD_ERROR_ITEM,
                        uploadItem.toJSONObject().toString());
            }
            Toast.makeText(UploadService.this, getString(R.string.gcd2_uploadService_upload_fail), Toast.LENGTH_SHORT).show();

            persistent();
            refreshUploadList();
        }
    }

    /**
     * 发送广播
     */
    private void sendBroadCast(String action, String operation, String data) {
        // Sends each list change on the given action, with the operation name under "operation"
        // and the item JSON under "data"; gapiSendBroadcastInner does the sending.
        Log.e(getLogTag(), "sendBroadCast() | action: " + action + " | operation: " + operation
                + " | data: " + data);
        Intent intent = new Intent(action);
        intent.putExtra("operation", operation);
        intent.putExtra("data", data);
        gapiSendBroadcastInner(intent);
    }

    /**
     * Lets bound clients call the public methods, such as doUploadRetry, clearUploaded and the
     * delete methods, directly on the service.
     */
    public class UploadServiceBinder extends Binder {
        public UploadService getUploadService() {
            return UploadService.this;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private static final class ModelFactory {
        /**
         * Lazily created singleton with no state, guarded by the synchronized getInstance;
         * getModel picks the model for each item.
         */
        private static ModelFactory instance;

        private synchronized static ModelFactory getInstance() {
            if (null == instance) {
                instance = new ModelFactory();
            }

            return instance;
        }

        private BaseFileModel getModel(UploadItem uploadItem) {
            BaseFileModel model;
            // Items whose app is "Cabinet" or "FielShareModel" go through FileShareModel; every
            // other value, a missing one too, uses FileBackupModel.
            if (("Cabinet".equals(uploadItem.getApp())) || ("FielShareModel".equals(uploadItem.getApp()))) {
                model = FileShareModel.getInstance();
            } else {
                model = FileBackupModel.getInstance();
            }

            return model;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private class UploadServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.e(getLogTag(), "UploadServiceReceiver.onReceive() : " + intent.toString());
        	String action = intent.getAction();

            // When a connectivity change leaves Wi-Fi or another working link, failed items are
            // retried, the notification is refreshed and any parked item restarts at its saved
            // stage; with no link nothing happens. On a non-Wi-Fi link with justWifi at 1, a
            // resumed non-special item simply parks again.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                Log.e(getLogTag(), "网络状态已经改变");
                Log.e(getLogTag(), "Wifi是否开启：" + NetWorkUtil.checkWifiNetWork(context));
                if (NetWorkUtil.checkWifiNetWork(context)) {
                    doUploadRetry();

                    if ((0 < waitingList.size()) || (0 < uploadingList.size())) {
                        if (1 == notifier.getCurrentTotalCount()) {
                            notifier.sendNotify(getString(R.string.gcd2_uploadService_uploading));
                        } else if (1 < notifier.getCurrentTotalCount()) {
                            notifier.sendNotify(String.format(getString(R.string.gcd2_uploadService_percent_of_uploaded),
                                            notifier.getCurrentSucceededCount(),
                                            notifier.getCurrentTotalCount()));
                        }
                    }

                    // Resumes the paused stage; that stage clears the parked fields only once its
                    // link checks pass.
                    if (null != halfOfUploadingItem) {
                        if (0 == halfPoint) {
                            breakPointUploadInit(halfOfUploadingItem);
                        } else if (1 == halfPoint) {
                            breakPointUpload(halfOfUploadingItem);
                        }
                    }

                } else if (NetWorkUtil.checkNewWork(context)) {
                    doUploadRetry();

                    if ((0 < waitingList.size()) || (0 < uploadingList.size())) {
                        if (1 == notifier.getCurrentTotalCount()) {
                            notifier.sendNotify(getString(R.string.gcd2_uploadService_uploading));
                        } else if (1 < notifier.getCurrentTotalCount()) {
                            notifier.sendNotify(String.format(getString(R.string.gcd2_uploadService_percent_of_uploaded),
                                            notifier.getCurrentSucceededCount(),
                                            notifier.getCurrentTotalCount()));
                        }
                    }

                    if (null != halfOfUploadingItem) {
                        if (0 == halfPoint) {
                            breakPointUploadInit(halfOfUploadingItem);
                        } else if (1 == halfPoint) {
                            breakPointUpload(halfOfUploadingItem);
                        }
                    }

                }
            } else if (UPLOAD_SERVICE_ACTION_GET_DATA.equals(action)) {
                // Builds the same four-list snapshot that persistent() stores, without trimming
                // successes, and returns it through gapiExeIntentFunc under "getUploadData".
                Map<String, List<UploadItem>> uploadDataMap = new HashMap<String, List<UploadItem>>();
                uploadDataMap.put("waitingList", waitingList);
                uploadDataMap.put("uploadingList", uploadingList);
                uploadDataMap.put("errorList", errorList);
                uploadDataMap.put("successList", successList);
                String uploadDataJson = MobileJsonUtil.getGson().toJson(uploadDataMap);

                Intent intentRet = new Intent();
                intentRet.putExtra("uploadData", uploadDataJson);
                gapiExeIntentFunc(intent, "getUploadData", intentRet);

            } else if (UPLOAD_SERVICE_ACTION_DELETE_ITEM.equals(action)) {
                // The probe is tried against the uploading, waiting and error queues in turn; each
                // delete does nothing when it matches no entry, and success entries are not
                // removed this way.
                String uuid = intent.getStringExtra("uuid");
                if (null != uuid) {
                    // A probe holding only the uuid; it finds a queued item only if UploadItem
                    // equality compares that field.
                    UploadItem tmpObj = new UploadItem();
                    tmpObj.setUuid(uuid);
                    deleteUploadingItem(tmpObj);
                    deleteWaitingItem(tmpObj);
                    deleteErrorItem(tmpObj);
                }
            }
        }
    }
}
