/*
 * Wraps an Activity and gives its screen a set of helpers. At construction it reads the launch
 * intent's event id and JSON message body. It also offers typed view lookups, soft-keyboard
 * control, a modal loading dialog counted by tags, a floating overlay, short button locks, camera
 * capture and closing with matching animations. Camera capture runs as a round trip:
 * gapiOpenCamera stores cameraCtx and starts the camera, the hosting activity must pass its result
 * to gprocOnActivityResult, and handleCameraPhoto then fires the callbacks and clears cameraCtx.
 * Tasks queued by gapiRunInForeground before the activity has started run only when the activity
 * calls doInStart.
 */
package com.zentevio.mobileapp.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.library.base.R;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.image.PicShowUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Gproc extends Gcontext implements IGproc {
	/**
	 * Request code passed to startActivityForResult; gprocOnActivityResult acts only on this
	 * value.
	 */
	private static final int ACTIONCODE_TAKEPHOTO = 3000;
	/**
	 * Holds the pending capture's target size, quality, file and callbacks. It is set by
	 * gapiOpenCamera and reset to null only after the final photo path is delivered, so a second
	 * open before then replaces it.
	 */
	private CameraHelper.CameraCtx cameraCtx;
	/**
	 * Tasks waiting for the activity to start, kept in the order they were added; drained by
	 * doInStart.
	 */
	private List<BaseRunnalble> runInForegroundList = new ArrayList<BaseRunnalble>();

	/**
	 * process接收到的消息体
	 */
	private String initEventId = null;
	/**
	 * Stays null when the extra is absent, empty, the literal text "null", or not valid JSON.
	 */
	private JSONObject initMessageBody = null;

	/**
	 * 此process的非阻塞弹层
	 */
	private View nonblockAlert = null;

	/**
	 * 此process的阻塞式弹层(同一时间只能存在一个)
	 */
	protected AlertDialog loadingAlert = null;
	/**
	 * A key being present marks it locked; the Date stored is the lock time. A concurrent map is
	 * used because a background thread removes the entries.
	 */
	private Map<Object, Date> btnLockMap = new ConcurrentHashMap<Object, Date>();

	/**
	 * 为满足并发提示显示
	 */
	protected HashSet<String> loadingAlertTags;

	/**
	 * The context must be an Activity, since getActivit casts it on every call.
	 */
	public Gproc(Context context) {
		super(context);

		Intent initIntent = getActivit().getIntent();
		String eventId = initIntent.getStringExtra(FrameworkIntentUtil.PARAM_NAME_IPC_EVENTID);
		initEventId = eventId;

		String messageBodyStr = initIntent.getStringExtra(FrameworkIntentUtil.PARAM_NAME_IPC_MESSAGEBODY);
		if (!StringUtils.isEmpty(messageBodyStr) && !StringUtils.equals("null", messageBodyStr)) {
			try {
				JSONObject messageBody = new JSONObject(messageBodyStr);
				initMessageBody = messageBody;
			} catch (JSONException e) {
				// A body that fails to parse is only logged, leaving initMessageBody null.
				Log.e(getLogTag(), "", e);
			}
		}

		// Tags of callers that currently want the modal loading dialog; it stays up while any tag
		// remains.
		loadingAlertTags = new HashSet<String>();
	}

	private Activity getActivit() {
		return (Activity) context;
	}

	/**
	 * Inflated with no parent because the view becomes the whole content of the dialog window.
	 */
	private View gapiGetloadingAlertView() {
		LayoutInflater factory = LayoutInflater.from(getActivit());
		return factory.inflate(R.layout.l_loading_alert, null);
	}

	/**
	 * Dismisses the dialog whatever tags are held and leaves loadingAlertTags as they are; used
	 * when the context finishes.
	 */
	private void gapiHideLoadingAlert() {
		if (loadingAlert != null && loadingAlert.isShowing()) {
			loadingAlert.dismiss();
		}
	}

	/**
	 * Called only for a successful camera result. It first hands over the camera's small preview
	 * bitmap, if any, and then builds the final file from the full-size photo written to
	 * currentPhotoPath.
	 */
	private void handleCameraPhoto(Intent intent) {
		try {
			if (cameraCtx == null) {
				Log.e(getLogTag(), "cameraCtx null !!!");
				return;
			}
			if (cameraCtx.thumbnailCb != null && intent != null && intent.getExtras() != null) {
				// The thumbnail is read from the "data" extra only when a thumbnail callback was
				// supplied and the camera returned extras.
				Bitmap mImageBitmap = (Bitmap) intent.getExtras().get("data");
				cameraCtx.thumbnailCb.runExecute(mImageBitmap);
			}

			// genPicPath processes the captured file to reqWidth x reqHeight at quality qua and
			// reports the resulting path through progressFin.
			PicShowUtil.genPicPath(cameraCtx.currentPhotoPath, cameraCtx.reqWidth, cameraCtx.reqHeight, cameraCtx.qua,
					context,
					new PicShowUtil.PicPathCb() {

						@Override
						public void progress(long progress, long total) {
						}

						@Override
						public void progressFin(String filePath) {
							if (cameraCtx.finalPhotoCb != null) {
								cameraCtx.finalPhotoCb.runExecute(filePath);
							}
							// Clearing the context ends the capture; a later result without a new
							// open only logs "cameraCtx null".
							cameraCtx = null;
						}
					});
		} catch (Exception e1) {
			Log.e(getLogTag(), "", e1);
		}
	}

	@Override
	public int gapiGetTitlebarHeight() {
		// The top of the visible display frame is the height taken by the status bar, e.g. a frame
		// starting at y = 63 gives 63.
		Rect frame = new Rect();
		getActivit().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		return statusBarHeight;
	}

	@Override
	public String gapiGetInitEventId() {
		return initEventId;
	}

	@Override
	public JSONObject gapiGetInitMessageBody() {
		return initMessageBody;
	}

	/**
	 * Returns true and locks obj for about two seconds when it is not already locked, otherwise
	 * false. For example, taps at 0 s and 1 s give true then false, and a tap at 2.1 s gives true
	 * again. Each successful lock starts its own unlocking thread.
	 */
	@Override
	public boolean gapiLockAndChkBtn(Object obj) {
		final Object finalObj = obj;
		boolean ret = false;
		if (btnLockMap.get(obj) == null) {
			ret = true;
			btnLockMap.put(obj, new Date());
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						btnLockMap.remove(finalObj);
					} catch (InterruptedException e) {
						// If the sleep is interrupted the key is not removed and stays locked
						// until gapiRemoveLockBtn.
						e.printStackTrace();
					}
				}
			}).start();
		}
		return ret;
	}

	@Override
	public void gapiRemoveLockBtn(Object obj) {
		// Unlocks at once; the sleeping thread's later remove does nothing if the key is gone.
		btnLockMap.remove(obj);
	}

	@Override
	public void gapiOpenCamera(Integer reqWidth, Integer reqHeight,
			AsyncTaskPostExe<Bitmap> thumbnailCb, AsyncTaskPostExe<String> finalPhotoCb) {
		// Quality defaults to 100.
		this.gapiOpenCamera(reqWidth, reqHeight, Integer.valueOf(100), thumbnailCb, finalPhotoCb);
	}

	@Override
	public void gapiOpenCamera(Integer reqWidth, Integer reqHeight, Integer qua,
			AsyncTaskPostExe<Bitmap> thumbnailCb, AsyncTaskPostExe<String> finalPhotoCb) {
		// If either dimension is null both are replaced, so (800, null) becomes 1024 x 768.
		if (reqWidth == null || reqHeight == null) {
			reqWidth = 1024;
			reqHeight = 768;
		}
		if (qua == null) {
			qua = Integer.valueOf(100);
		}
		try {
			// If building the context throws IOException, the assignment does not happen, the
			// error is logged and no camera is started.
			cameraCtx = CameraHelper.createCtx(reqWidth, reqHeight, qua, thumbnailCb, finalPhotoCb);

			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Asks the camera app to write the full-size image into the context's file instead of
			// returning only a thumbnail.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraCtx.currentFile));
			// The result reaches the activity's onActivityResult, which must forward it to
			// gprocOnActivityResult.
			getActivit().startActivityForResult(takePictureIntent, ACTIONCODE_TAKEPHOTO);
		} catch (IOException e) {
			Log.e(getLogTag(), "", e);
		}
	}

	@Override
	public TextView gapiFindTextView(int id, View v) {
		// Each finder searches inside v when given, otherwise the whole activity. It returns null
		// when the id is not found and throws ClassCastException when the view has another type.
		return v != null ? (TextView) v.findViewById(id) : (TextView) getActivit().findViewById(id);
	}

	@Override
	public ImageView gapiFindImageView(int id, View v) {
		return v != null ? (ImageView) v.findViewById(id) : (ImageView) getActivit().findViewById(id);
	}

	@Override
	public Button gapiFindButton(int id, View v) {
		return v != null ? (Button) v.findViewById(id) : (Button) getActivit().findViewById(id);
	}

	@Override
	public EditText gapiFindEditText(int id, View v) {
		return v != null ? (EditText) v.findViewById(id) : (EditText) getActivit().findViewById(id);
	}

	@Override
	public ViewGroup gapiFindViewGroup(int id, View v) {
		return v != null ? (ViewGroup) v.findViewById(id) : (ViewGroup) getActivit().findViewById(id);
	}

	@Override
	public ImageButton gapiFindImageButton(int id, View v) {
		return v != null ? (ImageButton) v.findViewById(id) : (ImageButton) getActivit().findViewById(id);
	}

	@Override
	public void hideInputMethod(View edit) {
		InputMethodManager imm = (InputMethodManager) getActivit().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Uses the given view's window token, else the focused view's; with neither, nothing
		// happens.
		if (edit != null) {
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		} else if (getActivit().getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getActivit().getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void showInputMethod(View edit) {
		if (edit != null) {
			edit.requestFocus();
		}

		final InputMethodManager inputMgr = (InputMethodManager) getActivit().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state, so calling this while the keyboard is
		// already shown may hide it.
		inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void gapiShowLoadingAlert(String tag) {
		gapiShowLoadingAlert(tag, null);
	}

	@Override
	public void gapiShowLoadingAlert(String tag, DialogInterface.OnCancelListener cancelLsn) {
		// The tag is added even when the dialog already exists. Being a set, adding the same tag
		// twice counts once, so one hide with that tag clears it.
		loadingAlertTags.add(tag);
		if (loadingAlert == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
					getActivit(), R.style.AlertDialogCustom));
			// The dialog is built once and reused, so only the first call's cancel listener and
			// cancel settings take effect.
			loadingAlert = builder.create();
			Window window = loadingAlert.getWindow();
			loadingAlert.show();
			// The content is set after show() because the AlertDialog installs its own layout when
			// first shown, which would replace a view set earlier.
			window.setContentView(gapiGetloadingAlertView());
			if (cancelLsn != null) {
				loadingAlert.setOnCancelListener(cancelLsn);
				// With a listener the user can cancel by back or by touching outside; without one
				// the dialog cannot be dismissed by the user.
				loadingAlert.setCanceledOnTouchOutside(true);
			} else {
				loadingAlert.setCancelable(false);
			}
		}
		// Brings back a dialog that was dismissed but kept for reuse.
		if (!loadingAlert.isShowing()) {
			loadingAlert.show();
		}
	}

	@Override
	public void gapiHideLoadingAlert(String tag) {
		loadingAlertTags.remove(tag);
		// Dismisses only when the last tag is gone: after show("a") and show("b"), hide("a") keeps
		// it up and hide("b") closes it.
		if (loadingAlertTags.size() == 0) {
			if (loadingAlert != null && loadingAlert.isShowing()) {
				loadingAlert.dismiss();
			}
		}
	}

	@Override
	public void gapiShowNonblockLoading(View alertView) {
		// The overlay is inflated once and added over the activity content at full size; later
		// calls reuse it.
		if (nonblockAlert == null) {
			nonblockAlert = LayoutInflater.from(context).inflate(R.layout.l_loading_float,
					null, false);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			((Activity) context).addContentView(nonblockAlert, lp);
		}
		// A given view replaces all overlay children; with null, whatever children the overlay
		// holds now are kept.
		if (alertView != null) {
			((ViewGroup) nonblockAlert).removeAllViews();
			((ViewGroup) nonblockAlert).addView(alertView);
		}
		nonblockAlert.setVisibility(View.VISIBLE);
	}

	@Override
	public void gapiHideNonblockLoading() {
		if (nonblockAlert != null) {
			// Hiding also removes every child of the overlay.
			nonblockAlert.setVisibility(View.GONE);
			((ViewGroup) nonblockAlert).removeAllViews();
		}
	}

	@Override
	public void gcontextFinish() {
		super.gcontextFinish();
		// The modal dialog is dismissed after the base class finishes its own work.
		gapiHideLoadingAlert();
	}

	@Override
	public void gapiProcCloseSetAnim(final String enterAnimStr, final String exitAnimStr) {
		try {
			// The names are field paths resolved to animation ids; if either lookup throws, the
			// outer catch logs and the activity is not closed.
			final Integer enterAnim = ReflectUtil.getIntFromField(enterAnimStr);
			final Integer exitAnim = ReflectUtil.getIntFromField(exitAnimStr);

			ActivityInfo activityInfo = null;
			// A lookup failure leaves activityInfo null, which sends the close through the
			// callback branch below.
			try {
				activityInfo = context.getPackageManager().getActivityInfo(
						((Activity) context).getComponentName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e1) {
			}

			if (BaseBundleActivator.bundleContext != null) {
				this.clearCache();
			}

			// The activity is finished directly only when the app's package is
			// com.zentevio.mobile, the activity runs in the app's own process and the app is not
			// running as a plug. Otherwise it is finished in the callback after PopUpManager has
			// removed the popup.
			if ("com.zentevio.mobile".equals(context.getPackageName()) && activityInfo != null
					&& StringUtils.equalsIgnoreCase(activityInfo.processName, context.getApplicationInfo().processName)
					&& !BaseApplication.getApp().isRunAsPlug()) {
				PopUpManager.getInstance().removePopUp(getActivit().getClass().getName());
				getActivit().finish();
				// overridePendingTransition takes effect only when called right after finish.
				getActivit().overridePendingTransition(enterAnim, exitAnim);
			} else {
				PopUpManager.getInstance().removePopUp(getActivit().getClass().getName(),
						new AsyncTaskPostExe<Void>() {

							@Override
							protected void onPostExecute(Void t) {
								try {
									Log.i(getLogTag(), "close---" + getActivit().getClass().getName());
									getActivit().finish();
									getActivit().overridePendingTransition(enterAnim,
											exitAnim);
								} catch (Exception e) {
									Log.e(getLogTag(), "close---err", e);
								}
							}
						});
			}
		} catch (Exception e1) {
			Log.e(getLogTag(), "", e1);
		}
	}

	@Override
	public void gapiProcClose() {
		// 根据启动时的进入动画选择对应的关闭动画
		final Intent initIntent = getActivit().getIntent();
		// The launch enter animation picks the matching close pair, e.g. enter_right_left gives
		// enter_left_right / exit_left_to_right. A missing extra makes every equalsIgnoreCase
		// false, so it falls to fade in / fade out.
		final String initEnterAnim = initIntent.getStringExtra(FrameworkIntentUtil.PARAM_NAME_IPC_ENTERANIM);

		String enterAnimStr = null;
		String exitAnimStr = null;
		if ("com.zentevio.mobile.library.base.R$anim.enter_down_to_up".equalsIgnoreCase(initEnterAnim)) {
			enterAnimStr = "android.R$anim.fade_in";
			exitAnimStr = "com.zentevio.mobile.library.base.R$anim.exit_up_to_down";
		} else if ("com.zentevio.mobile.library.base.R$anim.enter_right_left".equalsIgnoreCase(initEnterAnim)) {
			enterAnimStr = "com.zentevio.mobile.library.base.R$anim.enter_left_right";
			exitAnimStr = "com.zentevio.mobile.library.base.R$anim.exit_left_to_right";
		} else if ("com.zentevio.mobile.library.base.R$anim.enter_up_to_down".equalsIgnoreCase(initEnterAnim)) {
			enterAnimStr = "com.zentevio.mobileapp.framework.IGcontext.ANIM_NONE";
			exitAnimStr = "com.zentevio.mobile.library.base.R$anim.exit_down_to_up";
		} else if ("com.zentevio.mobileapp.framework.IGcontext.ANIM_NONE".equalsIgnoreCase(initEnterAnim)) {
			enterAnimStr = "com.zentevio.mobileapp.framework.IGcontext.ANIM_NONE";
			exitAnimStr = "com.zentevio.mobileapp.framework.IGcontext.ANIM_NONE";
		} else {
			enterAnimStr = "android.R$anim.fade_in";
			exitAnimStr = "android.R$anim.fade_out";
		}

		gapiProcCloseSetAnim(enterAnimStr, exitAnimStr);
	}

	@Override
	public void gapiRunInForeground(BaseRunnalble baseRunnalble) {
		// Runs the task now once the activity is started, otherwise queues it; the context must be
		// a GActivity.
		if (((GActivity) getActivit()).isActivityStarted()) {
			baseRunnalble.doRun();
		} else {
			runInForegroundList.add(baseRunnalble);
		}
	}

	public void gprocOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed captures are ignored, leaving cameraCtx set until the next open
		// replaces it.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ACTIONCODE_TAKEPHOTO:
				handleCameraPhoto(data);
				break;
			}
		}
	}

	/**
	 * 执行在activity未启动时排队等待的任务
	 */
	public void doInStart() {
		// Runs queued tasks in insertion order and removes each after it runs. If a task throws,
		// it and all later tasks stay queued.
		Iterator<BaseRunnalble> iterator = runInForegroundList.iterator();
		while (iterator.hasNext()) {
			BaseRunnalble r = iterator.next();
			r.doRun();

			iterator.remove();
		}
	}
}
