/*
 * Runs a download queue as an Android service, fed by the global event "gcd_transfer_download" and
 * driven by connectivity broadcasts. Each item moves from waitingList to downloadingList and then
 * to successList or errorList. The head item is prepared in three steps: the download environment,
 * then header fields (name and size), then the breakpoint-init call. After that,
 * breakPointDownload re-requests chunks until the breakpoint reaches the size. Every change is
 * sent to clients as a DOWNLOAD_SERVICE_ACTION_REFRESH broadcast with an operation code, and
 * persistent() saves all four lists to shared preferences.
 */
package com.zentevio.mobile.gcd2.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.domain.DownloadItem;
import com.zentevio.mobile.gcd2.notifier.DownloadNotifier;
import com.zentevio.mobile.gcd2.util.BreakPointUploadAndDownloadUtil;
import com.zentevio.mobile.gcd2.util.android.DySharedPreferences;
import com.zentevio.mobile.library.network.NetWorkUtil;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseService;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.util.CallBack;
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
 * Only one item downloads at a time, because refreshDownloadList promotes a waiting item only
 * while downloadingList holds fewer than maxDownloading (1) entries.
 */
public class DownloadService extends BaseService {

	/**
	 * Action of every client broadcast; the "operation" extra holds one of the OPERATION_ codes
	 * below, and the "data" extra holds the item's JSON.
	 */
	public static final String DOWNLOAD_SERVICE_ACTION_REFRESH = "DOWNLOAD_SERVICE_ACTION_REFRESH";
	public static final String OPERATION_PROGRESS = "OPERATION_PROGRESS";
	public static final String OPERATION_ADD_WAITING_ITEM = "OPERATION_ADD_WAITING_ITEM";
	public static final String OPERATION_ADD_DOWNLOADING_ITEM = "OPERATION_ADD_DOWNLOADING_ITEM";
	public static final String OPERATION_ADD_SUCCEEDED_ITEM = "OPERATION_ADD_SUCCEEDED_ITEM";
	public static final String OPERATION_ADD_ERROR_ITEM = "OPERATION_ADD_ERROR_ITEM";
	public static final String OPERATION_DELETE_WAITING_ITEM = "OPERATION_DELETE_WAITING_ITEM";
	public static final String OPERATION_DELETE_DOWNLOADING_ITEM = "OPERATION_DELETE_DOWNLOADING_ITEM";
	public static final String OPERATION_DELETE_SUCCEEDED_ITEM = "OPERATION_DELETE_SUCCEEDED_ITEM";
	public static final String OPERATION_DELETE_ERROR_ITEM = "OPERATION_DELETE_ERROR_ITEM";
	public static final String OPERATION_SET_LOCAL_NAME = "OPERATION_SET_LOCAL_NAME";
	public static final String OPERATION_REFRESH_ITEM = "OPERATION_REFRESH_ITEM";
	public static final String OPERATION_WAIT_FOR_NETWORK = "OPERATION_WAIT_FOR_NETWORK";
	public static final String OPERATION_WAIT_FOR_WIFI = "OPERATION_WAIT_FOR_WIFI";

	/**
	 * Clients send this action to ask for a snapshot; the receiver answers with the four lists
	 * serialized under "downloadData".
	 */
	public static final String DOWNLOAD_SERVICE_ACTION_GET_DATA = "DOWNLOAD_SERVICE_ACTION_GET_DATA";

	/**
	 * Set by start() and cleared only by refreshDownloadList once nothing is waiting or
	 * downloading, so a second start() returns early while a chain is in progress.
	 */
	private boolean isRunning = false;
	/**
	 * Becomes true once refreshDownloadList has promoted an item, so the success or failure
	 * summary shows only after a run has moved at least one item.
	 */
	private boolean isDone = false;

	/**
	 * Stops doDownloadRetry from moving the error list again while a move is already in progress.
	 */
	private boolean doDownloadTrying = false;

	private int maxDownloading = 1;

	/**
	 * 1 means items not marked special wait for Wi-Fi; breakPointDownload checks it together with
	 * isSpecial(). It is read from preferences with a default of 1.
	 */
	private int justWifi = 1;

	/**
	 * The four queues are created as synchronized lists in onCreate, so the methods below assume
	 * they are never null after that.
	 */
	private List<DownloadItem> waitingList = null;
	private List<DownloadItem> downloadingList = null;
	private List<DownloadItem> errorList = null;
	private List<DownloadItem> successList = null;

	/**
	 * Holds only what loadData read from preferences; rebuildData copies it into the live lists,
	 * and persistent() builds its own local map instead.
	 */
	private Map<String, List<DownloadItem>> downloadDataMap = null;

	/**
	 * Counts items completed since the service started or since clearDownloaded; successes loaded
	 * from preferences are not counted. It feeds the "done of total" notifications.
	 */
	private int currentSucceededCount = 0;

	private DownloadServiceReceiver receiver = null;

	/**
	 * The item whose transfer was paused for lack of Wi-Fi or network; the connectivity receiver
	 * resumes it, and breakPointDownload clears it once a request is actually sent.
	 */
	private DownloadItem halfOfDownloadingItem = null;
	private DownloadNotifier notifier = null;

	@Override
	public void onCreate() {
		Log.e(getLogTag(), "onCreate()");
		super.onCreate();
		// The lists must exist before init() runs, because init() loads saved data into them and
		// can start downloading straight away.
		justWifi = DySharedPreferences.getInt(this, "gcd", "justWifi", 1);
		waitingList = Collections
				.synchronizedList(new ArrayList<DownloadItem>());
		downloadingList = Collections
				.synchronizedList(new ArrayList<DownloadItem>());
		errorList = Collections.synchronizedList(new ArrayList<DownloadItem>());
		successList = Collections
				.synchronizedList(new ArrayList<DownloadItem>());
		notifier = new DownloadNotifier(this);
		// Each event body becomes one or more waiting items through genDownloadItem.
		gapiAddGlobalEvtListener("gcd_transfer_download",
				new IGcontext.GlobalEvtListener() {
					@Override
					public void exe(String event, JSONObject evtBody) {
						Log.e(getLogTag(), "event gcd_transfer_download happen :"
								+ (evtBody != null ? evtBody.toString() : ""));
						genDownloadItem(evtBody);
					}
				});
		// CONNECTIVITY_CHANGE drives the resume-and-retry logic in DownloadServiceReceiver, and
		// GET_DATA serves snapshot requests.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction(DownloadService.DOWNLOAD_SERVICE_ACTION_GET_DATA);
		receiver = new DownloadServiceReceiver();
		gapiRegisterReceiverInner(receiver, filter);
		// Only the stored Wi-Fi-only flag is re-read here; the event body is ignored.
		gapiAddGlobalEvtListener("gcd_transfer_setting_change",
				new IGcontext.GlobalEvtListener() {
					@Override
					public void exe(String event, JSONObject evtBody) {
						Log.e(getLogTag(), "event gcd_transfer_setting_change happen :"
								+ (evtBody != null ? evtBody.toString() : ""));
						justWifi = DySharedPreferences.getInt(DownloadService.this, "gcd", "justWifi", 1);
					}
				});
		// init() runs last so that listeners, the receiver and the notifier are ready when
		// restored items start downloading.
		init();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(getLogTag(), "onBind()");
		return new DownloadServiceBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(getLogTag(), "onStartCommand()");
		// START_NOT_STICKY asks Android not to recreate the service after it is killed; a new
		// instance rebuilds its queues from preferences in init().
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.e(getLogTag(), "onDestroy()");
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if(notifier != null){
			notifier.doOnDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Moves every failed item back to the end of the waiting queue with status 0 and a cleared
	 * special flag, then calls start(). start() does nothing if a chain is already running, but
	 * that chain later picks up the moved items through refreshDownloadList.
	 */
	public void doDownloadRetry() {
		Log.e(getLogTag(), "doDownloadRetry()");
		if (errorList.size() > 0 && !doDownloadTrying) {
			doDownloadTrying = true;
			DownloadItem downloadItem;
			Iterator<DownloadItem> iterktor = errorList.iterator();
			while (iterktor.hasNext()) {
				downloadItem = iterktor.next();
				iterktor.remove();
				downloadItem.setStatus(0);
				/*
				 * 将每次重试的任务都变为非置顶状态
				 * */
				downloadItem.setSpecial(false);
				waitingList.add(downloadItem);
				sendBroadCast(DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
						DownloadService.OPERATION_ADD_WAITING_ITEM,
						downloadItem.toJSONObject().toString());
			}
			doDownloadTrying = false;
			start();
		}
	}

	/**
	 * Tells clients to drop each finished item before emptying the list, then saves the empty list
	 * and resets the success count used in the progress notifications.
	 */
	public void clearDownloaded() {
		Log.e(getLogTag(), "clearDownloaded()");
		for (DownloadItem uploadItem : successList) {
			sendBroadCast(
					DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
					DownloadService.OPERATION_DELETE_SUCCEEDED_ITEM,
					uploadItem.toJSONObject().toString());
		}
		successList.clear();
		currentSucceededCount = 0;
		persistent();
	}

	/**
	 * Moves an item already in the waiting queue to index 0; nothing happens if the item is
	 * absent. An item at the head is prepared by the next start() but only promoted later by
	 * refreshDownloadList.
	 */
	public void setWaitingItemToTop(DownloadItem downloadItem) {
		Log.e(getLogTag(),
				"setWaitingItemToTop() | downloadItem : "
						+ downloadItem.toJSONObject().toString());
		if (waitingList.contains(downloadItem)) {
			waitingList.remove(downloadItem);
			waitingList.add(0, downloadItem);
			/*
			 * 如果置顶的任务不是置顶状态，则取消其后连续任务的置顶状态
			 * */
			if(!downloadItem.isSpecial()){
				// The loop skips index 0 and clears the special flag of each item until it reaches
				// the first non-special one. For example, with [X, A*, B*, C] where * means
				// special, A and B lose the flag and the loop stops at C.
				int length = waitingList.size();
				for(int i=0 ; i < length ;i++){
					if(i==0){
						continue;
					}
					if((1 == i && !waitingList.get(i).isSpecial() )||!waitingList.get(i).isSpecial()){
						break;
					}else{
						waitingList.get(i).setSpecial(false);
					}
				}
			}
		}
	}

	/**
	 * indexOf selects the list's own instance, so the status change below reaches the same object
	 * that other code holds.
	 */
	public void deleteWaitingItem(DownloadItem downloadItem) {
		Log.e(getLogTag(),
				"deleteWaitingItem() | downloadItem : "
						+ downloadItem.toJSONObject().toString());
		int i = waitingList.indexOf(downloadItem);
		if (-1 != i) {
			DownloadItem _downloadItem = waitingList.get(i);
			// Status 4 marks the item as deleted; the download callbacks, doDownloadError and the
			// connectivity receiver all check for it.
			_downloadItem.setStatus(4);
			waitingList.remove(i);
			sendBroadCast(DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
					DownloadService.OPERATION_DELETE_WAITING_ITEM,
					_downloadItem.toJSONObject().toString());
			persistent();
			try {
				// Called so that the queue moves on, or so that the service stops running when
				// nothing is left.
				refreshDownloadList();
			} catch (JSONException e) {
				Log.e(getLogTag(), "deleteWaitingItem() error: " + e.getMessage());
			}
		}
	}

	/**
	 * The item removed here is the one the in-flight download callback holds; with status 4 set,
	 * that callback stops requesting further chunks. refreshDownloadList then promotes the next
	 * waiting item.
	 */
	public void deleteDownloadingItem(DownloadItem downloadItem) {
		Log.e(getLogTag(),
				"deleteDownloadingItem() | downloadItem : "
						+ downloadItem.toJSONObject().toString());
		int i = downloadingList.indexOf(downloadItem);
		if (-1 != i) {
			DownloadItem _downloadItem = downloadingList.get(i);
			_downloadItem.setStatus(4);
			downloadingList.remove(i);
			sendBroadCast(DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
					DownloadService.OPERATION_DELETE_DOWNLOADING_ITEM,
					_downloadItem.toJSONObject().toString());
			persistent();
			try {
				refreshDownloadList();
			} catch (JSONException e) {
				Log.e(getLogTag(), "deleteDownloadingItem() error: " + e.getMessage());
			}
		}
	}

	/**
	 * Same pattern as the other deletes, but it also resets isDone when nothing is downloading, so
	 * the following refreshDownloadList shows no completion summary.
	 */
	public void deleteErrorItem(DownloadItem downloadItem) {
		Log.e(getLogTag(),
				"deleteErrorItem() | downloadItem : "
						+ downloadItem.toJSONObject().toString());
		int i = errorList.indexOf(downloadItem);
		if (-1 != i) {
			DownloadItem _downloadItem = errorList.get(i);
			_downloadItem.setStatus(4);
			errorList.remove(i);
			sendBroadCast(DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
					DownloadService.OPERATION_DELETE_ERROR_ITEM,
					_downloadItem.toJSONObject().toString());
			if (downloadingList.size() == 0) {
				isDone =false;
			}
			persistent();
			try {
				refreshDownloadList();
			} catch(JSONException e){

			}
		}
	}

	/**
	 * On startup, items saved as failed, downloading or waiting have all been gathered into
	 * errorList by rebuildData. Here they are requeued as non-special waiting items, and the queue
	 * is started if any exist.
	 */
	private void init() {
		Log.e(getLogTag(), "init()");
		loadData();
		rebuildData();
		if (errorList.size() > 0) {
			DownloadItem downloadItem;
			Iterator<DownloadItem> iterktor = errorList.iterator();
			while (iterktor.hasNext()) {
				downloadItem = iterktor.next();
				iterktor.remove();
				downloadItem.setSpecial(false);
				waitingList.add(downloadItem);
				sendBroadCast(
						DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
						DownloadService.OPERATION_ADD_WAITING_ITEM,
						downloadItem.toJSONObject().toString());
			}
			start();
		}
	}

	/**
	 * Leaves downloadDataMap null when nothing has been saved yet, which rebuildData treats as an
	 * empty start.
	 */
	private void loadData() {
		String downloadDataJson = DySharedPreferences.getString(this, "gcd",
				"downloadData", null);
		Log.e(getLogTag(), "loadData() | downloadDataJson : " + downloadDataJson);
		if (downloadDataJson != null) {
			downloadDataMap = new HashMap<String, List<DownloadItem>>();
			downloadDataMap = MobileJsonUtil.getGson().fromJson(downloadDataJson,
					new TypeToken<Map<String, ArrayList<DownloadItem>>>() {
					}.getType());
		}
	}

	/**
	 * Restores state written by persistent(), which always saves all four keys. Downloading and
	 * waiting items go into errorList together with the failed ones, so init() can requeue them
	 * all the same way.
	 */
	private void rebuildData() {
		Log.e(getLogTag(), "rebuidData()");
		if (downloadDataMap != null && downloadDataMap.size() > 0) {
			if (downloadDataMap.get("errorList") != null) {
				List<DownloadItem> tempList = downloadDataMap.get("errorList");
				for (DownloadItem uploadItem : tempList) {
					errorList.add(uploadItem);
				}
				errorList.addAll(downloadDataMap.get("downloadingList"));
				errorList.addAll(downloadDataMap.get("waitingList"));
			}
			if (downloadDataMap.get("successList") != null) {
				List<DownloadItem> tempList = downloadDataMap.get("successList");
				for (DownloadItem uploadItem : tempList) {
					successList.add(uploadItem);
				}
			}

		}
	}

	/**
	 * Accepts either a single item described by the body itself or a "downloadItems" array of item
	 * objects; array entries that are not objects are skipped.
	 */
	private void genDownloadItem(JSONObject evtBody) {
		Log.e(getLogTag(), "genDownloadItem() : " + evtBody.toString());
		Toast.makeText(this, getString(R.string.gcd2_downloadService_start_download), Toast.LENGTH_SHORT).show();
		// An item with an empty name gets a placeholder name; getHeaderFields later replaces that
		// placeholder with the name the server returns.
		if(evtBody.optJSONArray("downloadItems")==null){
			DownloadItem downloadItem = new DownloadItem(evtBody);
			if("".equals(downloadItem.getName())){
				downloadItem.setName(getString(R.string.gcd2_downloadService_unknown_downloaded));
			}
			if (!downloadItem.isSpecial()) {
				waitingList.add(downloadItem);
			} else {
				insertSpecialItem(downloadItem);
			}
			sendBroadCast(DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
					DownloadService.OPERATION_ADD_WAITING_ITEM, downloadItem
					.toJSONObject().toString());
		}else{
			if(evtBody.optJSONArray("downloadItems")!=null){
				JSONArray tmpItems = evtBody.optJSONArray("downloadItems");
				int len=tmpItems.length();
				for(int i=0;i<len;i++){
					JSONObject item = tmpItems.optJSONObject(i);
					if(item!=null){
						DownloadItem downloadItem = new DownloadItem(item);
						if("".equals(downloadItem.getName())){
							downloadItem.setName(getString(R.string.gcd2_downloadService_unknown_downloaded));
						}
						if (!downloadItem.isSpecial()) {
							waitingList.add(downloadItem);
						} else {
							insertSpecialItem(downloadItem);
						}
						sendBroadCast(DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
								DownloadService.OPERATION_ADD_WAITING_ITEM, downloadItem
								.toJSONObject().toString());
					}
				}
			}
		}
		// Starts the queue only if it is idle; a running chain reaches new items through
		// refreshDownloadList.
		if(!isRunning){
			start();
		}
	}

	/**
	 * Counts the run of special items at the head of the queue and inserts after it, so special
	 * items keep arrival order ahead of normal ones. For example, [S1, S2, N] gives i = 2, and the
	 * new item goes to index 2.
	 */
	private void insertSpecialItem(DownloadItem downloadItem) {
		int i = 0;
		for (DownloadItem uploadItemOfList : waitingList) {
			if (uploadItemOfList.isSpecial()) {
				i++;
			} else {
				break;
			}
		}
		if (i == 0) {
			waitingList.add(0, downloadItem);
		} else if (i > 0 && i <= waitingList.size()) {
			waitingList.add(i, downloadItem);
		}
	}

	/**
	 * Prepares the head of the waiting queue without removing it. Once breakPointDownloadInit
	 * succeeds with autoDownload false, refreshDownloadList moves that item into downloadingList
	 * and, since its local name is now set, downloads it directly.
	 */
	private void start() {
		Log.e(getLogTag(), "start()");
		if (isRunning) {
			Log.e(getLogTag(),"下载服务正在运行中");
			return;
		}
		if (waitingList.size() > 0) {
			Log.e(getLogTag(),
					"DownloadService is to handle a waiting uploadItem");
			isRunning = true;
			DownloadItem downloadItem = waitingList.get(0);
			persistent();
			// The total counts every queue plus completed items. For example, 2 waiting, 0
			// downloading, 0 errors and 1 succeeded gives a total of 3, so the notification is
			// formatted with 1 and 3.
			int _currentCount = waitingList.size() + downloadingList.size()
					+ errorList.size() + currentSucceededCount;
			if(1 == _currentCount){
				notifier.sendNotify(getString(R.string.gcd2_downloadService_downloading));
			}else if(1<_currentCount){
				notifier.sendNotify(String.format(getString(R.string.gcd2_downloadService_percent_of_downloaded), currentSucceededCount,
						_currentCount));
			}
			try {
				getDownloadEnvironment(downloadItem, false);
			} catch (JSONException e) {
				Log.e(getLogTag(), "start() | Exception: " + e.getMessage());
			}
		}
	}

	/**
	 * Before saving, the success list is trimmed to its newest 30 entries by removing from the
	 * front. For example, with 32 entries the two oldest are removed, and clients are told about
	 * each removal.
	 */
	private void persistent() {
		while (30 < successList.size()) {
			DownloadItem fileItem = successList.get(0);
			successList.remove(0);
			sendBroadCast(
					DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
					DownloadService.OPERATION_DELETE_SUCCEEDED_ITEM,
					fileItem.toJSONObject().toString());
		}
		// The key names must match what rebuildData and the snapshot receiver use, because
		// loadData reads this JSON back as a map of lists.
		Map<String, List<DownloadItem>> downloadDataMap = new HashMap<String, List<DownloadItem>>();
		downloadDataMap.put("waitingList", waitingList);
		downloadDataMap.put("downloadingList", downloadingList);
		downloadDataMap.put("errorList", errorList);
		downloadDataMap.put("successList", successList);
		String downloadDataJson = MobileJsonUtil.getGson().toJson(downloadDataMap);
		Log.e(getLogTag(), "persistent() | downloadDataJson : " + downloadDataJson);
		DySharedPreferences.putString(this, "gcd", "downloadData",
				downloadDataJson);
	}

	/**
	 * 向客户端发送广播的公共方法
	 */
	private void sendBroadCast(String action, String operation, String dataJson) {
		Log.e(getLogTag(), "sendBroadCast() | action: " + action
				+ " | operation: " + operation + " | data: " + dataJson);
		Intent intent = new Intent(action);
		intent.putExtra("operation", operation);
		intent.putExtra("data", dataJson);
		gapiSendBroadcastInner(intent);
	}

	/**
	 * The first preparation step, a synchronous call. On status 0 it stores the download directory
	 * and goes on to the header request; any other status sends the item to doDownloadError. A
	 * response without data stops the chain here.
	 */
	private void getDownloadEnvironment(final DownloadItem downloadItem, Boolean autoDownload)
			throws JSONException {
		Log.e(getLogTag(), "getDownloadEnvironment()");
		JSONObject response = BreakPointUploadAndDownloadUtil.getDownloadEnvironment(null);
		if (response.optInt("status") == 0) {
			Log.e(getLogTag(), "getDownloadEnvironment() | status==0 | response: "
					+ response.toString());
			JSONObject data = response.optJSONObject("data");
			if (data != null) {
				String downloadDirectory = data.optString("downloadDirectory");
				downloadItem.setDownloadDirectory(downloadDirectory);
				persistent();
				getHeaderFields(downloadItem, autoDownload);
			}
		} else {
			Log.e(getLogTag(),
					"getDownloadEnvironment() | status!=0 | response: "
							+ response.toString());
			doDownloadError(downloadItem);
		}
	}

	/**
	 * The header request is asynchronous, so the remaining preparation continues inside the
	 * callback. A parse failure or a non-zero status sends the item to doDownloadError.
	 */
	private void getHeaderFields(final DownloadItem downloadItem, final Boolean autoDownload)
			throws JSONException {
		Log.e(getLogTag(), "getHeaderFields()");
		JSONArray args = new JSONArray();
		args.put(0, downloadItem.getUrl());
		BreakPointUploadAndDownloadUtil.getHeadFiledsAsyn(args, new CallBack<JSONObject>() {
			@Override
			public JSONObject call(String ret) {
				try {
					JSONObject response = new JSONObject(ret);
					if (response.optInt("status") == 0) {
						Log.e(getLogTag(),
								"getHeaderFields() | status==0 | response: "
										+ response.toString());
						JSONObject data = response.optJSONObject("data");
						if (data != null) {
							String name = data.optString("name");
							Long size = data.optLong("size");
							// The server's name replaces the item's name only when it was null or
							// is the placeholder set by genDownloadItem, so a name supplied by the
							// caller is kept.
							if (downloadItem.getName() == null
									|| getString(R.string.gcd2_downloadService_unknown_downloaded).equals(downloadItem
											.getName())) {
								downloadItem.setName(name);
							}
							downloadItem.setSize(size);
							// This path is provisional: breakPointDownloadInit replaces it with
							// the fullPath the server returns.
							downloadItem.setFullPath(downloadItem
									.getDownloadDirectory()
									+ "/"
									+ downloadItem.getName());
							sendBroadCast(
									DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
									DownloadService.OPERATION_REFRESH_ITEM,
									downloadItem.toJSONObject().toString());
							persistent();
							breakPointDownloadInit(downloadItem, autoDownload);
						}
					} else {
						Log.e(getLogTag(),
								"getHeaderFields() | status!=0 | response: "
										+ response.toString());
						doDownloadError(downloadItem);
					}
				} catch (JSONException e) {
					Log.e(getLogTag(),
							"getHeaderFields() | BreakPointUploadAndDownloadUtil.getHeadFiledsAsyn() | Exception: "
									+ e.getMessage());
					try {
						doDownloadError(downloadItem);
					} catch (JSONException e1) {
						Log.e(getLogTag(), "getHeaderFields() | doDownloadError() | Exception: " + e1.getMessage());
					}
				}
				return null;
			}
		});
	}

	/**
	 * Records the local name and final path from the server. A non-null local name is what later
	 * tells refreshDownloadList that the item needs no further preparation.
	 */
	private void breakPointDownloadInit(final DownloadItem downloadItem, Boolean autoDownload)
			throws JSONException {
		Log.e(getLogTag(), "breakPointDownloadInit()");
		JSONArray args = new JSONArray();
		args.put(0, downloadItem.getFullPath());
		JSONObject response = BreakPointUploadAndDownloadUtil.breakPointDownloadInit(args);
		if (response.optInt("status") == 0) {
			Log.e(getLogTag(), "breakPointDownloadInit() | status==0 | response: "
					+ response.toString());
			JSONObject data = response.optJSONObject("data");
			if (data != null) {
				String name = data.optString("name");
				String fullPath = data.optString("fullPath");
				downloadItem.setLocalName(name);
				downloadItem.setFullPath(fullPath);
				sendBroadCast(
						DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
						DownloadService.OPERATION_SET_LOCAL_NAME,
						downloadItem.toJSONObject().toString());
				persistent();
				// autoDownload is true only when refreshDownloadList has already moved the item
				// into downloadingList. When called from start() the item is still waiting, so it
				// goes back through refreshDownloadList.
				if (autoDownload) {
					breakPointDownload(downloadItem);
				} else {
					refreshDownloadList();
				}
			}
		} else {
			Log.e(getLogTag(),
					"breakPointDownloadInit() | status!=0 | response: "
							+ response.toString());
			doDownloadError(downloadItem);
		}
	}

	/**
	 * Downloads one chunk per asynchronous request and calls itself again from the callback until
	 * the returned breakpoint reaches the item's size. Without a usable connection it records the
	 * item in halfOfDownloadingItem and returns, and the connectivity receiver resumes it later.
	 */
	private void breakPointDownload(final DownloadItem downloadItem) {
		Log.e(getLogTag(), "breakPointDownload()");
		// Special items bypass the Wi-Fi-only setting; they pause only when there is no network at
		// all.
		if(1 == justWifi && !downloadItem.isSpecial() && !NetWorkUtil.checkWifiNetWork(this)){
			sendBroadCast(
					DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
					DownloadService.OPERATION_WAIT_FOR_WIFI,
					downloadItem.toJSONObject().toString());
			notifier.sendNotify(getString(R.string.gcd2_downloadService_download_paused));
			this.halfOfDownloadingItem = downloadItem;
			return;
		}else if(!NetWorkUtil.checkNewWork(this)){
			/*
			 * 断网时暂停下载并记下该任务，网络恢复后自动继续下载
			 * */
				sendBroadCast(
						DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
						DownloadService.OPERATION_WAIT_FOR_NETWORK,
						downloadItem.toJSONObject().toString());
				notifier.sendNotify(getString(R.string.gcd2_downloadService_download_paused));
				this.halfOfDownloadingItem = downloadItem;
				return;
		}else{
			this.halfOfDownloadingItem = null;
			sendBroadCast(
					DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
					DownloadService.OPERATION_PROGRESS,
					downloadItem.toJSONObject().toString());
			try {
				// The request carries the path, the URL, the current breakpoint and the total size
				// at indexes 0 to 3, followed by two further arguments passed as given.
				JSONArray args = new JSONArray();
				args.put(0, downloadItem.getFullPath());
				args.put(1, downloadItem.getUrl());
				args.put(2, downloadItem.getBreakPoint());
				args.put(3, downloadItem.getSize());
				args.put(4, null);
				args.put(5, 3);
				BreakPointUploadAndDownloadUtil.breakPointDownloadAsyn(args,
						new CallBack<JSONObject>() {
							@Override
							public JSONObject call(String ret) {
								try {
									JSONObject response = new JSONObject(ret);
									// getJSONObject is used here, so a success response without
									// data throws and is only logged; the item then stays in
									// downloadingList.
									if (response.optInt("status") == 0) {
										Log.e(getLogTag(),
												"breakPointDownload() | status==0 | response: "
														+ response.toString());
										JSONObject data = response
												.getJSONObject("data");

										Long breakPoint = data
												.optLong("breakPoint");
										downloadItem.setBreakPoint(breakPoint);
										// For example, with a size of 1000, a returned breakpoint
										// of 400 requests the next chunk, while 1000 or more
										// completes the item with status 2 and moves it to
										// successList.
										if (downloadItem.getBreakPoint() >= downloadItem
												.getSize()) {
											downloadItem.setStatus(2);
											int i = downloadingList.indexOf(downloadItem);
											if (-1 != i) {
												downloadingList.remove(i);
												successList.add(downloadItem);
												currentSucceededCount++;
												sendBroadCast(
														DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
														DownloadService.OPERATION_ADD_SUCCEEDED_ITEM,
														downloadItem.toJSONObject()
														.toString());
											}
											persistent();
											refreshDownloadList();
										} else if (4 != downloadItem
												.getStatus()) {
											sendBroadCast(
													DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
													DownloadService.OPERATION_PROGRESS,
													downloadItem.toJSONObject()
													.toString());
											// The next chunk is requested only while the item has
											// not been deleted (status 4). Deletion ends the loop,
											// and the delete method has already moved the queue
											// on.
											persistent();
											breakPointDownload(downloadItem);
										}
									} else {
										Log.e(getLogTag(),
												"breakPointDownload() | status!=0 | response: "
														+ response.toString());
										/*
										 * 网络或Wifi不可用时等待后重试，网络正常时直接判定下载失败
										 * */

										if(1 == justWifi && !downloadItem.isSpecial() && !NetWorkUtil.checkWifiNetWork(DownloadService.this)){
											sendBroadCast(
													DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
													DownloadService.OPERATION_WAIT_FOR_WIFI,
													downloadItem.toJSONObject().toString());
											notifier.sendNotify(getString(R.string.gcd2_downloadService_download_paused));
											// The recursive call hits the pause branch at the top
											// of breakPointDownload and records the item, so it is
											// retried when connectivity returns.
											breakPointDownload(downloadItem);
										}else if(!NetWorkUtil.checkNewWork(DownloadService.this)){
											sendBroadCast(
													DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
													DownloadService.OPERATION_WAIT_FOR_NETWORK,
													downloadItem.toJSONObject().toString());
											notifier.sendNotify(getString(R.string.gcd2_downloadService_download_paused));
											breakPointDownload(downloadItem);
										}else{
											// A failure while the network is usable is final:
											// status 3 with an error message, a move to errorList,
											// and then the next waiting item.
											downloadItem.setStatus(3);
											downloadItem.setErrorMsg(getString(R.string.gcd2_downloadService_unknown_error));
											int i = downloadingList
													.indexOf(downloadItem);
											if (-1 != i) {
												downloadingList.remove(i);
												errorList.add(downloadItem);
												sendBroadCast(
														DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
														DownloadService.OPERATION_ADD_ERROR_ITEM,
														downloadItem.toJSONObject()
														.toString());
												Toast.makeText(DownloadService.this, getString(R.string.gcd2_downloadService_download_fail),
														Toast.LENGTH_SHORT).show();
											}
											persistent();
											refreshDownloadList();
										}
									}
								} catch (JSONException e) {
									Log.e(getLogTag(),
											"breakPointDownload() | BreakPointUploadAndDownloadUtil.breakPointDownloadAsyn() | Exception: "
													+ e.getMessage());
								}
								return null;
							}
						});
			} catch (JSONException e) {
				Log.e(getLogTag(), "breakPointDownload() : " + e.getMessage());
			}
		}
		 
	}

	/**
	 * Advances the queue. It shows a summary when a run has emptied both active lists, promotes
	 * the head of waitingList while a slot is free, and marks the service idle when nothing is
	 * downloading or waiting.
	 */
	private void refreshDownloadList() throws JSONException {
		Log.e(getLogTag(), "refreshDownloadList()");
		// The summary appears only after a promotion in this run, because isDone is set only
		// below. A single success names the last finished item.
		if (isDone && waitingList.size() == 0 && downloadingList.size() == 0) {
			if (errorList.size() == 0 && currentSucceededCount > 0) {
				Toast.makeText(this, getString(R.string.gcd2_downloadService_all_download_succeed),
						Toast.LENGTH_SHORT).show();
				if(1 ==currentSucceededCount){
					notifier.sendNotify(String.format(getString(R.string.gcd2_downloadService_someone_download_succeed), successList.get(successList.size()-1).getName()));
				}else if(1 < currentSucceededCount){
					notifier.sendNotify(getString(R.string.gcd2_downloadService_all_download_succeed));
				}
			} else if(errorList.size()>0){
				notifier.sendNotify(getString(R.string.gcd2_downloadService_download_fail));
			}
		}
		// With maxDownloading at 1, a promotion happens only when downloadingList is empty.
		if (downloadingList.size() < maxDownloading && waitingList.size() > 0) {
			if(1 == waitingList.size()+downloadingList.size()+currentSucceededCount+errorList.size()){
				/*
				 * 只有一个任务时显示正在下载的通知
				 * */
				notifier.sendNotify(getString(R.string.gcd2_downloadService_downloading));
			}else if(1 < waitingList.size()+downloadingList.size()+currentSucceededCount+errorList.size()){
				int _currentCount=waitingList.size()+downloadingList.size()+currentSucceededCount+errorList.size();
				notifier.sendNotify(String.format(getString(R.string.gcd2_downloadService_percent_of_downloaded), currentSucceededCount,
						_currentCount));
			}
			// Status 1 is assigned as the item enters downloadingList; the callbacks later look it
			// up there by indexOf.
			isDone = true;
			DownloadItem downloadItem = waitingList.get(0);
			waitingList.remove(0);
			downloadItem.setStatus(1);
			downloadingList.add(downloadItem);
			isDone = true;
			Log.e(getLogTag(), "refreshDownloadList() | downloadItem : "
					+ downloadItem.toJSONObject().toString()
					+ " | waitingList.size():" + waitingList.size()
					+ " | downloadingList.size():" + downloadingList.size());
			sendBroadCast(
					DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
					DownloadService.OPERATION_ADD_DOWNLOADING_ITEM,
					downloadItem.toJSONObject().toString());
			// Items requeued by init() or doDownloadRetry keep the local name from an earlier run,
			// so they resume from their stored breakpoint; the others go through full preparation
			// with autoDownload true.
			if (downloadItem.getLocalName() != null) {
				persistent();
				breakPointDownload(downloadItem);
			} else {
				getDownloadEnvironment(downloadItem, true);
			}
		} else if (downloadingList.size() == 0) {
			// Resetting both flags lets the next start() begin a new run with a fresh summary.
			isRunning = false;
			isDone = false;
			Log.e(getLogTag(), "DownloadService服务完成任务");
		}
	}

	/**
	 * Clears the item out of all three active lists before re-adding it, so it is never listed
	 * twice in errorList. A deleted item (status 4) is not re-added. The queue then moves on.
	 */
	private void doDownloadError(DownloadItem downloadItem)
			throws JSONException {
		Log.e(getLogTag(), "doDownloadError()");
		downloadItem.setErrorMsg(getString(R.string.gcd2_downloadService_unknown_error));
		int i = waitingList.indexOf(downloadItem);
		if (-1 != i) {
			waitingList.remove(i);
		}
		i = downloadingList.indexOf(downloadItem);
		if (-1 != i) {
			downloadingList.remove(i);
		}
		i = errorList.indexOf(downloadItem);
		if (-1 != i) {
			errorList.remove(i);
		}
		if (4 != downloadItem.getStatus()) {
			errorList.add(downloadItem);
			sendBroadCast(
					DownloadService.DOWNLOAD_SERVICE_ACTION_REFRESH,
					DownloadService.OPERATION_ADD_ERROR_ITEM,
					downloadItem.toJSONObject().toString());
		}
		Toast.makeText(this, getString(R.string.gcd2_downloadService_download_fail), Toast.LENGTH_SHORT)
		.show();
		refreshDownloadList();
	}

	/**
	 * Handles network changes and snapshot requests; it is registered in onCreate and unregistered
	 * in onDestroy.
	 */
	private class DownloadServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(getLogTag(), "DownloadServiceReceiver.onReceive() : "
					+ intent.toString());
			String action = intent.getAction();
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
				Log.e(getLogTag(), "网络状态已经改变");
				Log.e(getLogTag(),
						"Wifi是否开启：" + NetWorkUtil.checkWifiNetWork(context));
				// The Wi-Fi branch and the general-network branch do the same work. They requeue
				// failed items, refresh the progress notification if work is pending, and resume
				// the paused item unless it was deleted.
				if (NetWorkUtil.checkWifiNetWork(context)) {
					doDownloadRetry();
					if(waitingList.size()>0||downloadingList.size()>0 ){
						int _currentCount=waitingList.size()+downloadingList.size()+currentSucceededCount+errorList.size();
						if(1 == _currentCount){
							notifier.sendNotify(getString(R.string.gcd2_downloadService_downloading));
						}else if(1<_currentCount){
							notifier.sendNotify(String.format(getString(R.string.gcd2_downloadService_percent_of_downloaded), currentSucceededCount,
									_currentCount));
						}
					}
					if(halfOfDownloadingItem != null && 4 != halfOfDownloadingItem.getStatus()){
						breakPointDownload(halfOfDownloadingItem);
					}
				} else if(NetWorkUtil.checkNewWork(context)){
					doDownloadRetry();
					if(waitingList.size()>0||downloadingList.size()>0 ){
						int _currentCount=waitingList.size()+downloadingList.size()+currentSucceededCount+errorList.size();
						if(1 == _currentCount){
							notifier.sendNotify(getString(R.string.gcd2_downloadService_downloading));
						}else if(1<_currentCount){
							notifier.sendNotify(String.format(getString(R.string.gcd2_downloadService_percent_of_downloaded), currentSucceededCount,
									_currentCount));
						}
					}
					if(halfOfDownloadingItem != null && 4 != halfOfDownloadingItem.getStatus()){
						breakPointDownload(halfOfDownloadingItem);
					}
				}
			} else if (DownloadService.DOWNLOAD_SERVICE_ACTION_GET_DATA.equals(action)) {
				// Builds the same four-list map as persistent() and returns it as JSON in the
				// "downloadData" extra of the reply intent.
				Map<String, List<DownloadItem>> dMap = new HashMap<String, List<DownloadItem>>();
				dMap.put("waitingList", waitingList);
				dMap.put("downloadingList", downloadingList);
				dMap.put("errorList", errorList);
				dMap.put("successList", successList);
				String downloadDataJson = MobileJsonUtil.getGson().toJson(dMap);
				Intent intentRet = new Intent();
				intentRet.putExtra("downloadData", downloadDataJson);
				gapiExeIntentFunc(intent, "getDownloadData", intentRet);
			}
		}
	}

	/**
	 * Local binding returns the service instance, so clients in the same process can call the
	 * public queue methods directly.
	 */
	public class DownloadServiceBinder extends Binder {
		public DownloadService getDownloadService() {
			return DownloadService.this;
		}
	}
}
