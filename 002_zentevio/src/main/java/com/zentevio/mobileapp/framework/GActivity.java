/*
 * Base activity that hands nearly every IGproc call to a Gproc helper built at the start of
 * onCreate, and adds login-cookie setup, fragment back-stack handling and close handling on top.
 * onCreate is final; it builds the helper, copies the session cookies from the initial message
 * body into the WebView cookie store and the global HTTP client, runs the framework setup, and
 * then calls doOnCreate, which subclasses override instead. The gproc field is shared by every
 * gapi method, so those methods rely on onCreate having built it. A user-change callback and a
 * page-close broadcast both end the activity through finish.
 */
package com.zentevio.mobileapp.framework;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.image.ThumbnailUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 所有activity的基类。
 */
public class GActivity extends FragmentActivity implements IGproc {

	/**
	 * Set by onStart and cleared by both onPause and onStop. onResume does not set it again, so it
	 * is only true from onStart until the next pause.
	 */
	private boolean isStarted = false;
	/**
	 * Assigned once in onCreate, and stays null if Gproc construction throws.
	 */
	private IGproc gproc = null;
	/**
	 * Set when the application close flag was raised at creation time. The flag is reset at once,
	 * so only this activity observes it.
	 */
	private boolean doResetAppClose;

	boolean isActivityStarted() {
		return isStarted;
	}

	/**
	 * Returns null when the body is null, or when "$$authInfo$$" is missing or is not a JSON
	 * object, because optJSONObject yields null in both cases.
	 */
	protected static final JSONObject getAuthInfo(JSONObject messageBody) {
		return messageBody != null ? messageBody
				.optJSONObject("$$authInfo$$") : null;
	}

	/**
	 * optString returns an empty string for a missing key, so callers get an empty string both for
	 * a null authInfo and for an absent GSESSIONID.
	 */
	protected static final String getGsessionid(JSONObject authInfo) {
		if (authInfo != null) {
			try {
				return authInfo.optString("GSESSIONID");
			} catch (Exception e) {
			}
		}
		return "";
	}

	protected static final String getLoginTicket(JSONObject authInfo) {
		if (authInfo != null) {
			try {
				return authInfo.optString("loginTicket");
			} catch (Exception e) {
			}
		}
		return "";
	}

	/**
	 * Does nothing unless both the session id and the login ticket are non-blank. Each of the two
	 * cookies is written for the bare domain and for the dotted domain, in both the WebView store
	 * and the HTTP client. For example, a domain "example.com" produces entries for "example.com"
	 * and ".example.com", giving eight writes in all.
	 */
	@TargetApi(12)
	public static void initAuthInfo(JSONObject messageBody, Context context) {

		JSONObject authInfo = getAuthInfo(messageBody);
		String seid = getGsessionid(authInfo);
		String lid = getLoginTicket(authInfo);
		if (StringUtils.isNotBlank(seid) && StringUtils.isNotBlank(lid)) {

			// Creates the legacy sync-manager singleton before the CookieManager is used.
			CookieSyncManager.createInstance(context);
			// setAcceptFileSchemeCookies exists only from API 12, which explains this check and
			// the @TargetApi(12) annotation.
			if (Build.VERSION.SDK_INT >= 12) {
				CookieManager.setAcceptFileSchemeCookies(true);
			}
			CookieManager.getInstance().setAcceptCookie(true);
			CookieManager.getInstance().setCookie(BaseApplication.getDomain(),
					"GSESSIONID" + "=" + seid);
			CookieManager.getInstance().setCookie(
					"." + BaseApplication.getDomain(),
					"GSESSIONID" + "=" + seid);
			CookieManager.getInstance().setCookie(BaseApplication.getDomain(),
					"loginTicket" + "=" + lid);
			CookieManager.getInstance().setCookie(
					"." + BaseApplication.getDomain(),
					"loginTicket" + "=" + lid);

			// Puts the same cookies into the shared HTTP client, so native requests carry the
			// session as well as WebViews.
			HcFactory.getGlobalHc().addCookie("GSESSIONID", seid,
					"." + BaseApplication.getDomain());
			HcFactory.getGlobalHc().addCookie("loginTicket", lid,
					"." + BaseApplication.getDomain());
			HcFactory.getGlobalHc().addCookie("GSESSIONID", seid,
					BaseApplication.getDomain());
			HcFactory.getGlobalHc().addCookie("loginTicket", lid,
					BaseApplication.getDomain());

			// The user info is optional. When it is present it is parsed with Gson and replaces
			// the user stored on the application; when it is absent, the stored user is left
			// untouched.
			JSONObject userInfoJson = authInfo
					.optJSONObject("userInfo");
			if (userInfoJson != null) {
				LoginUserInfo loginUserInfo = MobileJsonUtil.getGson()
						.fromJson(userInfoJson.toString(), LoginUserInfo.class);
				BaseApplication.getApp().setLoginUserInfo(loginUserInfo);
			}

		}
	}

	@TargetApi(12)
	@Override
	protected final void onCreate(Bundle savedInstanceState) {

		// Must run first, because gapiGetInitMessageBody, a few lines below, delegates to gproc.
		try {
			gproc = new Gproc(this);
		} catch (Exception e1) {
			Log.e(getLogTag(), "GprocInitFailed !!!", e1);
		}

		// Takes the one-shot close flag from the application and remembers it on this activity.
		if (BaseApplication.getClose()) {
			doResetAppClose = true;
			BaseApplication.resetClose();
		}

		long start = System.currentTimeMillis();

		initAuthInfo(gapiGetInitMessageBody(), this);

		// The root manager is added first, so it sits at index 0 and gapiPopFragBackStack tries it
		// last.
		fragmentManagers.add(this.getSupportFragmentManager());

		// If the platform onCreate throws, the activity is finished and none of the framework
		// setup below runs.
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
			finish();
			return;
		}
		Log.i(getLogTag(), getClass().getName() + "OnCreate");

		// By default only a fresh launch continues. An activity recreated from a saved Bundle is
		// finished instead of being restored.
		if (!isDoOnCreate(savedInstanceState)) {
			Log.e(getLogTag(), "onRestoreInstanceState!!!!!!");
			finish();
		} else {
			try {
				ThumbnailUtil.init(this, this);
			} catch (Exception e) {
				Log.e(getLogTag(), "", e);
			}

			NetworkMsgSender.init();

			// Registered here and removed in onDestroy. A user change reaches detealUserChange,
			// which finishes the activity by default.
			UserChangeCbRoster.getInstance().addCb(userChangeCb);

			Log.i(getLogTag(), getLogTag() + "doOnCreate");

			// Finishes the activity on the page-close action. The receiver is kept in commonRec so
			// that onDestroy can unregister it.
			commonRec =  new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if("com.zentevio.mobile.pageclose".equals(intent.getAction())){
						finish();
					}
				}
			};
			gapiRegisterReceiverInner(commonRec, new IntentFilter("com.zentevio.mobile.pageclose") );

			// The subclass hook runs after all framework setup has completed.
			doOnCreate(savedInstanceState);

			// The measured time runs from before the cookie setup to the end of doOnCreate.
			long end = System.currentTimeMillis();
			Log.i(getLogTag(), "activity draw time:" + (end - start));
		}
	}

	/**
	 * Override to allow restoration; the default returns true only when there is no saved state.
	 */
	protected boolean isDoOnCreate(Bundle savedInstanceState) {
		return savedInstanceState == null;
	}

	/**
	 * 重载这个方法,相当于onCreate()
	 *
	 * @param savedInstanceState
	 */
	protected void doOnCreate(Bundle savedInstanceState) {
	}

	/**
	 * 重载这个方法，接收并处理自己产生的消息 onCreate中不用调用gapiRegisterReceiverInner，此处不用调用super()
	 *
	 * @param intent
	 */
	protected void onSelfMsg(Intent intent) {
	}

	protected boolean isNeedRestoreIntent() {
		return true;
	}

	/**
	 * Marks the activity as started, then runs the helper's start work through a cast to Gproc.
	 */
	@Override
	protected void onStart() {

		super.onStart();
		isStarted = true;

		((Gproc) gproc).doInStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(getLogTag(), getClass().getName() + "onPause");
		isStarted = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(getLogTag(), getClass().getName() + "onStop");
		isStarted = false;
	}

	/**
	 * Lets the helper react after the platform finish. The null check covers a failed Gproc
	 * construction.
	 */
	@Override
	public void finish() {
		super.finish();
		if (gproc != null) {
			((Gproc) gproc).gcontextFinish();
		}
	}

	private ConcurrentInitHelper concurrentInitHelper = new ConcurrentInitHelper();
	/**
	 * Acts as a stack of fragment managers. The root manager is added in onCreate, children are
	 * added through gapiAddChildFragmentManager, and back handling searches it from the end.
	 */
	protected List<FragmentManager> fragmentManagers = new ArrayList<FragmentManager>();
	private BroadcastReceiver commonRec = null;

	/**
	 * Drops the root manager and the page-close receiver before the platform destroy, and the
	 * user-change callback after it.
	 */
	@Override
	protected void onDestroy() {

		fragmentManagers.remove(this.getSupportFragmentManager());

		if (commonRec != null) {
			unregisterReceiver(commonRec);
		}

		super.onDestroy();

		UserChangeCbRoster.getInstance().removeCb(userChangeCb);
	}

	/**
	 * Walks from the newest manager to the oldest and pops at most one entry per call. For
	 * example, with [root, child], where child has no back stack and root has one entry, child
	 * returns false, root pops, and the method returns true.
	 */
	protected final boolean gapiPopFragBackStack() {
		boolean isPopOnce = false;
		for (int i = fragmentManagers.size() - 1; i >= 0; i--) {
			FragmentManager fm = fragmentManagers.get(i);
			if (fm.popBackStackImmediate()) {
				isPopOnce = true;
				break;
			}
		}
		return isPopOnce;
	}

	/**
	 * When no fragment back stack had anything to pop, the page is closed through the helper
	 * rather than through the default back behaviour.
	 */
	@Override
	public void onBackPressed() {
		if (!gapiPopFragBackStack()) {
			gapiProcClose();
		}
	}

	/**
	 * The platform call dispatches the result to fragments first; the helper sees it afterwards.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		gprocOnActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Kept in a field so that the same instance can be removed from the roster in onDestroy.
	 */
	private UserChangeCbRoster.UserChangeCb userChangeCb = new UserChangeCbRoster.UserChangeCb() {

		@Override
		public void execute() {
			detealUserChange();
		}
	};

	/**
	 * Default reaction to a user change. Subclasses may override it to stay open.
	 */
	protected void detealUserChange() {
		Log.i(getLogTag(), getClass().getSimpleName() + "rec detealUserChange");
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.w(getLogTag(), getLogTag() + "onSaveInstanceState!!!");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Produces, for example, "zentevio:MainActivity" for a subclass named MainActivity.
	 */
	protected String getLogTag() {
		return "zentevio" + ":" + getClass().getSimpleName();
	}

	// ////////////////////////////////////////////
	// gApi
	// ////////////////////////////////////////////
	public ConcurrentInitHelper gapiGetConcurrentInitHelper() {
		return concurrentInitHelper;
	}

	/**
	 * This method and the gapi methods that follow forward unchanged to the Gproc helper.
	 */
	@Override
	public int gapiGetTitlebarHeight() {
		return gproc.gapiGetTitlebarHeight();
	}

	@Override
	public String gapiGetInitEventId() {
		return gproc.gapiGetInitEventId();
	}

	@Override
	public JSONObject gapiGetInitMessageBody() {
		return gproc.gapiGetInitMessageBody();
	}

	@Override
	public boolean gapiLockAndChkBtn(Object aKey) {
		return gproc.gapiLockAndChkBtn(aKey);
	}

	@Override
	public void gapiExeIntentFunc(Intent intent, String aCbName,
			Intent intentRet) {
		gproc.gapiExeIntentFunc(intent, aCbName, intentRet);
	}

	@Override
	public void gapiOpenCamera(Integer reqWidth, Integer reqHeight,
			AsyncTaskPostExe<Bitmap> onCallback,
			AsyncTaskPostExe<String> onDetectFace) {
		gproc.gapiOpenCamera(reqWidth, reqHeight, onCallback, onDetectFace);
	}

	@Override
	public void gapiOpenCamera(Integer reqWidth, Integer reqHeight,
			Integer quality, AsyncTaskPostExe<Bitmap> onCallback,
			AsyncTaskPostExe<String> onDetectFace) {
		gproc.gapiOpenCamera(reqWidth, reqHeight, quality, onCallback,
				onDetectFace);
	}

	@Override
	public void gapiSendMsgToProc(IGcontext.ProcParam aProcParam) {
		gproc.gapiSendMsgToProc(aProcParam);
	}

	@Override
	public void gapiSendMsgToProcPop(IGcontext.ProcParam aProcParam) {
		gproc.gapiSendMsgToProcPop(aProcParam);
	}

	@Override
	public void gapiSendMsgToProcFade(IGcontext.ProcParam aProcParam) {
		gproc.gapiSendMsgToProcFade(aProcParam);
	}

	@Override
	public void gapiSendMsgToProcFall(IGcontext.ProcParam aProcParam) {
		gproc.gapiSendMsgToProcFall(aProcParam);
	}

	@Override
	public void gapiSendMsgToProcNotAnim(IGcontext.ProcParam aProcParam) {
		gproc.gapiSendMsgToProcNotAnim(aProcParam);
	}

	@Override
	public void gapiSendMsgToApp(IGcontext.AppParam param) {
		gproc.gapiSendMsgToApp(param);
	}

	@Override
	public void gapiSendBroadcastInner(Intent intent) {
		gproc.gapiSendBroadcastInner(intent);
	}

	@Override
	public void gapiRegisterReceiverInner(BroadcastReceiver aReceiver,
			IntentFilter aFilter) {
		gproc.gapiRegisterReceiverInner(aReceiver, aFilter);
	}

	@Override
	public void gapiSendMsgQuitely(String aGcontextClsName, Intent intent) {
		gproc.gapiSendMsgQuitely(aGcontextClsName, intent);
	}

	@Override
	public void gapiProcCloseSetAnim(String enterAnimStr, String exitAnimStr) {
		gproc.gapiProcCloseSetAnim(enterAnimStr, exitAnimStr);
	}

	@Override
	public void gapiProcClose() {
		gproc.gapiProcClose();
	}

	/**
	 * Duplicates are ignored, so each manager appears only once; the order in which managers are
	 * added sets the pop priority.
	 */
	public void gapiAddChildFragmentManager(FragmentManager fragmentManager) {
		if (!fragmentManagers.contains(fragmentManager)) {
			fragmentManagers.add(fragmentManager);
		}
	}

	public void gapiDelChildFragmentManager(FragmentManager fragmentManager) {
		fragmentManagers.remove(fragmentManager);
	}

	@Override
	public void gapiExeJsonFunc(JSONObject attachJson, String cbName,
			JSONObject json) {
		gproc.gapiExeJsonFunc(attachJson, cbName, json);
	}

	/**
	 * Reports whether the application close flag was consumed when this activity was created.
	 */
	public boolean gapiIsDoResetAppClose() {
		return doResetAppClose;
	}

	@Override
	public void gapiRemoveLockBtn(Object aKey) {
		gproc.gapiRemoveLockBtn(aKey);
	}

	@Override
	public void gapiRunInForeground(final BaseRunnalble aRunnalble) {
		gproc.gapiRunInForeground(aRunnalble);
	}

	@Override
	public void gapiShowNonblockLoading(View alertView) {
		gproc.gapiShowNonblockLoading(alertView);
	}

	@Override
	public void gapiHideNonblockLoading() {
		gproc.gapiHideNonblockLoading();
	}

	@Override
	public void gapiFireGlobalEvt(String aEventId, JSONObject aMessageBody) {
		gproc.gapiFireGlobalEvt(aEventId, aMessageBody);
	}

	@Override
	public void gapiSetThumbnail(String aUrl, ImageView aImageView) {
		gproc.gapiSetThumbnail(aUrl, aImageView);
	}

	@Override
	public ImageButton gapiFindImageButton(int id, View convertView) {
		return gproc.gapiFindImageButton(id, convertView);
	}

	@Override
	public TextView gapiFindTextView(int id, View convertView) {
		return gproc.gapiFindTextView(id, convertView);
	}

	@Override
	public ViewGroup gapiFindViewGroup(int id, View convertView) {
		return gproc.gapiFindViewGroup(id, convertView);
	}

	@Override
	public EditText gapiFindEditText(int id, View convertView) {
		return gproc.gapiFindEditText(id, convertView);
	}

	@Override
	public ImageView gapiFindImageView(int id, View convertView) {
		return gproc.gapiFindImageView(id, convertView);
	}

	@Override
	public Button gapiFindButton(int id, View convertView) {
		return gproc.gapiFindButton(id, convertView);
	}

	@Override
	public void gapiShowLoadingAlert(String lockKey) {
		gproc.gapiShowLoadingAlert(lockKey);
	}

	@Override
	public void gapiShowLoadingAlert(String lockKey,
			DialogInterface.OnCancelListener cancelListener) {
		gproc.gapiShowLoadingAlert(lockKey, cancelListener);
	}

	@Override
	public void gapiHideLoadingAlert(String lockKey) {
		gproc.gapiHideLoadingAlert(lockKey);
	}

	@Override
	public boolean gapiIsJsonFunc(JSONObject attachJson, String cbName) {
		return gproc.gapiIsJsonFunc(attachJson, cbName);
	}

	@Override
	public void gapiSetFuncToJson(JSONObject attachJson, String cbName,
			IGcontext.JsonFunc jsonFunc) {
		gproc.gapiSetFuncToJson(attachJson, cbName, jsonFunc);
	}

	@Override
	public void gapiSetFuncToIntent(Intent intent, String cbName,
			IGcontext.IntentFunc intentFunc) {
		gproc.gapiSetFuncToIntent(intent, cbName, intentFunc);
	}

	/**
	 * An application close finishes this activity.
	 */
	@Override
	public void gcontextAbstractOnAppClose() {
		finish();
	}

	/**
	 * Final so that subclasses handle their own messages by overriding onSelfMsg.
	 */
	@Override
	public final void gcontextAbstractOnSelfMsg(Intent intent) {
		onSelfMsg(intent);
	}

	@Override
	public void hideInputMethod(View edit) {
		gproc.hideInputMethod(edit);
	}

	@Override
	public void showInputMethod(View edit) {
		gproc.showInputMethod(edit);
	}

	/**
	 * Reaches the helper through a cast to Gproc, as onStart does.
	 */
	public void gprocOnActivityResult(int requestCode, int resultCode,
			Intent data) {
		((Gproc) gproc).gprocOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void gapiAddGlobalEvtListener(String eventId, IGcontext.GlobalEvtListener listener) {
		gproc.gapiAddGlobalEvtListener(eventId, listener);
	}

	@Override
	public void gapiDelGlobalEvtListener(String eventId,
			IGcontext.GlobalEvtListener listener) {
		gproc.gapiDelGlobalEvtListener(eventId, listener);
	}

	@Override
	public void gapiExeIntentFunc(Bundle bundle, String cbName, Intent intentRet) {
		gproc.gapiExeIntentFunc(bundle, cbName, intentRet);
	}

	@Override
	public void gapiSetFuncToBundle(Bundle bundle, String name,
			IGcontext.IntentFunc intentFunc) {
		gproc.gapiSetFuncToBundle(bundle, name, intentFunc);
	}

}
