/*
 * Base activity that routes long-connection broadcasts to per-app message handlers and a presence
 * handler, and follows a cloud file opened for local editing so it can be uploaded when the user
 * comes back. The final doOnCreate either closes when a heartbeat is required but no login context
 * exists, or registers two receivers and then hands control to the subclass's three-argument
 * doOnCreate. The file-upload receiver fills the shared fields filePath, pid, appName, state,
 * cloudName, hash and isEditable. onResume, the confirm dialog, doUpload and notifyUploadState
 * then read and change those fields. Both receivers are unregistered in onDestroy.
 */
package com.zentevio.mobile.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.cloudim.model.CloudImMsg;
import com.zentevio.mobile.cloudim.model.CloudImPresence;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.domain.LocalFile;
import com.zentevio.mobile.gcd2.model.FileShareModel;
import com.zentevio.mobile.gcd2.model.rt.FileRT;
import com.zentevio.mobile.gcd2.service.GcdFileObserverService;
import com.zentevio.mobile.gcd2.util.android.DySharedPreferences;
import com.zentevio.mobile.im.model.PresenceModel;
import com.zentevio.mobile.library.network.NetWorkUtil;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseExCatchedReceiver;
import com.zentevio.util.hash.FileHashUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.NullArgumentException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply their startup through the abstract doOnCreate(Bundle, String, JSONObject),
 * which runs only after both receivers are registered.
 */
public abstract class BaseLocalActivity extends BaseActivity {

	/**
	 * Null until doOnCreate takes the logged-in branch, which is why onDestroy checks it before
	 * unregistering.
	 */
	private BroadcastReceiver longConnBCastReceiver;

	private BroadcastReceiver fileUploadBroadcastReceiver;

	/**
	 * Keyed by the "app" value of incoming IM bodies. The map is concurrent but each value is a
	 * plain ArrayList.
	 */
	private Map<String, List<AppImMsgHandler>> appImMsgHandlersMap = new ConcurrentHashMap<String, List<AppImMsgHandler>>();

	/**
	 * Only one presence handler is held; registering another replaces it.
	 */
	private ImPresenceHandler imPresenceHandler = null;

	private Intent initIntent = null;

	/** --------------- for file monitor service  START---------------*/
	private String filePath = null;

	/**
	 * Receives -1 from the broadcast when the "pid" extra is absent.
	 */
	private Long pid;

	private String appName = null;

	/**
	 * -1 until a broadcast arrives. onResume acts only on 1; the dialog buttons set 2 and cancel
	 * or dismiss sets 0.
	 */
	private int state = -1;

	private String cloudName = null;

	/**
	 * Compared against a fresh hash of the local file in isModified.
	 */
	private String hash = null;

	/**
	 * Defaults to false when the broadcast carries no "isEditable" extra.
	 */
	private boolean isEditable = false;

	/** --------------- for file monitor service  END ---------------*/

	public interface AppImMsgHandler {
		/**
		 * Receives the "event" value and the "messageBody" object of an "im-message" body; the
		 * object is null when that key is absent.
		 */
		public void notify(String eventId, JSONObject messageDocBody);
	}

	public interface ImPresenceHandler {
		public void handle(CloudImPresence cloudImPresence);
	}

	/**
	 * Only subject "im-message" is handled, case-insensitively. The body is parsed as JSON and
	 * passed to every handler registered under its "app" value. A missing "app" looks up the
	 * empty-string key, and parse or handler exceptions are logged and dropped.
	 */
	private void dealCloudImMsg(CloudImMsg cloudImMsg) {
		if (cloudImMsg.getSubject().equalsIgnoreCase("im-message")) {
			try {
				JSONObject docBody = new JSONObject(cloudImMsg.getBody());
				String sourceApp = docBody.optString("app");
				String eventId = docBody.optString("event");
				JSONObject messageDocBody = docBody.optJSONObject("messageBody");

				List<AppImMsgHandler> handlers = this.appImMsgHandlersMap.get(sourceApp);
				if (handlers != null) {
					for (AppImMsgHandler h : handlers) {
						h.notify(eventId, messageDocBody);
					}
				}
			} catch (Exception e) {
				Log.e(getLogTag(), "", e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing handlers and the presence handler drops references to callers that registered
		// through the gapi methods.
		if (this.appImMsgHandlersMap != null)
			this.appImMsgHandlersMap.clear();
		this.imPresenceHandler = null;
		// Both receivers stay null when doOnCreate took the close branch, so unregistering only
		// what was registered avoids an exception.
		if (this.longConnBCastReceiver != null) {
			this.unregisterReceiver(this.longConnBCastReceiver);
		}
		if (this.fileUploadBroadcastReceiver != null) {
			this.unregisterReceiver(this.fileUploadBroadcastReceiver);
		}
		super.onDestroy();
	}

	protected abstract void doOnCreate(Bundle icicle, String eventId, JSONObject messageBody);

	@Override
	protected final void doOnCreate(Bundle icicle) {
		// Marked final so every subclass gets the login check and receiver setup before its own
		// creation code.
		super.doOnCreate(icicle);
		// With a heartbeat required and no login context, the activity closes and nothing below
		// runs: no receivers and no subclass doOnCreate. Errors from closing are swallowed.
		if (this.isNeedHeartBeat() && LoginManager.getInstance().getLoginCtx() == null) {
			try {
				gapiProcClose();
			} catch (Exception e) {

			}
		} else {
			try {
				// A failure here is only logged, and the receiver setup and subclass call still go
				// ahead.
				this.initIntent = this.getIntentAndBackup(icicle, this.getIntent());
			} catch (Exception e) {
				Log.w("", "暂不处理", e);
			}

			this.longConnBCastReceiver = new BaseExCatchedReceiver() {
				@Override
				protected void doOnReceive(Context context, Intent intent) {
					// The "eventId" extra picks the branch; any other value is ignored.
					String eventId = intent.getStringExtra("eventId");

					if ("chatMessage".equalsIgnoreCase(eventId)) {
						String messageBodyStr = intent.getStringExtra("messageBody");
						final CloudImMsg cloudImMsg = MobileJsonUtil.getGson().fromJson(messageBodyStr, CloudImMsg.class);

						// Dispatch goes through runOnUiThread, so handlers always run on the UI
						// thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								BaseLocalActivity.this.dealCloudImMsg(cloudImMsg);
							}
						});
					} else if ("presence".equalsIgnoreCase(eventId)) {
						CloudImPresence cloudImPresence = (CloudImPresence) intent.getSerializableExtra("messageBody");

						// The presence is stored in the shared model before the local handler, so
						// it is saved even when no handler is registered.
						PresenceModel.getInstance().savePresence(cloudImPresence);

						if (BaseLocalActivity.this.imPresenceHandler != null)
							BaseLocalActivity.this.imPresenceHandler.handle(cloudImPresence);
					}
				}
			};
			IntentFilter longConnMsgFilter = new IntentFilter();
			longConnMsgFilter.addAction("com.zentevio.mobile.longConnBCast");
			// The permission argument limits delivery to senders holding that permission. The null
			// scheduler leaves onReceive on the main thread.
			this.registerReceiver(this.longConnBCastReceiver, longConnMsgFilter,
					"com.zentevio.mobile.permission.gleasyapp", null);

			/** --------------- for file monitor service  START---------------*/
			fileUploadBroadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Each broadcast overwrites every tracked field, so only the most recent file
					// is remembered. Missing extras become null, -1 or false.
					filePath = intent.getStringExtra("filePath");
					pid = intent.getLongExtra("pid", -1);
					appName = intent.getStringExtra("appName");
					state = intent.getIntExtra("state", -1);
					cloudName = intent.getStringExtra("cloudName");
					hash = intent.getStringExtra("hash");
					isEditable = intent.getBooleanExtra("isEditable", false);
				}
			};

			IntentFilter fileUploadBCFilter = new IntentFilter();
			fileUploadBCFilter.addAction("com.zentevio.mobile.fileUploadBCast");
			this.registerReceiver(fileUploadBroadcastReceiver, fileUploadBCFilter,
					"com.zentevio.mobile.permission.gleasyapp", null);

			/** --------------- for file monitor service  END---------------*/

			this.doOnCreate(icicle, this.gapiGetInitEventId(), this.gapiGetInitMessageBody());
		}
	}

	/**
	 * --------------- for file monitor service  START---------------
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The observer service is stopped on every resume, whether or not a file is being tracked.
		stopService(new Intent(this, GcdFileObserverService.class));
		// Nothing happens unless a file was recorded and its state is 1.
		if (filePath != null && state == 1) {
			// The server is queried only for a changed local copy of an editable file whose
			// cloudName is null or equal to its path.
			if (isModified() && !isGridFile() && isEditable) {
				// The fid is the parent directory name of the path, produced by
				// getFidFromFilePath.
				FileShareModel.getInstance().getFilesByFids(String.valueOf(getFidFromFilePath(filePath)),
						new HcAsyncTaskPostExe<FileRT>() {

							@Override
							protected void ok(FileRT responseData) {
								// A locked file only shows a toast. An unlocked file goes to the
								// confirm step, as does an empty result or a null lock status. Any
								// other lock value does nothing.
								if (responseData.getFiles().size() > 0
										&& responseData.getFiles().get(0).getLockStatus() != null) {
									if (responseData.getFiles().get(0).getLockStatus() == File.LOCK_STATUS_LOCKED) {
										Toast.makeText(BaseLocalActivity.this, R.string.gcd2FileLockedSaveFail,
												Toast.LENGTH_LONG).show();
									} else if (responseData.getFiles().get(0).getLockStatus() == File.LOCK_STATUS_UNLOCK) {
										doUploadFileConfirm();
									}
								} else {
									doUploadFileConfirm();
								}
							}

							@Override
							protected void ohterErr(int httpCode, Exception e) {
								// Errors are only logged. state stays 1, so the next resume
								// repeats the check while the file still differs.
								Log.e(getLogTag(), "httpCode:" + httpCode);
							}

							@Override
							protected void statusCodeErr(ZentevioRestapiRes<FileRT> res) {
								Log.e(getLogTag(), res.getDescription());
							}
						});
			} else {
				// Reached when unmodified, not editable, or cloudName differs from filePath. For a
				// modified editable file the last case holds, so the local copy is deleted.
				if (isModified()) {
					if (!isEditable) {
						Toast.makeText(this, "保存文件不成功，没有编辑权限", Toast.LENGTH_SHORT).show();
					} else {
						java.io.File file = new java.io.File(filePath);
						if (file.exists()) {
							file.delete();
						}
						Toast.makeText(this, "Grid格式文件不可本地编辑", Toast.LENGTH_SHORT).show();
					}
				}
				// Every path through this branch, including an unmodified file, reports state 2.
				notifyUploadState(2);
			}
		}
	}

	private void doUploadFileConfirm() {
		// Defaults give wifi-only on (1) and the tip not yet suppressed (-1).
		int justWifi = DySharedPreferences.getInt(this, "gcd", "justWifi", 1);
		int justWifiTip = DySharedPreferences.getInt(this, "gcd", "justWifiTip", -1);

		// The choice dialog appears only when wifi-only is on, the device is not on wifi and the
		// tip has not been turned off. Otherwise the upload starts at once.
		if (1 == justWifi && !NetWorkUtil.checkWifiNetWork(this) && -1 == justWifiTip) {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.l_gcd2_upload_download_setting);

			Window dialogWindow = dialog.getWindow();
			dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setWindowAnimations(R.style.actionsheetAnimation);
			dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Also fires after the buttons call dismiss. Upload buttons set state to 2 first, so
			// only a dismissal with state still 1 reports 0.
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (state == 1) {
						notifyUploadState(0);
						state = 0;
					}
				}
			});

			final CheckBox cb = (CheckBox) dialog.findViewById(R.id.gcd2UDSCB);
			View tempView = dialog.findViewById(R.id.gcd2UDSTitle);
			if (tempView != null) {
				((TextView) tempView).setText(R.string.gcd2UploadOnlyWifi);
			}

			tempView = dialog.findViewById(R.id.gcd2UDSBtnSpecial);
			if (tempView != null) {
				((Button) tempView).setText(R.string.gcd2UploadSpecial);
				tempView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting 2 before dismiss keeps the dismiss listener from reporting 0 for
						// a file that is about to upload.
						state = 2;
						dialog.dismiss();
						// Ticking the box stores justWifiTip 1, which skips this dialog from then
						// on.
						if (cb.isChecked()) {
							DySharedPreferences.putInt(BaseLocalActivity.this, "gcd", "justWifiTip", 1);
						}

						// Uploads now with isSpecial set and leaves the wifi-only setting
						// untouched.
						doUpload(true);
					}
				});
			}

			tempView = dialog.findViewById(R.id.gcd2UDSBtnDoUntilWifi);
			if (tempView != null) {
				((Button) tempView).setText(R.string.gcd2AutoUploadUntilWifi);
				tempView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						state = 2;
						dialog.dismiss();
						if (cb.isChecked()) {
							DySharedPreferences.putInt(BaseLocalActivity.this, "gcd", "justWifiTip", 1);
						}

						// Keeps wifi-only on, announces the setting change, then queues a normal
						// upload.
						DySharedPreferences.putInt(BaseLocalActivity.this, "gcd", "justWifi", 1);
						gapiFireGlobalEvt("gcd_transfer_setting_change", null);
						doUpload();
					}
				});
			}

			tempView = dialog.findViewById(R.id.gcd2UDSBtnChangeSetting);
			if (tempView != null) {
				((Button) tempView).setText(R.string.gcd2ChangeSettingUploadImmidiately);
				tempView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						state = 2;
						dialog.dismiss();
						if (cb.isChecked()) {
							DySharedPreferences.putInt(BaseLocalActivity.this, "gcd", "justWifiTip", 1);
						}

						// Turns wifi-only off and announces it before uploading at once.
						DySharedPreferences.putInt(BaseLocalActivity.this, "gcd", "justWifi", 0);
						gapiFireGlobalEvt("gcd_transfer_setting_change", null);
						doUpload();
					}
				});
			}

			tempView = dialog.findViewById(R.id.gcd2UDSBtnCancel);
			if (tempView != null) {
				((Button) tempView).setText(R.string.gcd2Cancel);
				tempView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Checking for 1 and then setting 0 keeps the 0 report from being sent
						// twice between this handler and the dismiss listener.
						if (state == 1) {
							notifyUploadState(0);
							state = 0;
						}
					}
				});
			}
			dialog.show();
		} else {
			doUpload();
		}
	}

	/**
	 * Batch form of the confirm step, with the same preference gate. Items come from messageBody
	 * "files" and get the "folder" id and appName. It neither reads nor changes the tracked-file
	 * fields and has no dismiss listener. messageBody is expected to contain a "files" array.
	 */
	public void doUploadFileConfirm(final JSONObject messageBody) {
		int justWifi = DySharedPreferences.getInt(this, "gcd", "justWifi", 1);
		int justWifiTip = DySharedPreferences.getInt(this, "gcd", "justWifiTip", -1);

		if (1 == justWifi && !NetWorkUtil.checkWifiNetWork(this) && -1 == justWifiTip) {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.l_gcd2_upload_download_setting);

			Window dialogWindow = dialog.getWindow();
			dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setWindowAnimations(R.style.actionsheetAnimation);
			dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			final CheckBox cb = (CheckBox) dialog.findViewById(R.id.gcd2UDSCB);
			View tempView = dialog.findViewById(R.id.gcd2UDSTitle);
			if (tempView != null) {
				((TextView) tempView).setText(R.string.gcd2UploadOnlyWifi);
			}

			tempView = dialog.findViewById(R.id.gcd2UDSBtnSpecial);
			if (tempView != null) {
				((Button) tempView).setText(R.string.gcd2UploadSpecial);
				tempView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (cb.isChecked()) {
							DySharedPreferences.putInt(BaseLocalActivity.this, "gcd", "justWifiTip", 1);
						}
						
						// Each item in the array is changed in place, so messageBody's own items
						// carry the added keys afterwards.
						JSONArray jsonArray = messageBody.optJSONArray("files");
						JSONObject folderJO = messageBody.optJSONObject("folder");

						// add pid and appname into each object of array
						Long pid = null;
						String appName = null;
						if (folderJO != null) {
							// optLong gives 0 when the folder has no "id". pid stays null only
							// when there is no folder object, and org.json's put with a null value
							// removes the key.
							pid = folderJO.optLong("id");
							appName = folderJO.optString("appName");
						}
						for (int i = 0, len = jsonArray.length(); i < len; i++) {
							JSONObject item = jsonArray.optJSONObject(i);
							if (item != null) {
								try {
									item.put("pid", pid);
									item.put("app", appName);
									// Only this wifi-bypass button marks items isSpecial; the
									// other two paths send plain items.
									item.put("isSpecial", true);
								} catch (JSONException e) {
									Log.e(getLogTag(), "doUploadFileConfirm() : put something into JSONObject error");
								}
							}
						}

						JSONObject jo = new JSONObject();
						try {
							jo.put("uploadItems", jsonArray);
						} catch (JSONException e) {
							Log.e(getLogTag(), "doUploadFileConfirm() : put something into JSONObject error");
						}

						gapiFireGlobalEvt("gcd_transfer_upload", jo);
					}
				});
			}

			tempView = dialog.findViewById(R.id.gcd2UDSBtnDoUntilWifi);
			if (tempView != null) {
				((Button) tempView).setText(R.string.gcd2AutoUploadUntilWifi);
				tempView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (cb.isChecked()) {
							DySharedPreferences.putInt(BaseLocalActivity.this, "gcd", "justWifiTip", 1);
						}

						DySharedPreferences.putInt(BaseLocalActivity.this, "gcd", "justWifi", 1);
						gapiFireGlobalEvt("gcd_transfer_setting_change", null);

						JSONArray jsonArray = messageBody.optJSONArray("files");
						JSONObject folderJO = messageBody.optJSONObject("folder");

						// add pid and appname into each object of array
						Long pid = null;
						String appName = null;
						if (folderJO != null) {
							pid = folderJO.optLong("id");
							appName = folderJO.optString("appName");
						}
						for (int i = 0, len = jsonArray.length(); i < len; i++) {
							JSONObject item = jsonArray.optJSONObject(i);
							if (item != null) {
								try {
									item.put("pid", pid);
									item.put("app", appName);
								} catch (JSONException e) {
									Log.e(getLogTag(), "doUploadFileConfirm() : put something into JSONObject error");
								}
							}
						}

						JSONObject jo = new JSONObject();
						try {
							jo.put("uploadItems", jsonArray);
						} catch (JSONException e) {
							Log.e(getLogTag(), "doUploadFileConfirm() : put something into JSONObject error");
						}

						gapiFireGlobalEvt("gcd_transfer_upload", jo);
					}
				});
			}

			tempView = dialog.findViewById(R.id.gcd2UDSBtnChangeSetting);
			if (tempView != null) {
				((Button) tempView).setText(R.string.gcd2ChangeSettingUploadImmidiately);
				tempView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (cb.isChecked()) {
							DySharedPreferences.putInt(BaseLocalActivity.this, "gcd", "justWifiTip", 1);
						}

						DySharedPreferences.putInt(BaseLocalActivity.this, "gcd", "justWifi", 0);
						gapiFireGlobalEvt("gcd_transfer_setting_change", null);

						JSONArray jsonArray = messageBody.optJSONArray("files");
						JSONObject folderJO = messageBody.optJSONObject("folder");

						// add pid and appname into each object of array
						Long pid = null;
						String appName = null;
						if (folderJO != null) {
							pid = folderJO.optLong("id");
							appName = folderJO.optString("appName");
						}
						for (int i = 0, len = jsonArray.length(); i < len; i++) {
							JSONObject item = jsonArray.optJSONObject(i);
							if (item != null) {
								try {
									item.put("pid", pid);
									item.put("app", appName);
								} catch (JSONException e) {
									Log.e(getLogTag(), "doUploadFileConfirm() : put something into JSONObject error");
								}
							}
						}

						JSONObject jo = new JSONObject();
						try {
							jo.put("uploadItems", jsonArray);
						} catch (JSONException e) {
							Log.e(getLogTag(), "doUploadFileConfirm() : put something into JSONObject error");
						}

						gapiFireGlobalEvt("gcd_transfer_upload", jo);
					}
				});
			}

			tempView = dialog.findViewById(R.id.gcd2UDSBtnCancel);
			if (tempView != null) {
				((Button) tempView).setText(R.string.gcd2Cancel);
				tempView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling here only closes the dialog; nothing is uploaded or reported.
						dialog.dismiss();
					}
				});
			}
			dialog.show();
		} else {
			// No dialog is needed, so the items are built and sent right away.
			JSONArray jsonArray = messageBody.optJSONArray("files");
			JSONObject folderJO = messageBody.optJSONObject("folder");

			// add pid and appname into each object of array
			Long pid = null;
			String appName = null;
			if (folderJO != null) {
				pid = folderJO.optLong("id");
				appName = folderJO.optString("appName");
			}
			for (int i = 0, len = jsonArray.length(); i < len; i++) {
				JSONObject item = jsonArray.optJSONObject(i);
				if (item != null) {
					try {
						item.put("pid", pid);
						item.put("app", appName);
					} catch (JSONException e) {
						Log.e(getLogTag(), "doUploadFileConfirm() : put something into JSONObject error");
					}
				}
			}

			JSONObject jo = new JSONObject();
			try {
				jo.put("uploadItems", jsonArray);
			} catch (JSONException e) {
				Log.e(getLogTag(), "doUploadFileConfirm() : put something into JSONObject error");
			}

			gapiFireGlobalEvt("gcd_transfer_upload", jo);
		}
	}

	/**
	 * Takes the second-to-last path segment as the numeric id. "/a/12345/doc.txt" splits into "",
	 * "a", "12345", "doc.txt" and gives 12345. A single segment gives null, and a non-numeric
	 * segment throws NumberFormatException.
	 */
	private Long getFidFromFilePath(String filePath) {
		if (filePath == null) {
			throw new NullArgumentException("file path can not be null");
		}

		String[] strs = filePath.split("/");
		if (strs.length >= 2) {
			return Long.valueOf(strs[strs.length - 2]);
		} else {
			return null;
		}
	}

	private void doUpload() {
		doUpload(false);
	}

	/**
	 * Builds one upload item from the tracked file, tags it with pid and app, and adds isSpecial
	 * when asked. It fires the upload event and then reports state 2.
	 */
	private void doUpload(boolean isSpecial) {
		java.io.File file = new java.io.File(filePath);
		JSONObject item = new LocalFile(file).toJSONObject();

		// A JSONException here is printed and the item is still sent without the remaining keys.
		try {
			item.put("pid", pid);
			item.put("app", appName);
			if (isSpecial) {
				item.put("isSpecial", true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray items = new JSONArray();
		items.put(item);

		JSONObject params = new JSONObject();
		try {
			params.put("uploadItems", items);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		gapiFireGlobalEvt("gcd_transfer_upload", params);
		notifyUploadState(2);
	}

	/**
	 * A missing path or a directory counts as unmodified. An existing file counts as modified
	 * whenever its hash differs from the recorded one, including when no hash was recorded.
	 */
	private boolean isModified() {
		boolean isModified = false;

		java.io.File file = new java.io.File(filePath);
		if (file.exists() && file.isFile()) {
			String tempHash = FileHashUtil.hash(file.getAbsolutePath());
			if (!tempHash.equals(hash)) {
				isModified = true;
			}
		}

		return isModified;
	}

	private boolean isGridFile() {
		// True only when cloudName is set and differs from filePath; a null cloudName gives false.
		return !(cloudName == null || cloudName.equals(filePath));
	}

	private void notifyUploadState(int state) {
		// Uses the same action the file-upload receiver listens on. The intent has no "isEditable"
		// extra, so any receiver reading it gets false for that field.
		Intent intent = new Intent("com.zentevio.mobile.fileUploadBCast");
		intent.putExtra("filePath", filePath);
		intent.putExtra("pid", pid);
		intent.putExtra("appName", appName);
		intent.putExtra("hash", hash);
		if (cloudName != null) {
			intent.putExtra("cloudName", cloudName);
		}
		intent.putExtra("state", state);
		sendBroadcast(intent);
	}

	/** --------------- for file monitor service  END ---------------*/

	public void gapiRegAppImMsgHandler(String sourceApp, AppImMsgHandler handler) {
		// Handlers are appended. Registering the same handler twice for an app makes it run twice
		// per message.
		List<AppImMsgHandler> handlers = this.appImMsgHandlersMap.get(sourceApp);
		if (handlers == null) {
			handlers = new ArrayList<AppImMsgHandler>();
			this.appImMsgHandlersMap.put(sourceApp, handlers);
		}
		handlers.add(handler);
	}

	public void gapiRegImPresenceHandler(ImPresenceHandler handler) {
		// Replaces any earlier presence handler rather than adding another.
		this.imPresenceHandler = handler;
	}

	public void gapiRemoveAppImMsgHandler(String sourceApp, AppImMsgHandler handler) {
		// Removes every entry identical to handler, comparing by reference. An app with no list is
		// a no-op, and an emptied list stays in the map.
		List<AppImMsgHandler> handlers = this.appImMsgHandlersMap.get(sourceApp);
		if (handlers == null) {
			handlers = new ArrayList<AppImMsgHandler>();
		}

		Iterator<AppImMsgHandler> iter = handlers.iterator();
		while (iter.hasNext()) {
			AppImMsgHandler i = iter.next();
			if (i == handler)
				iter.remove();
		}
	}

	public void gapiRemoveImPresenceHandler() {
		this.imPresenceHandler = null;
	}

	public LoginManager.LoginCtx gapiGetLoginCtx() {
		return LoginManager.getInstance().getLoginCtx();
	}

	public String gapiAddAuthParam2Url(String urlInput) {
		// The auth parameters come from the global client supplied by HcFactory.
		return HcFactory.getGlobalHc().addAuthParam2Url(urlInput);
	}

	public List<String> gapiAddAuthParam2Url(List<String> urls) {
		// A null input list gives an empty list. Each URL is passed through the single-URL form,
		// in order.
		List<String> ret = new ArrayList<String>();
		if (urls != null) {
			for (String url : urls) {
				ret.add(this.gapiAddAuthParam2Url(url));
			}
		}
		return ret;
	}

	protected void requestLogout() {
		// Only brings the home screen to the front in a new task; this method neither finishes the
		// activity nor clears the login context.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		this.startActivity(i);
	}
}
