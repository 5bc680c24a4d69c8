/*
 * Backs up local camera photos to a remote folder, but only while the device is on Wi‑Fi and the
 * stored "albumBackup" preference is 1. A worker thread runs fixed steps in order: get the remote
 * folder, list its files, delete those still marked as transferring, scan the local DCIM folders,
 * then upload each photo whose content hash is not already remote, in resumable chunks. The steps
 * hand results to each other through instance fields (folder, files, photos, hashes, progress). A
 * failing step sets status to -1 and calls shutdown, which broadcasts the outcome, settles the
 * shared notifier's counts, clears those fields and stops the service. A connectivity receiver
 * keeps isWifi current and, when Wi‑Fi returns, either wakes a paused upload or starts a new run.
 */
package com.zentevio.mobile.gcd2.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.model.FileBackupModel;
import com.zentevio.mobile.gcd2.model.FileModel;
import com.zentevio.mobile.gcd2.notifier.UploadNotifier;
import com.zentevio.mobile.gcd2.util.android.DySharedPreferences;
import com.zentevio.mobile.gcd2.util.http.DyHttpCallback;
import com.zentevio.mobile.gcd2.util.http.DyHttpData;
import com.zentevio.mobile.gcd2.util.http.DyHttpResponse;
import com.zentevio.mobile.gcd2.util.thread.DyThread;
import com.zentevio.mobile.library.base.ZentevioEnv;
import com.zentevio.mobile.library.network.NetWorkUtil;
import com.zentevio.mobileapp.framework.BaseService;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.util.hash.FileHashUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AlbumBackupService extends BaseService {
	/**
	 * Action of every intent built by sendBroadcast, which carries the extras "progress", "status"
	 * and "errorMsg".
	 */
	public static final String ALBUM_BACKUP_SERVICE_ACTION_REFRESH = "ALBUM_BACKUP_SERVICE_ACTION_REFRESH";
	public static final String STATUS_SUCCEED = "succeed";
	public static final String STATUS_ERROR = "error";
	public static final String STATUS_WAIT_FOR_WIFI = "waitForWifi";

	/**
	 * Filled from string resources in onCreate; being static, they are shared by every instance.
	 */
	private static String BACKUP_ERROR;
	private static String BACKUP_ERROR_NO_SPACE;
	/**
	 * shutdown holds this lock, so two callers cannot stop the thread and clear the fields at the
	 * same time.
	 */
	private static Integer mutex = 0;
	/**
	 * The candidate loop holds this monitor, and the Wi‑Fi waits in the upload steps wait on it;
	 * the receiver notifies on it.
	 */
	private static Integer innerMutex = 1;

	/**
	 * Set by start and cleared by shutdown; each step and each loop checks it so that work ends
	 * soon after a shutdown.
	 */
	private boolean running = false;
	private File folder = null;
	private List<File> files = null;
	private List<Map<String, Object>> photos = null;
	private Map<String, File> hashes = null;
	/**
	 * Index into photos of the photo being handled; after the loop it is moved back to the last
	 * handled index.
	 */
	private int progress = 0;
	/**
	 * -1 marks a failed run and makes shutdown broadcast STATUS_ERROR instead of STATUS_SUCCEED.
	 */
	private int status = 0;
	private String errorMsg = null;
	private BroadcastReceiver receiver = null;
	/**
	 * Volatile because the receiver writes it on the main thread while the worker thread reads it.
	 */
	private volatile boolean isWifi = true;
	/**
	 * Set when the candidate loop begins; shutdown adjusts the notifier totals only when it is
	 * true.
	 */
	boolean isDone = false;
	/**
	 * Reset before each photo and set by the chunk upload's error callback, which ends that
	 * photo's chunk loop.
	 */
	boolean isError = false;
	/**
	 * True while a worker is about to wait or is waiting for Wi‑Fi, so the receiver knows to wake
	 * it rather than call start.
	 */
	private volatile boolean isWaiting = false;
	private DyThread dyThread = null;
	private UploadNotifier notifier = null;

	/**
	 * Binding returns null, so the service is only driven through start commands, settings events
	 * and the receiver.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		BACKUP_ERROR = this.getString(R.string.gcd2_albumBackupService_backup_error);
		BACKUP_ERROR_NO_SPACE = this.getString(R.string.gcd2_albumBackupService_backup_no_space);
		notifier = UploadNotifier.getInstance(AlbumBackupService.this);
		// 监听设置变化
		this.gapiAddGlobalEvtListener("gcd_transfer_setting_change", new IGcontext.GlobalEvtListener() {
			@Override
			public void exe(String eventName, JSONObject json) {
				// The default here is -1, so a missing preference neither stops nor starts
				// anything; 0 stops the run and 1 starts it.
				int albumBackup = DySharedPreferences.getInt(AlbumBackupService.this, "gcd", "albumBackup", -1);
				if (albumBackup == 0) {
					AlbumBackupService.this.shutdown();
					// The shared notification is cancelled only when the separate upload service
					// is not also using it.
					if (!notifier.isUploadServiceWorking()) {
						notifier.cancel();
					}
				} else if (1 == albumBackup) {
					AlbumBackupService.this.start();
				}
			}
		});
		// 注册网络变化广播
		this.isWifi = NetWorkUtil.checkWifiNetWork(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Connectivity broadcasts go to AlbumBackupServiceReceiver, which keeps isWifi in step
		// with the network.
		this.receiver = new AlbumBackupServiceReceiver();
		this.gapiRegisterReceiverInner(this.receiver, intentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start command is harmless, because start ignores calls while a run is active.
		this.start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// The receiver is non-null only once onCreate has registered it.
		if (this.receiver != null) {
			this.unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	private void start() {
		// Starts a run only when on Wi‑Fi, not already running and the preference is exactly 1,
		// where a missing value counts as 0.
		Log.e(this.getLogTag(), "start()");
		if (!this.isWifi) {
			Log.e(this.getLogTag(), "等待Wifi中....");
		} else if (this.running) {
			Log.e(this.getLogTag(), "自动备份相册正在运行中....");
		} else {
			int albumBackup = DySharedPreferences.getInt(AlbumBackupService.this, "gcd", "albumBackup", 0);
			if (albumBackup == 1) {
				this.running = true;
				// Any leftover worker is stopped before a new one replaces it.
				if (this.dyThread != null) {
					this.dyThread.shutdown();
				}
				this.dyThread = new DyThread() {
					@Override
					protected void doWork() throws InterruptedException {
						try {
							// The running checks between steps matter because a failing step's
							// callback calls shutdown, which clears running, and later steps would
							// then read null fields.
							AlbumBackupService.this.stepInitFolder();
							if (AlbumBackupService.this.running)
								AlbumBackupService.this.stepGetGcdFiles();
							if (AlbumBackupService.this.running)
								AlbumBackupService.this.stepClearGcdFiles();
							if (AlbumBackupService.this.running)
								AlbumBackupService.this.stepGetAlbumPhotos();
							if (AlbumBackupService.this.running) {
								// Holding innerMutex here gives the upload steps the monitor
								// ownership that innerMutex.wait() needs in order to pause for
								// Wi‑Fi.
								synchronized (innerMutex) {
									AlbumBackupService.this.stepCalculateCandidates();
								}
							}
						} catch (Exception e) {
							// Any exception from a step, such as a null folder or file list, ends
							// the run as an error.
							Log.e(AlbumBackupService.this.getLogTag(), "doWork() error: " + e.getMessage());
							AlbumBackupService.this.status = -1;
							AlbumBackupService.this.errorMsg = BACKUP_ERROR;
							if (AlbumBackupService.this != null) {
								AlbumBackupService.this.shutdown();
							}
						}
					}

					@Override
					protected void doShutdown() {
					}
				};
				this.dyThread.start();
			} else {
				Log.e(getLogTag(), "自动备份相册已被禁止，无法启动.");
			}
		}
	}

	private void shutdown() {
		// Stops the worker, broadcasts the result, settles the notifier counts, clears the run
		// state and stops the service; stopSelf runs even when no worker existed.
		Log.e(this.getLogTag(), "shutdown()");
		synchronized (mutex) {
			if (this.dyThread != null) {
				this.dyThread.shutdown();
				this.dyThread = null;
				this.running = false;
				if (this.status == -1) {
					Log.e(this.getLogTag(), this.errorMsg);
					this.sendBroadcast(STATUS_ERROR);
				} else {
					Log.e(this.getLogTag(), "备份完成.");
					this.sendBroadcast(STATUS_SUCCEED);
				}
				
				//清理，如果未完成，从总数中扣除未处理的任务
				if(this.photos!=null && this.isDone){
					if(this.photos.size()==this.progress+1){
						//都处理完了
						if(!notifier.isUploadServiceWorking()){
							if( -1 == this.status ){
								notifier.sendNotify(this.getString(R.string.gcd2_albumBackupService_upload_fail));
							} else {
								// With a single file in the total, the message names the first
								// photo in the list.
								if( 1 == notifier.getCurrentTotalCount() ){
									notifier.sendNotify(String.format(this.getString(R.string.gcd2_albumBackupService_someone_upload_succeed), this.photos.get(0).get("name").toString()));
								} else if( 1 < notifier.getCurrentTotalCount() ){
									notifier.sendNotify(this.getString(R.string.gcd2_albumBackupService_all_upload_succeed));
								}
							}
						}
					} else {
						//未完成
						this.notifier.addCurrentTotalCount(this.progress - this.photos.size());
					}
				}
				
				// Clearing these makes the next start rebuild everything, and makes the candidate
				// loop stop when photos becomes null.
				this.folder = null;
				this.files = null;
				this.photos = null;
				this.hashes = null;
				this.progress = 0;
				this.isDone = false;
			}
			this.stopSelf();
		}
	}

	/**
	 * Gets the remote backup folder; its success callback stores the folder whose id the listing
	 * and uploads use as parent.
	 */
	private void stepInitFolder() {
		Log.e(this.getLogTag(), "stepInitFolder() start");
		FileBackupModel.getInstance().createPath("/一盘/相册备份/", new DyHttpCallback() {
			@Override
			public void success(DyHttpData data, Map<String, Object> token) {
				Log.e(AlbumBackupService.this.getLogTag(), "stepInitFolder() success");
				AlbumBackupService.this.folder = data.getFile("file");
			}

			@Override
			public void error(DyHttpResponse resp, Map<String, Object> token) {
				Log.e(AlbumBackupService.this.getLogTag(), "stepInitFolder() error");
				AlbumBackupService.this.status = -1;
				AlbumBackupService.this.errorMsg = BACKUP_ERROR;
				AlbumBackupService.this.shutdown();
			}
		}, null, false);
	}

	private void stepGetGcdFiles() {
		Log.e(this.getLogTag(), "stepGetGcdFiles() start");
		// Lists the remote folder, so folder must already be set; the result feeds both the
		// cleanup and the hash map.
		FileBackupModel.getInstance().getSubFiles(this.folder.getId(), new DyHttpCallback() {
			@Override
			public void success(DyHttpData data, Map<String, Object> token) {
				Log.e(AlbumBackupService.this.getLogTag(), "stepGetGcdFiles() | FileBackupModel.getSubFiles() | success");
				AlbumBackupService.this.files = data.getFiles("files");
			}

			@Override
			public void error(DyHttpResponse resp, Map<String, Object> token) {
				Log.e(AlbumBackupService.this.getLogTag(), "stepGetGcdFiles() | FileBackupModel.getSubFiles() | error");
				AlbumBackupService.this.status = -1;
				AlbumBackupService.this.errorMsg = BACKUP_ERROR;
				AlbumBackupService.this.shutdown();
			}
		}, null, false);
	}

	private void stepClearGcdFiles() {
		Log.e(this.getLogTag(), "stepClearGcdFiles() start()");
		// Ids of remote files still marked as transferring are joined with commas. For example,
		// ids 5 and 9 build ",5,9", which becomes "5,9" once the leading comma is cut; when there
		// are none, no delete request is sent.
		String s_fids = "";
		for (File file : this.files) {
			if (file.getStatus() == File.STATUS_TRANSFERRING) {
				s_fids += "," + file.getId();
			}
		}
		if (0 < s_fids.length()) {
			s_fids = s_fids.substring(1);
			FileModel.getInstance().deleteFiles(s_fids, new DyHttpCallback() {
				@Override
				public void success(DyHttpData data, Map<String, Object> token) {
					Log.e(AlbumBackupService.this.getLogTag(), "stepClearGcdFiles() success");
				}

				@Override
				public void error(DyHttpResponse resp, Map<String, Object> token) {
					Log.e(AlbumBackupService.this.getLogTag(), "stepClearGcdFiles() error");
					AlbumBackupService.this.status = -1;
					AlbumBackupService.this.errorMsg = BACKUP_ERROR;
					AlbumBackupService.this.shutdown();
				}
			}, null);
		}
	}

	private void stepGetAlbumPhotos() {
		// Collects non-empty files from the top of DCIM, from DCIM/Camera and from DCIM/100ANDRO,
		// in that order, as maps with fullPath, name and size.
		Log.e(this.getLogTag(), "stepGetAlbumPhotos() start()");
		try {
			this.photos = new ArrayList<Map<String, Object>>();
			java.io.File dcim = ZentevioEnv.getExternalStoragePublicDirectory( Environment.DIRECTORY_DCIM );
			if (dcim.exists() && dcim.isDirectory()) {
				java.io.File[] photosOfDcim = dcim.listFiles(); 
				if (photosOfDcim != null ){
					for( java.io.File photo : photosOfDcim ){
						if( photo.isFile() && 0 < photo.length() ){
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("fullPath", photo.getPath());
							item.put("name", photo.getName());
							item.put("size", photo.length());
							this.photos.add(item);
						}
					}
				}
			}
			
			// Camera is created when missing; mkdir does not create parent folders, so if DCIM
			// itself is missing, the isDirectory check below fails and the run ends as an error.
			java.io.File camera = new java.io.File(dcim.getAbsolutePath() + "/Camera");
			if (!camera.exists()) {
				camera.mkdir();
			}
			if (camera.isDirectory()) {
				java.io.File[] cameraPhotos = camera.listFiles();
				if(cameraPhotos != null){
					for (java.io.File photo : cameraPhotos) {
						if (photo.isFile() && photo.length() > 0) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("fullPath", photo.getPath());
							item.put("name", photo.getName());
							item.put("size", photo.length());
							this.photos.add(item);
						} else {
							Log.e(this.getLogTag(), "photo: " + photo);
						}
					}
				}
			} else {
				throw new Exception("本地相册异常！");
			}
			
			// 100ANDRO is optional; it is read only if it exists as a directory.
			java.io.File andro100Dir = new java.io.File(dcim.getAbsolutePath() + "/100ANDRO");
			if (andro100Dir.exists() && andro100Dir.isDirectory()) {
				java.io.File[] andro100Photos = andro100Dir.listFiles(); 
				if (andro100Photos != null ){
					for( java.io.File photo : andro100Photos ){
						if( photo.isFile() && 0 < photo.length() ){
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("fullPath", photo.getPath());
							item.put("name", photo.getName());
							item.put("size", photo.length());
							this.photos.add(item);
						}
					}
				}
			}
			
			Log.e(this.getLogTag(), "stepGetAlbumPhotos() success");
		} catch (Exception e) {
			Log.e(this.getLogTag(), "stepGetAlbumPhotos() error: " + e.getMessage());
			this.status = -1;
			this.errorMsg = BACKUP_ERROR;
			this.shutdown();
		}
	}

	private void stepCalculateCandidates() {
		// Maps remote hashes to files, adds this run's photo count to the notifier total, then
		// handles the photos one at a time in list order.
		Log.e(this.getLogTag(), "stepCalculateCandidates() start");
		this.hashes = new HashMap<String, File>();
		for (File file : this.files) {
			// Remote files without a hash are left out, so no local photo can match them.
			if (file.getHash() != null) {
				this.hashes.put(file.getHash(), file);
			}
		}
		int size = photos.size();
		notifier.addCurrentTotalCount(size);
		// When the total is 1, a plain "uploading" text is shown; when it is larger, a
		// succeeded/total count is shown.
		if( 1 == notifier.getCurrentTotalCount() ){
			notifier.sendNotify(this.getString(R.string.gcd2_albumBackupService_uploading));
		} else if( 1 < notifier.getCurrentTotalCount() ){
			notifier.sendNotify(String.format(this.getString(R.string.gcd2_albumBackupService_percent_of_uploaded), notifier.getCurrentSucceededCount(), notifier.getCurrentTotalCount()));
		}
		
		// isDone is set before the loop, so a shutdown during the loop still corrects the totals.
		this.isDone = true;
		progress = 0;
		// The loop ends early once shutdown clears running or nulls photos.
		while( this.photos!=null && progress < size && this.running ){
			Log.e(getLogTag(), "stepBackupFile: progress: " + progress);
			Map<String, Object> photo = this.photos.get(progress);
			isError = false;
			this.stepBackupFiles(photo);
			progress++;
		}
		// The loop leaves progress equal to the photo count; for 4 photos, 4 becomes 3, the last
		// index, which matches the size == progress+1 test in shutdown.
		progress--;
		if( this.running ){
			this.shutdown();
		}
	}

	private void stepBackupFiles(Map<String, Object> photo) {
		// Rechecks the preference, waits out any loss of Wi‑Fi, then either counts the photo as
		// already backed up or starts a resumable upload for it.
		Log.e(this.getLogTag(), "stepBackupFiles() start()");
		int albumBackup = DySharedPreferences.getInt(AlbumBackupService.this, "gcd", "albumBackup", 0);
		if (albumBackup != 1) {
			this.shutdown();
		} else {
			if (!this.isWifi) {
				Log.e(getLogTag(), "backupBlob():当前不是wifi网络，不备份");
				try {
					if (!notifier.isUploadServiceWorking())
						notifier.sendNotify(this.getString(R.string.gcd2_albumBackupService_upload_pause));
					this.isWaiting = true;
					// isWaiting is set before this recheck. If Wi‑Fi returns after the recheck,
					// the receiver sees isWaiting, but it can enter its synchronized block only
					// once wait has released innerMutex, so its notifyAll is not missed.
					if (!this.isWifi)
						innerMutex.wait();
				} catch (InterruptedException e) {
					Log.e(this.getLogTag(), "wifiCondition.await() error: " + e.getMessage());
					this.status = -1;
					this.errorMsg = BACKUP_ERROR;
					this.shutdown();
					return;
				}
			}
			this.isWaiting = false;
			// The local file's hash is compared against the remote hashes to skip content already
			// present.
			String hash = FileHashUtil.hash((String) photo.get("fullPath"));
			if (this.hashes.containsKey(hash)) {
				// 已存在
				this.sendBroadcast(STATUS_SUCCEED);
				notifier.addCurrentSucceededCount(1);
				if( 1 < notifier.getCurrentTotalCount() ){
					notifier.sendNotify(notifier.getCurrentSucceededCount() + "/" + notifier.getCurrentTotalCount() +" 已上传");
				}
			} else {
				// The hash is stored on the photo because stepBackupBlob reads it from the map.
				photo.put("hash", hash);
				// 创建
				Long pid = this.folder.getId();
				String name = photo.get("name").toString();
				Long size = Long.parseLong(photo.get("size").toString());
				Map<String, Object> token = new HashMap<String, Object>();
				// The token hands the photo map on to the callback.
				token.put("photo", photo);
				if( 1 == notifier.getCurrentTotalCount() ){
					notifier.sendNotify(this.getString(R.string.gcd2_albumBackupService_uploading));
				} else if( 1 < notifier.getCurrentTotalCount() ){
					notifier.sendNotify(String.format(this.getString(R.string.gcd2_albumBackupService_percent_of_uploaded), notifier.getCurrentSucceededCount(), notifier.getCurrentTotalCount()));
				}
				FileBackupModel.getInstance().breakPointUploadInit(pid, name, size, new DyHttpCallback() {
					@Override
					public void success(DyHttpData data, Map<String, Object> token) {
						Log.e(AlbumBackupService.this.getLogTag(), "stepBackupFiles() success");
						Map<String, Object> photo = (Map<String, Object>) token.get("photo");
						File file = data.getFile("file");
						// Chunks are sent repeatedly from the file's break point until the file
						// reports STATUS_NORMAL, a chunk fails, or the run is stopped.
						while(!AlbumBackupService.this.isError && AlbumBackupService.this.running){
							AlbumBackupService.this.stepBackupBlob(photo, file);
							if (file.getStatus() == File.STATUS_NORMAL) {
								AlbumBackupService.this.sendBroadcast(STATUS_SUCCEED);
								AlbumBackupService.this.notifier.addCurrentSucceededCount(1);
								if( 1 < AlbumBackupService.this.notifier.getCurrentTotalCount() ){
									AlbumBackupService.this.notifier.sendNotify(String.format(AlbumBackupService.this.getString(R.string.gcd2_albumBackupService_percent_of_uploaded), AlbumBackupService.this.notifier.getCurrentSucceededCount(), AlbumBackupService.this.notifier.getCurrentTotalCount()));
								}
								break;
							}
						}
					}

					@Override
					public void error(DyHttpResponse resp, Map<String, Object> token) {
						Log.e(AlbumBackupService.this.getLogTag(), "stepBackupFiles() error");
						// This error does not call shutdown, so the loop moves on to the next
						// photo; status stays -1, so the final shutdown broadcasts STATUS_ERROR.
						AlbumBackupService.this.notifier.addCurrentErrorCount(1);
						AlbumBackupService.this.status = -1;
						// 102008：存储空间不足
						if(102008 == resp.getStatus().intValue()){
							AlbumBackupService.this.errorMsg = BACKUP_ERROR_NO_SPACE;
						} else {
							AlbumBackupService.this.errorMsg = BACKUP_ERROR;
						}
						
						Log.e(AlbumBackupService.this.getLogTag(), AlbumBackupService.this.errorMsg);
						AlbumBackupService.this.sendBroadcast(STATUS_SUCCEED);
					}
				}, token, false);
			}
		}
	}

	private void stepBackupBlob(Map<String, Object> photo, final File file) {
		// Sends one chunk of the photo, starting at file's break point, after the same preference
		// and Wi‑Fi checks that stepBackupFiles makes.
		Log.e(getLogTag(), "stepBackupBlob() start");
		int albumBackup = DySharedPreferences.getInt(AlbumBackupService.this, "gcd", "albumBackup", 0);
		if( albumBackup != 1 ){
			this.shutdown();
		} else {
			//检查Wifi
			if (!this.isWifi) {
				Log.e(getLogTag(), "backupBlob():当前不是wifi网络，不备份");
				try {
					if (!notifier.isUploadServiceWorking())
						notifier.sendNotify(this.getString(R.string.gcd2_albumBackupService_upload_pause));
					this.isWaiting = true;
					if (!this.isWifi)
						innerMutex.wait();
				} catch (InterruptedException e) {
					Log.e(this.getLogTag(), "wifiCondition.await() error: " + e.getMessage());
					this.status = -1;
					this.errorMsg = BACKUP_ERROR;
					this.shutdown();
					return;
				}
			}
			this.isWaiting = false;
			
			
			// The size and hash come from the photo map, and the id and break point come from the
			// remote file record.
			String fullPath = photo.get("fullPath").toString();
			Long fid = file.getId();
			Long breakPoint = file.getBreakPoint();
			Long size = Long.parseLong(photo.get("size").toString());
			String hash = photo.get("hash").toString();
			
			Log.e(getLogTag(), "stepBackupBlob | name: " + photo.get("name").toString());
			Log.e(getLogTag(), "stepBackupBlob | fid: " + fid);
			Log.e(getLogTag(), "stepBackupBlob | size: " + photo.get("size").toString());
			Log.e(getLogTag(), "stepBackupBlob | breakPoint: " + breakPoint);
			Map<String, Object> token = new HashMap<String, Object>();
			token.put("photo", photo);
			if( 1 == notifier.getCurrentTotalCount() ){
				notifier.sendNotify(this.getString(R.string.gcd2_albumBackupService_uploading));
			} else if( 1 < notifier.getCurrentTotalCount() ){
				notifier.sendNotify(String.format(this.getString(R.string.gcd2_albumBackupService_percent_of_uploaded), notifier.getCurrentSucceededCount(), notifier.getCurrentTotalCount()));
			}
			FileBackupModel.getInstance().breakPointUpload(fullPath, fid, breakPoint, size, hash, 5, new DyHttpCallback() {
				@Override
				public void success(DyHttpData data, Map<String, Object> token) {
					Log.e(getLogTag(), "stepBackupBlob() success");
					final File retFile = data.getFile("file");
					// The returned record goes to File.fileCopy along with the caller's file,
					// whose status the caller's loop checks after each chunk.
					File.fileCopy(file, retFile);
				}

				@Override
				public void error(DyHttpResponse resp, Map<String, Object> token) {
					Log.e(getLogTag(), "stepBackupBlob() error");
					AlbumBackupService.this.notifier.addCurrentErrorCount(1);
					AlbumBackupService.this.status = -1;
					AlbumBackupService.this.errorMsg = BACKUP_ERROR;
					
					Log.e(AlbumBackupService.this.getLogTag(), AlbumBackupService.this.errorMsg);
					Log.e(getLogTag(), "进度：" + progress);
					AlbumBackupService.this.sendBroadcast(STATUS_SUCCEED);
					// Setting isError ends the chunk loop in stepBackupFiles for this photo.
					isError = true;
				}
			}, token, false);
		}
	}

	private void sendBroadcast( String status ) {
		Intent intent = new Intent(AlbumBackupService.ALBUM_BACKUP_SERVICE_ACTION_REFRESH);
		// Progress is the percentage of photos handled, truncated: progress 2 of 8 photos gives
		// 3/8*100 = 37. An empty list gives 100, and a null list gives 0, as before the scan or
		// after shutdown has cleared it.
		int progress = 0;
		if(this.photos!=null){
			if( this.photos.size() <= 0 ){
				progress = 100;
			} else {
				progress = (int) ((double)(this.progress + 1) / this.photos.size() * 100);
			}
		}
		intent.putExtra("progress", progress);
		intent.putExtra("status", status);
		intent.putExtra("errorMsg", this.errorMsg);
		Log.e(this.getLogTag(), "sendBroadcast() | progress: " + progress);
		Log.e(this.getLogTag(), "sendBroadcast() | status: " + status);
		Log.e(this.getLogTag(), "sendBroadcast() | errorMsg: " + this.errorMsg);
		// shutdown sends its broadcast before it clears photos, so the final progress still
		// reflects the run.
		this.gapiSendBroadcastInner(intent);
	}

	/**
	 * Tracks Wi‑Fi. Losing it marks the service as waiting and shows the pause notice; regaining
	 * it resumes the run.
	 */
	public class AlbumBackupServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				Log.e(AlbumBackupService.this.getLogTag(), "网络状态已经改变");
				Log.e(AlbumBackupService.this.getLogTag(), "Wifi是否开启：" + NetWorkUtil.checkWifiNetWork(context));
				if (!NetWorkUtil.checkWifiNetWork(context)) {
					Log.e(AlbumBackupService.this.getLogTag(), "自动备份终止，等待Wifi中");
					isWifi = false;
					sendBroadcast(AlbumBackupService.STATUS_WAIT_FOR_WIFI);
					if( !notifier.isUploadServiceWorking() )
						notifier.sendNotify(AlbumBackupService.this.getString(R.string.gcd2_albumBackupService_upload_pause));
				} else {
					Log.e(AlbumBackupService.this.getLogTag(), "自动备份恢复");
					isWifi = true;
					// A paused worker is woken under innerMutex; otherwise start is called, which
					// does nothing while a run is active.
					if (isWaiting) {
						synchronized (innerMutex) {
							innerMutex.notifyAll();
						}
					} else {
						start();
					}
				}
			}
		}
	}

}
