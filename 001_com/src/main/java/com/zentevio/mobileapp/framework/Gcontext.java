/*
 * Acts as a per-Context hub for messaging between app processes. On construction it registers
 * permission-guarded broadcast receivers and joins the app-close and user-change rosters. Callers
 * store callbacks under generated ids, and a later broadcast carrying an id runs the stored
 * callback in the Gcontext that created it. Global events fan out to listeners that are registered
 * per event id, and other processes' activities are launched with animations and optional auth
 * info. gcontextFinish must be called when the context is done, to unregister everything and drop
 * stored callbacks.
 */
package com.zentevio.mobileapp.framework;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.util.HttpClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.http.cookie.Cookie;
import org.apkplug.Bundle.StartActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Gcontext implements IGcontext {

	/**
	 * Java runs field initializers after super() and before the rest of this body, so appCloseCb,
	 * userChangeCb and the receivers already exist here.
	 */
	public Gcontext(Context context) {
		super();
		this.context = context;
		AppCloseCbRoster.getInstance().addCb(appCloseCb);
		UserChangeCbRoster.getInstance().addCb(userChangeCb);

		IntentFilter filter = new IntentFilter();
		filter.addAction(genCallbackActionId());
		// callBackReceiver is registered twice, once on this context's own callback action and
		// once on the shared exeFuncRef action, so a callback runs whichever of the two actions
		// the sender uses.
		context.registerReceiver(callBackReceiver, filter,
				"com.zentevio.mobile.permission.gleasyapp", null);

		IntentFilter cbfilter2 = new IntentFilter();
		cbfilter2.addAction("com.zentevio.mobile.exeFuncRef");
		context.registerReceiver(callBackReceiver, cbfilter2,
				"com.zentevio.mobile.permission.gleasyapp", null);

		IntentFilter globalEvtFilter = new IntentFilter();
		globalEvtFilter
				.addAction("com.zentevio.mobile.globalEvtNotify");
		context.registerReceiver(globalEvtListener, globalEvtFilter,
				"com.zentevio.mobile.permission.gleasyapp", null);
		
		IntentFilter selfIntentMsgFilter = new IntentFilter();
		// The action comes from the context's class name, and gapiSendMsgQuitely builds the same
		// string from a class name, so such messages reach every live Gcontext whose context has
		// that class.
		selfIntentMsgFilter.addAction(genSelfMsgActionId(this.context.getClass().getName()));
		gapiRegisterReceiverInner(selfMsgListener, selfIntentMsgFilter);
	}

	/**
	 * A static counter shared by all instances and only read through the synchronized
	 * genNextFuncNum, so concurrent callers get distinct numbers; past Integer.MAX_VALUE it wraps
	 * to negative values.
	 */
	private static int i = 0;

	private static synchronized String genNextFuncNum() {
		return String.valueOf(i++);
	}

	private String genFuncId() {
		// An id is the counter value, "@", and this context's callback action; the third id made
		// for any context starts with "2@".
		String string = genNextFuncNum() + "@" + genCallbackActionId();
		Log.i(getLogTag(), "funcNum:" + string);
		return string;
	}

	private String genCallbackActionId() {
		return FrameworkConstants.genCallbackActionId(context.getClass()
				.getName());
	}
	private String genSelfMsgActionId(String clsName) {
		return clsName + ".SelfMsgActionId";
	}

	protected Context context;

	protected String getLogTag() {
		return "zentevio:" + getClass().getSimpleName();
	}

	/**
	 * Looks up the id in jsonFuncMap and ignores unknown ids. Entries are not removed after they
	 * run, so the same callback can run again until gcontextFinish clears the map.
	 */
	private BroadcastReceiver callBackReceiver = new BaseExCatchedReceiver() {

		@SuppressWarnings("unchecked")
		public void doOnReceive(Context context, Intent intent) {

			String funcId = intent.getStringExtra("$$$funcId$$$");
			String param = intent.getStringExtra("$$$param$$$");
			Log.i(getClass().getSimpleName(), "in acti send js funcId："
					+ funcId + " param:" + param);
			IFunc cb = (IFunc) jsonFuncMap.get(funcId);
			if (cb != null && cb instanceof JsonFunc) {
				JSONObject o = null;
				// A missing, empty, literal "null" or unparseable param reaches the JsonFunc as a
				// null JSONObject; an IntentFunc instead receives the whole intent.
				if (!StringUtils.isEmpty(param)
						&& !StringUtils.equals("null", param)) {
					try {
						o = new JSONObject(param);
					} catch (JSONException e) {
						Log.e(Gcontext.this.getLogTag(), "", e);
					}
				}
				final JSONObject o2 = o;
				((JsonFunc) cb).exe(o2);
			} else if (cb != null && cb instanceof IntentFunc) {
				((IntentFunc) cb).exe(intent);
			}
		}
	};

	private BroadcastReceiver globalEvtListener = new BaseExCatchedReceiver() {

		public void doOnReceive(Context context, Intent intent) {

			String eventId = intent
					.getStringExtra("ipc.eventId");
			String messageBody = intent
					.getStringExtra("ipc.messageBody");
			List<GlobalEvtListener> l = globalEvtListenerMap.get(eventId);
			if (l != null) {
				// Iterates over a copy, so a listener may add or remove listeners during dispatch
				// without a ConcurrentModificationException on the live list.
				Iterator<GlobalEvtListener> it = new ArrayList<GlobalEvtListener>(l).iterator();
				while (it.hasNext()) {
					GlobalEvtListener listener = it.next();
					if (l != null) {
						JSONObject m = null;
						// The body is parsed inside the loop, so each listener gets its own
						// JSONObject; the literal "null" written by gapiFireGlobalEvt becomes a
						// null message.
						if (!StringUtils.isEmpty(messageBody)
								&& !StringUtils.equals("null", messageBody)) {
							try {
								m = new JSONObject(messageBody);
							} catch (JSONException e) {
								Log.e(Gcontext.this.getLogTag(), "", e);
							}
						}
						final JSONObject m2 = m;
						listener.exe(eventId, m2);
					}
				}
			}
		}
	};

	private AppCloseCbRoster.AppCloseCb appCloseCb = new AppCloseCbRoster.AppCloseCb() {

		public void execute() {
			// Forwards the close to the wrapped context, not to this object's own empty
			// gcontextAbstractOnAppClose.
			if (context instanceof IGcontext) {
				((IGcontext) context).gcontextAbstractOnAppClose();
			}
		}
	};

	private UserChangeCbRoster.UserChangeCb userChangeCb = new UserChangeCbRoster.UserChangeCb() {

		public void execute() {

		}
	};


	
	private BroadcastReceiver selfMsgListener = new BaseExCatchedReceiver() {
		
		@Override
		public void doOnReceive(Context context, Intent intent) {
			// Only contexts implementing IGcontext receive self messages; for any other context
			// they are dropped.
			if(context instanceof IGcontext) {
				((IGcontext) context).gcontextAbstractOnSelfMsg(intent);
			}
		}
	};
	
	/**
	 * These are empty here; the receivers above call the overrides on the context, not these
	 * methods.
	 */
	public void gcontextAbstractOnAppClose() {
	}
	public void gcontextAbstractOnSelfMsg(Intent intent) {
	}

	// Clears LayoutInflater's cached view constructors
	protected final void clearCache() {
		try {
			// The map is a static field read with get(null), so clearing it affects the whole
			// process; any failure, such as the field being absent, is logged and ignored.
			Field tmpmapField = LayoutInflater.class
					.getDeclaredField("sConstructorMap");
			if (tmpmapField != null) {
				tmpmapField.setAccessible(true);
				@SuppressWarnings("unchecked")
				Map tmpMap = (Map) tmpmapField.get(null);
				tmpMap.clear();
				tmpmapField.setAccessible(false);
			}
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
	}

	protected final void sendBroadcast(Intent intent) {
		// Every broadcast from this class requires receivers to hold the gleasyapp permission.
		context.sendBroadcast(intent, "com.zentevio.mobile.permission.gleasyapp");
	}

	/**
	 * jsonFuncMap holds both JsonFunc and IntentFunc values keyed by funcId. The lists inside
	 * globalEvtListenerMap are plain ArrayLists.
	 */
	private Map<String, IFunc> jsonFuncMap = new ConcurrentHashMap<String, IFunc>();
	private Map<String, List<GlobalEvtListener>> globalEvtListenerMap = new ConcurrentHashMap<String, List<GlobalEvtListener>>();

	/**
	 * The prefix keeps callback keys apart from other keys in the same JSON, intent or bundle, for
	 * example a name "onDone" is stored under "$$func$$onDone".
	 */
	private static String funcRefPre = "$$func$$";

	private String genJsonFuncName(String funcName) {
		return funcRefPre + funcName;
	}

	/**
	 * Starts a plugin activity through the StartActivity OSGi service. NEW_TASK is added because
	 * the start does not come from an activity. If the service reference is absent, nothing is
	 * started, and the reference is released after use.
	 */
	private void apkStartActivity(Intent intent) {
		Intent restartAmIntent = new Intent();
		restartAmIntent.setAction("com.zentevio.mobile.gapprestart");

		sendBroadcast(restartAmIntent);
		clearCache();
		BundleContext mcontext = BaseApplication.getApp().getBundleContext();
		ServiceReference reference = mcontext
				.getServiceReference(StartActivity.class.getName());
		if (reference != null) {
			StartActivity service = (StartActivity) mcontext
					.getService(reference);
			if (service != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.StartActivity(mcontext, intent);
			}
			mcontext.ungetService(reference);
		}
	}

	private void gapiSetAuth2MessageBody(JSONObject messageBody) {
		HttpClient globalHc = HcFactory
				.getGlobalHc();
		// Cookies are matched on the domain with a leading dot, so a domain "example.com" is
		// searched as ".example.com".
		Cookie sessionCookie = globalHc.findCookie(
				globalHc.getCookies(),
				"GSESSIONID",
				"." + BaseApplication.getDomain());
		Cookie loginTicketCookie = globalHc.findCookie(
				globalHc.getCookies(),
				"loginTicket",
				"." + BaseApplication.getDomain());
		JSONObject authInfo = new JSONObject();
		// A missing cookie or missing user info throws here and is logged. Because messageBody.put
		// comes last, the body is then left without $$authInfo$$.
		try {
			authInfo.put("GSESSIONID",
					sessionCookie.getValue());
			authInfo.put("loginTicket",
					loginTicketCookie.getValue());
			authInfo.put("userInfo", BaseApplication.getApp().getLoginUserInfo()
					.toJSONObject());
			messageBody.put("$$authInfo$$", authInfo);
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
	}

	private void startActivity(final ProcParam param, final Intent intent) {
		if (BaseBundleActivator.bundleContext != null) {
			clearCache();
		}
		// A request code only yields a for-result start when the context is an Activity; a
		// fragmentStarter takes priority so the result returns to the fragment.
		if (param.requestCode != null && context instanceof Activity) {
			if (param.fragmentStarter != null) {
				param.fragmentStarter
						.startActivityForResult(intent, param.requestCode);
			} else {
				((Activity) context).startActivityForResult(intent,
						param.requestCode);
			}
		} else {
			boolean isPlug = GprocRoster.getInstance().getCtx(param.pname).apkPlug;
			if (isPlug && BaseApplication.getApp().getBundleContext() != null) {
				apkStartActivity(intent);
			} else {
				context.startActivity(intent);
			}
		}
		try {
			// Animations are given as field-name strings resolved by ReflectUtil; if resolving
			// fails, the transition is skipped and the error is logged.
			Integer enterAnim = ReflectUtil.getIntFromField(param.enterAnim);
			Integer exitAnim = ReflectUtil.getIntFromField(param.exitAnim);
			if (context instanceof Activity)
				((Activity) context).overridePendingTransition(enterAnim, exitAnim);
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
	}

	public void gapiSendMsgToProc(final ProcParam param) {
		// The slide-from-right defaults fill only empty animation fields, so values preset by the
		// variants below are kept.
		if (StringUtils.isEmpty(param.enterAnim)) {
			param.enterAnim = "com.zentevio.mobile.library.base.R$anim.enter_right_left";
		}
		if (StringUtils.isEmpty(param.exitAnim)) {
			param.exitAnim = "com.zentevio.mobile.library.base.R$anim.exit_right_left";
		}

		GprocRoster.GprocCtx ctx = GprocRoster.getInstance().getCtx(param.pname);
		// Auth info is attached only when the target process's roster entry asks for it, creating
		// a body if the caller gave none.
		if (ctx.sendAuth) {
			if (param.messageBody == null) {
				param.messageBody = new JSONObject();
			}
			gapiSetAuth2MessageBody(param.messageBody);
		}

		final Intent intent = FrameworkIntentUtil.genActivityIpcIntent(param.data, context,
				param.pname, param.eventId, param.messageBody, true, true,
				param.enterAnim);

		ActivityInfo thisActivityInfo = null;
		try {
			if (context instanceof Activity)
			thisActivityInfo = context
					.getPackageManager()
					.getActivityInfo(((Activity) context).getComponentName(),
							PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The activity starts at once only inside the main package's own main process and when not
		// running as a plugin. Otherwise the start is passed to PopUpManager as a post-execute
		// callback and happens only when that task completes.
		if ("com.zentevio.mobile".equals(context.getPackageName())
				&& thisActivityInfo != null
				&& StringUtils.equalsIgnoreCase(thisActivityInfo.processName,
						context.getApplicationInfo().processName)
				&& !BaseApplication.getApp().isRunAsPlug()) {
			PopUpManager.getInstance().addPopUpStack(param.pname);
			startActivity(param, intent);
		} else {
			PopUpManager.getInstance().addPopUpStack(param.pname,
					new AsyncTaskPostExe<Void>() {
						protected void onPostExecute(Void t) {
							Gcontext.this.startActivity(param, intent);
						}
					});
		}
	}

	public void gapiSendMsgToProcPop(final ProcParam param) {
		// Each variant overwrites both animations unconditionally, then delegates; ANIM_NONE is
		// given by field name like the others.
		param.enterAnim = "com.zentevio.mobile.library.base.R$anim.enter_down_to_up";
		param.exitAnim = "android.R$anim.fade_out";
		gapiSendMsgToProc(param);
	}

	public void gapiSendMsgToProcFade(final ProcParam param) {
		param.enterAnim = "android.R$anim.fade_in";
		param.exitAnim = "android.R$anim.fade_out";
		gapiSendMsgToProc(param);
	}

	public void gapiSendMsgToProcFall(final ProcParam param) {
		param.enterAnim = "com.zentevio.mobile.library.base.R$anim.enter_up_to_down";
		param.exitAnim = "com.zentevio.mobileapp.framework.IGcontext.ANIM_NONE";
		gapiSendMsgToProc(param);
	}

	public void gapiSendMsgToProcNotAnim(final ProcParam param) {
		param.enterAnim = "com.zentevio.mobileapp.framework.IGcontext.ANIM_NONE";
		param.exitAnim = "com.zentevio.mobileapp.framework.IGcontext.ANIM_NONE";
		gapiSendMsgToProc(param);
	}

	/**
	 * Pairs with gapiExeJsonFunc: the JSON carries only the id, and the callback stays in this
	 * instance's map.
	 */
	public void gapiSetFuncToJson(JSONObject j, String name, JsonFunc jsonFunc) {
		String funcId = genFuncId();
		jsonFuncMap.put(funcId, jsonFunc);
		try {
			j.putOpt(genJsonFuncName(name), funcId);
		} catch (JSONException e) {
			Log.e(getLogTag(), "", e);
		}
	}

	public void gapiExeJsonFunc(JSONObject j, String cbName, JSONObject p) {
		try {
			// optString yields "" for a missing key, and then nothing is sent.
			String funcId = j.optString(genJsonFuncName(cbName));
			String listenActionId = IpcUtil.getListenActionFromFuncId(funcId);
			if (StringUtils.isBlank(listenActionId)) {
				// The fallback action is heard by every Gcontext's callBackReceiver, but only the
				// instance holding the id in its map acts on it.
				listenActionId = "com.zentevio.mobile.exeFuncRef";
			}
			if (!StringUtils.isEmpty(funcId)) {
				Intent intent = new Intent();
				intent.setAction(listenActionId);
				intent.putExtra("$$$funcId$$$", funcId);
				if (p != null)
					intent.putExtra("$$$param$$$", p.toString());
				sendBroadcast(intent);
			}
		} catch (Exception e) {
			Log.e("", "", e);
		}
	}

	/**
	 * Same pairing as the JSON variant, with the id stored as an intent extra; gapiExeIntentFunc
	 * reads it back.
	 */
	public void gapiSetFuncToIntent(Intent intent, String name,
			IntentFunc intentFunc) {
		String funcId = genFuncId();
		jsonFuncMap.put(funcId, intentFunc);
		intent.putExtra(genJsonFuncName(name), funcId);
	}

	public void gapiSetFuncToBundle(Bundle bundle, String name,
			IntentFunc intentFunc) {
		String funcId = genFuncId();
		jsonFuncMap.put(funcId, intentFunc);
		bundle.putString(genJsonFuncName(name), funcId);
	}

	/**
	 * Unlike gapiExeJsonFunc there is no fallback action: if none can be derived, nothing is sent.
	 * intentRet is modified, and its other extras reach the IntentFunc.
	 */
	public void gapiExeIntentFunc(Intent intent, String cbName, Intent intentRet) {
		String funcId = intent.getStringExtra(genJsonFuncName(cbName));
		String listenActionId = IpcUtil.getListenActionFromFuncId(funcId);
		if (!StringUtils.isEmpty(funcId)
				&& StringUtils.isNotEmpty(listenActionId)) {
			intentRet.setAction(listenActionId);
			intentRet.putExtra("$$$funcId$$$", funcId);
			sendBroadcast(intentRet);
		}
	}

	public void gapiExeIntentFunc(Bundle bundle, String cbName, Intent intentRet) {
		String funcId = bundle.getString(genJsonFuncName(cbName));
		String listenActionId = IpcUtil.getListenActionFromFuncId(funcId);
		if (!StringUtils.isEmpty(funcId)
				&& StringUtils.isNotEmpty(listenActionId)) {
			intentRet.setAction(listenActionId);
			intentRet.putExtra("$$$funcId$$$", funcId);
			sendBroadcast(intentRet);
		}
	}

	/**
	 * True only when the prefixed key holds a non-empty string; whether the id is registered
	 * anywhere is not checked.
	 */
	public boolean gapiIsJsonFunc(JSONObject j, String cbName) {
		boolean ret = false;
		try {
			String funcId = j.optString(genJsonFuncName(cbName));
			if (StringUtils.isNotEmpty(funcId)) {
				ret = true;
			}
		} catch (Exception e) {
			Log.e("", "", e);
		}
		return ret;
	}

	public void gapiAddGlobalEvtListener(String eventId,
			GlobalEvtListener globalEvtListener) {
		if (globalEvtListenerMap.get(eventId) == null) {
			globalEvtListenerMap.put(eventId,
					new ArrayList<GlobalEvtListener>());
		}
		List<GlobalEvtListener> l = globalEvtListenerMap.get(eventId);
		// contains uses equals, so adding the same listener twice for one event keeps a single
		// entry.
		if (!l.contains(globalEvtListener)) {
			l.add(globalEvtListener);
		}
	}

	public void gapiDelGlobalEvtListener(String eventId,
			GlobalEvtListener globalEvtListener) {
		// Removing from an unknown event leaves an empty list for that event.
		if (globalEvtListenerMap.get(eventId) == null) {
			globalEvtListenerMap.put(eventId,
					new ArrayList<GlobalEvtListener>());;
		}
		List<GlobalEvtListener> l = globalEvtListenerMap.get(eventId);
		l.remove(globalEvtListener);
	}

	public void gapiSetThumbnail(String url, ImageView imageView) {
		// A null or empty url leaves the ImageView unchanged.
		if (StringUtils.isNotEmpty(url))
			ThumbnailUtil.getInstance().loadImageByUrl(url, imageView);
	}

	public void gapiFireGlobalEvt(String eventId, JSONObject messageBody) {
		Intent intent = new Intent();
		intent.putExtra("ipc.eventId",
				eventId);
		if (messageBody != null) {
			intent.putExtra("ipc.messageBody",
					messageBody.toString());
		} else {
			// A null body is sent as the literal "null", which globalEvtListener turns back into a
			// null message.
			intent.putExtra("ipc.messageBody",
					"null");
		}
		intent.setAction("com.zentevio.mobile.globalEvtNotify");
		sendBroadcast(intent);
	}

	public void gapiSendMsgToApp(final AppParam param) {
		final Intent intent = new Intent();
		// The explicit component fixes the target service, and the action is derived from its
		// class name.
		intent.setComponent(param.name);
		intent.putExtra(FrameworkIntentUtil.PARAM_NAME_IPC_EVENTID,
				param.eventId);
		intent.setAction(FrameworkConstants.genAppServiceActionId(param.name
				.getClassName()));
		intent.putExtra(FrameworkIntentUtil.PARAM_NAME_IPC_EVENTID,
				param.eventId);
		if (param.messageBody != null) {
			intent.putExtra(FrameworkIntentUtil.PARAM_NAME_IPC_MESSAGEBODY,
					param.messageBody.toString());
		} else {
			// Here a null body becomes "" rather than the "null" used for global events.
			intent.putExtra(FrameworkIntentUtil.PARAM_NAME_IPC_MESSAGEBODY, "");
		}
		// startService runs on the main thread; a failure to start is logged and not passed to the
		// caller.
		BaseApplication.getApp().runInMain(new BaseApplication.IRunInMain() {
			protected void exe() {
				try {
					Gcontext.this.context.startService(intent);
				} catch (Exception e) {

					Log.e(Gcontext.this.getLogTag(), "", e);
				}
			}
		});
	}

	public void gapiSendBroadcastInner(Intent intent) {
		sendBroadcast(intent);
	}

	public void gapiRegisterReceiverInner(BroadcastReceiver receiver,
			IntentFilter filter) {
		context.registerReceiver(receiver, filter,
				"com.zentevio.mobile.permission.gleasyapp", null);
	}

	public void gapiSendMsgQuitely(String gContextClsName,
			Intent intent) {
		// A null intent is replaced with an empty one, so only the action is delivered.
		if(intent==null) {
			intent = new Intent();
		}
		intent.setAction(genSelfMsgActionId(gContextClsName));
		gapiSendBroadcastInner(intent);		
	}
	
	/**
	 * Call once: unregistering a receiver that is already unregistered makes Android throw
	 * IllegalArgumentException. Once the maps are cleared, later callback broadcasts find no entry
	 * and are ignored.
	 */
	public void gcontextFinish() {
		AppCloseCbRoster.getInstance().removeCb(appCloseCb);
		UserChangeCbRoster.getInstance().removeCb(userChangeCb);

		if (callBackReceiver != null) {
			context.unregisterReceiver(callBackReceiver);
		}
		if (globalEvtListener != null) {
			context.unregisterReceiver(globalEvtListener);
		}
		if (selfMsgListener != null) {
			context.unregisterReceiver(selfMsgListener);			
		}
		globalEvtListenerMap.clear();
		jsonFuncMap.clear();

		System.gc();
	}

}
