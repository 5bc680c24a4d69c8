/*
 * Tracks the uploads started from one chat screen in a map keyed by each upload's uuid and reports
 * every change to a single ImUploadNotify. Image uploads run through ImModel.uploadImage; their
 * listener reports progress, then success with a storage id or failure, and the entry then leaves
 * the map. File uploads are handed off as a global "gcd_transfer_upload" event, and their progress
 * comes back through UploadService refresh broadcasts matched to entries by folder and path. The
 * constructor registers the receiver, so doOnDestry must run to unregister it and drop the
 * entries.
 */
package com.zentevio.mobile.im.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zentevio.mobile.gcd2.domain.UploadItem;
import com.zentevio.mobile.gcd2.service.UploadService;
import com.zentevio.mobile.im.model.ImModel;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.util.HttpClient;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The uploads of one chat screen. Images go straight to /gtalk/image/uploadImageAction.json;
 * files are handed to the disk's UploadService (event gcd_transfer_upload) and followed through
 * its UPLOAD_SERVICE_ACTION_REFRESH broadcasts. Every change is reported to the ImUploadNotify
 * with the UploadService operation name.
 */
public class ImUploadManager4Context {
	private static final String TAG = ImUploadManager4Context.class.getSimpleName();

	public interface ImUploadNotify {
		public void imUploadNotify(String operation, ImUpload imUpload);
	}

	private Context context;
	private ImUploadNotify notify;
	/**
	 * A ConcurrentHashMap lets the broadcast loop iterate the values while an image listener
	 * removes its entry, without a ConcurrentModificationException.
	 */
	private Map<String, ImUpload> uploads = new ConcurrentHashMap<String, ImUpload>();
	private BroadcastReceiver receiver;

	public ImUploadManager4Context(Context context, ImUploadNotify notify) {
		this.context = context;
		this.notify = notify;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				onUploadServiceRefresh(intent.getStringExtra("operation"), intent.getStringExtra("data"));
			}
		};
		IntentFilter filter = new IntentFilter(UploadService.UPLOAD_SERVICE_ACTION_REFRESH);
		// Registered with a permission, so only senders holding it can deliver refreshes; the null
		// handler makes onReceive run on the main thread.
		context.registerReceiver(receiver, filter, "com.zentevio.mobile.permission.gleasyapp", null);
	}

	private void onUploadServiceRefresh(String operation, String data) {
		// A broadcast without a data extra carries no item to match, so it is ignored.
		if (data == null) {
			return;
		}
		UploadItem item = MobileJsonUtil.getGson().fromJson(data, UploadItem.class);
		// The loop does not stop at the first match: the same file added twice to the same folder
		// gives two entries, and each gets the item and its own notify.
		for (ImUpload u : uploads.values()) {
			// the service names its items itself: ours is the one for our file in our folder
			if (u.getDirFid() != null && u.getDirFid().equals(item.getPid())
					&& u.getPath() != null && u.getPath().equals(item.getFullPath())) {
				u.setUploadItem(item);
				notify.imUploadNotify(operation, u);
			}
		}
	}

	public ImUpload getUpload(String uuid) {
		// A null uuid returns null before get is reached, because a ConcurrentHashMap throws
		// NullPointerException on a null key.
		return uuid == null ? null : uploads.get(uuid);
	}

	/**
	 * A file for the disk folder imUpload.getDirFid().
	 */
	public void addUpload(ImUpload imUpload) {
		// Stored before the event is fired, so a refresh broadcast that comes right after can
		// already find the entry.
		uploads.put(imUpload.getUuid(), imUpload);
		try {
			JSONObject item = new JSONObject();
			item.put("name", imUpload.getName());
			item.put("size", imUpload.getSize());
			item.put("fullPath", imUpload.getPath());
			item.put("pid", imUpload.getDirFid());
			item.put("app", "im");
			item.put("isSpecial", true);
			item.put("isToastCancel", true);
			((IGcontext) context).gapiFireGlobalEvt("gcd_transfer_upload", item);
		} catch (Exception e) {
			Log.e(TAG, "", e);
			// -1 marks a failed file hand-off the same way as a failed image, so a listener can
			// check getImgStorageId for both kinds.
			imUpload.setImgStorageId(-1);
			notify.imUploadNotify(UploadService.OPERATION_ADD_ERROR_ITEM, imUpload);
		}
	}

	/**
	 * An image: its storage id (or -1) is reported when the upload ends.
	 */
	public void addUploadImage(final ImUpload imUpload) {
		uploads.put(imUpload.getUuid(), imUpload);
		try {
			// The listener is only handed over here; progress and the end result reach this code
			// later through its callbacks.
			ImModel.getInstance().uploadImage(imUpload.getPath(), new HttpClient.UploadListenter<Map<String, Long>>() {
				@Override
				public void transferred(HttpPost post, int percent) {
					imUpload.setPercent(percent);
					notify.imUploadNotify(UploadService.OPERATION_PROGRESS, imUpload);
				}

				@Override
				public void start(HttpPost post) {
				}

				@Override
				public void end(HttpPost post, ZentevioRestapiRes<Map<String, Long>> result) {
					// Success needs all of these: a result, a status of exactly 0, a data map and
					// an "oristorageid" entry. Anything missing counts as failure; for example,
					// status 0 with an empty map gives -1.
					if (result != null && result.getStatus() != null && result.getStatus() == 0
							&& result.getData() != null && result.getData().get("oristorageid") != null) {
						// Set to 100 on success, because the last transferred call may have
						// reported a lower percent.
						imUpload.setPercent(100);
						imUpload.setImgStorageId(result.getData().get("oristorageid"));
						notify.imUploadNotify(UploadService.OPERATION_ADD_SUCCEEDED_ITEM, imUpload);
					} else {
						imUpload.setImgStorageId(-1);
						notify.imUploadNotify(UploadService.OPERATION_ADD_ERROR_ITEM, imUpload);
					}
					// Removed only after notifying, so the listener can still find the entry
					// through getUpload during the callback.
					uploads.remove(imUpload.getUuid());
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "", e);
			imUpload.setImgStorageId(-1);
			notify.imUploadNotify(UploadService.OPERATION_ADD_ERROR_ITEM, imUpload);
			// The same failure path as a rejected result, taken when uploadImage itself throws
			// before any callback runs.
			uploads.remove(imUpload.getUuid());
		}
	}

	/**
	 * Only forgets the entry. A running image upload keeps its own references and still notifies,
	 * while a file upload's later broadcasts no longer match anything.
	 */
	public void removeUpload(String uuid) {
		if (uuid != null) {
			uploads.remove(uuid);
		}
	}

	public void doOnDestry() {
		uploads.clear();
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, as on a second call, so the error is caught and logged.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
}
