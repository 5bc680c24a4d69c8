/*
 * Connects one Android Context to a broadcast-based messaging layer and launches other process
 * screens for it. The constructor adds roster callbacks and registers receivers under the app
 * permission for three kinds of traffic: callback results, global events and messages addressed to
 * this context class. Callbacks are kept in jsonFuncMap under generated ids, and each id is
 * written into a JSON object, Intent or Bundle. When a holder of that id calls gapiExeJsonFunc or
 * gapiExeIntentFunc, a broadcast returns, callBackReceiver looks the id up and runs the callback,
 * rejoining split JSON payloads first. gcontextFinish must be called to unregister everything and
 * drop stored callbacks and listeners.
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
   * Process-wide counter shared by every instance. It is read and advanced only inside the
   * synchronized genNextFuncNum, so two contexts never get the same numeric part.
   */
  private static int funcNumCounter = 0;
  /**
   * Prefix that turns a callback name into the key its funcId is stored under. For example, the
   * name "onDone" becomes "$$func$$onDone".
   */
  private static String funcRefPre = "$$func$$";
  /**
   * Holds both JsonFunc and IntentFunc entries keyed by funcId. Entries stay until gcontextFinish
   * clears the map.
   */
  private Map<String, IFunc> jsonFuncMap = new ConcurrentHashMap<String, IFunc>();
  /**
   * Maps an event id to its listeners. A list is created on first add or delete.
   */
  private Map<String, List<GlobalEvtListener>> globalEvtListenerMap = new ConcurrentHashMap<String, List<GlobalEvtListener>>();
  protected Context context;
  
  /**
   * Buffers the chunks of one split callback payload, indexed by position. It is shared by every
   * funcId and is reset at the first chunk of a transfer and after a complete last chunk.
   */
  private List<String> callbackParams = new ArrayList<String>();

  /**
   * Registered twice in the constructor, once for this context's callback action and once for the
   * generic exeFuncRef action.
   */
  private BroadcastReceiver callBackReceiver = new BaseExCatchedReceiver() {
    @Override
    public void doOnReceive(Context context, Intent intent) {
      String funcId = intent.getStringExtra("$$$funcId$$$");
      String param = intent.getStringExtra("$$$param$$$");
      // Set by gapiExeJsonFunc when it split the payload into several broadcasts.
      boolean multiPage = intent.getBooleanExtra("multi_package", false);
      Log.i(getClass().getSimpleName(), "in acti send js funcId：" + funcId + " param:" + param);
      // An id not registered here, such as one from another context that arrived via the generic
      // action, gives null, and the intent is ignored.
      IFunc cb = jsonFuncMap.get(funcId);

      JSONObject json = null;
      if (cb != null && cb instanceof JsonFunc) {
        if (multiPage) {
          int packageSize = intent.getIntExtra("package_size", 0);
          int position = intent.getIntExtra("position", 0);
          // First of several chunks: reset the buffer, store the chunk and wait for the rest.
          if (position == 0 && packageSize > 1) {
            // first package clear the callbackParam
            callbackParams.clear();
            callbackParams.add(position, param);
            return;
          } else if (position == (packageSize - 1)) {
            // With a single chunk the first chunk is also the last, so the buffer is reset here
            // instead.
            if (position == 0) {
              callbackParams.clear();
            }
            // ArrayList.add(index, ...) needs index <= size, so chunks must arrive in position
            // order. Positions 0, 1, 2 arriving in order leave a list of size 3.
            callbackParams.add(position, param);
            // On a size mismatch json stays null, the buffer is kept, and the callback below still
            // runs with null.
            if (callbackParams.size() != packageSize) {
              Log.e(Gcontext.this.getLogTag(), "lost package");
            } else {
              // Joining in order rebuilds the sender's p.toString(). For example, chunks "{\"a\""
              // and ":1}" give "{\"a\":1}".
              StringBuilder stringBuilder = new StringBuilder("");
              for (String s : callbackParams) {
                stringBuilder.append(s);
              }
              String params = stringBuilder.toString();
              // The literal "null" counts as no payload, as does an absent param.
              if (!StringUtils.isEmpty(params) && !StringUtils.equals("null", params)) {
                try {
                  json = new JSONObject(params);
                } catch (JSONException e) {
                  Log.e(Gcontext.this.getLogTag(), StringUtils.EMPTY, e);
                }
              }
              // everything is over, clear the callbackParam
              callbackParams.clear();
            }
          } else if (position > 0 && position < packageSize) {
            // Middle chunk: store it and wait. A position outside 0..packageSize-1, including the
            // default packageSize 0, matches no branch and runs the callback with null.
            callbackParams.add(position, param);
            return;
          }
        } else {
          if (!StringUtils.isEmpty(param) && !StringUtils.equals("null", param)) {
            try {
              json = new JSONObject(param);
            } catch (JSONException e) {
              Log.e(Gcontext.this.getLogTag(), StringUtils.EMPTY, e);
            }
          }
        }
        ((JsonFunc) cb).exe(json);
      } else if (cb != null && cb instanceof IntentFunc) {
        ((IntentFunc) cb).exe(intent);
      }
    }
  };

  /**
   * Delivers events fired by gapiFireGlobalEvt from any context to the listeners this instance
   * holds for that event id.
   */
  private BroadcastReceiver globalEvtListener = new BaseExCatchedReceiver() {
    @Override
    public void doOnReceive(Context context, Intent intent) {
      String eventId = intent.getStringExtra("ipc.eventId");
      String messageBody = intent.getStringExtra("ipc.messageBody");
      List<GlobalEvtListener> listeners = globalEvtListenerMap.get(eventId);
      if (listeners != null) {
        // Iterating over a copy lets a listener add or remove listeners during exe without a
        // ConcurrentModificationException.
        for (GlobalEvtListener listener : new ArrayList<GlobalEvtListener>(listeners)) {
          if (listeners != null) {
            JSONObject json = null;
            // Parsing happens inside the loop, so each listener gets its own JSONObject instance.
            if (!StringUtils.isEmpty(messageBody) && !StringUtils.equals("null", messageBody)) {
              try {
                json = new JSONObject(messageBody);
              } catch (JSONException e) {
                Log.e(Gcontext.this.getLogTag(), StringUtils.EMPTY, e);
              }
            }
            listener.exe(eventId, json);
          }
        }
      }
    }
  };

  /**
   * Forwards the app-close signal to the wrapped context when that context implements IGcontext.
   */
  private AppCloseCbRoster.AppCloseCb appCloseCb = new AppCloseCbRoster.AppCloseCb() {

    @Override
    public void execute() {
      if (context instanceof IGcontext) {
        ((IGcontext) context).gcontextAbstractOnAppClose();
      }
    }
  };

  /**
   * Does nothing, but is added and removed together with appCloseCb.
   */
  private UserChangeCbRoster.UserChangeCb userChangeCb = new UserChangeCbRoster.UserChangeCb() {

    @Override
    public void execute() {
    }
  };

  /**
   * The action comes from the context's class name, so every live instance wrapping the same
   * context class receives what gapiSendMsgQuitely sends to that name.
   */
  private BroadcastReceiver selfMsgListener = new BaseExCatchedReceiver() {
    @Override
    public void doOnReceive(Context context, Intent intent) {
      // the message is for the context that registered this receiver, whichever context sent it
      if (Gcontext.this.context instanceof IGcontext) {
        ((IGcontext) Gcontext.this.context).gcontextAbstractOnSelfMsg(intent);
      }
    }
  };

  /**
   * Receivers stay registered on the given context until gcontextFinish runs. Passing the
   * permission means only broadcasters holding it can deliver to them.
   */
  public Gcontext(Context context) {
    this.context = context;
    AppCloseCbRoster.getInstance().addCb(appCloseCb);
    UserChangeCbRoster.getInstance().addCb(userChangeCb);
    IntentFilter filter = new IntentFilter();
    filter.addAction(genCallbackActionId());
    context.registerReceiver(callBackReceiver, filter, "com.zentevio.mobile.permission.gleasyapp", null);
    IntentFilter cbfilter2 = new IntentFilter();
    cbfilter2.addAction("com.zentevio.mobile.exeFuncRef");
    // The same receiver object is registered under a second filter, so gcontextFinish's single
    // unregister removes both.
    context.registerReceiver(callBackReceiver, cbfilter2, "com.zentevio.mobile.permission.gleasyapp", null);
    IntentFilter globalEvtFilter = new IntentFilter();
    globalEvtFilter.addAction("com.zentevio.mobile.globalEvtNotify");
    context.registerReceiver(globalEvtListener, globalEvtFilter, "com.zentevio.mobile.permission.gleasyapp", null);
    IntentFilter selfIntentMsgFilter = new IntentFilter();
    selfIntentMsgFilter.addAction(genSelfMsgActionId(this.context.getClass().getName()));
    gapiRegisterReceiverInner(selfMsgListener, selfIntentMsgFilter);
    
  }

  /**
   * Returns the value before incrementing. The first call returns "0" and leaves the counter at 1.
   */
  private static synchronized String genNextFuncNum() {
    return String.valueOf(funcNumCounter++);
  }

  private String genFuncId() {
    // The funcId carries this context's callback action after the "@", for example "3@<action>",
    // which is one of the actions callBackReceiver listens on.
    String string = genNextFuncNum() + "@" + genCallbackActionId();
    Log.i(getLogTag(), "funcNum:" + string);
    return string;
  }

  private String genCallbackActionId() {
    return FrameworkConstants.genCallbackActionId(context.getClass().getName());
  }

  /**
   * Empties the static view-constructor cache that LayoutInflater keeps, using reflection. Any
   * failure is only logged.
   */
  protected final void clearCache() {
    try {
      Field tmpmapField = LayoutInflater.class.getDeclaredField("sConstructorMap");
      if (tmpmapField != null) {
        tmpmapField.setAccessible(true);
        Map tmpMap = (Map) tmpmapField.get(null);
        tmpMap.clear();
        tmpmapField.setAccessible(false);
      }
    } catch (Exception e) {
      Log.e(getLogTag(), StringUtils.EMPTY, e);
    }
  }

  protected String getLogTag() {
    return "zentevio:" + getClass().getSimpleName();
  }

  private String genJsonFuncName(String funcName) {
    return funcRefPre + funcName;
  }

  /**
   * Broadcasts the restart action and clears the cache first, then launches through the
   * StartActivity OSGi service. If that service is not registered, nothing is started.
   */
  private void apkStartActivity(Intent intent) {
    Intent restartIntent = new Intent();
    restartIntent.setAction("com.zentevio.mobile.gapprestart");
    sendBroadcast(restartIntent);
    clearCache();

    BundleContext bundleContext = BaseApplication.getApp().getBundleContext();
    ServiceReference reference = bundleContext.getServiceReference(StartActivity.class.getName());
    if (reference != null) {
      StartActivity service = (StartActivity) bundleContext.getService(reference);
      if (service != null) {
        // Starting an activity from outside an Activity task requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.StartActivity(bundleContext, intent);
      }
      // Releases the service reference obtained above whether or not a service object was
      // returned.
      bundleContext.ungetService(reference);
    }
  }

  private void startActivity(ProcParam param, Intent intent) {
    if (BaseBundleActivator.bundleContext != null) {
      clearCache();
    }

    // A requestCode is honoured only for Activity contexts, and fragmentStarter takes precedence
    // so the fragment gets the result.
    if (param.requestCode != null && (context instanceof Activity)) {
      if (param.fragmentStarter != null) {
        param.fragmentStarter.startActivityForResult(intent, param.requestCode);
      } else {
        ((Activity) context).startActivityForResult(intent, param.requestCode);
      }
    } else {

      // Plugin targets go through the OSGi service when a bundle context exists. All other
      // launches use the plain context.
      boolean isPlug = GprocRoster.getInstance().getCtx(param.pname).apkPlug;
      if (isPlug && BaseApplication.getApp().getBundleContext() != null) {
        this.apkStartActivity(intent);
      } else {
        context.startActivity(intent);
      }

    }
    // The anim strings are class-and-field names resolved to ints. If resolution throws, it is
    // logged after the launch has already happened.
    try {
      Integer enterAnim = ReflectUtil.getIntFromField(param.enterAnim);
      Integer exitAnim = ReflectUtil.getIntFromField(param.exitAnim);
      if (context instanceof Activity) {
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
      }
    } catch (Exception e) {
      Log.e(getLogTag(), StringUtils.EMPTY, e);
    }
  }

  private String genSelfMsgActionId(String clsName) {
    // For example, "com.x.MainActivity" gives "com.x.MainActivity.SelfMsgActionId".
    return clsName + ".SelfMsgActionId";
  }

  /**
   * No-op on this object. appCloseCb and selfMsgListener call these hooks on the wrapped context,
   * not on Gcontext.
   */
  @Override
  public void gcontextAbstractOnAppClose() {

  }

  @Override
  public void gcontextAbstractOnSelfMsg(Intent intent) {

  }

  protected final void sendBroadcast(Intent intent) {
    // Every outgoing broadcast reaches only receivers that hold this permission.
    context.sendBroadcast(intent, "com.zentevio.mobile.permission.gleasyapp");
  }
  
  /**
   * Adds "$$authInfo$$" built from the GSESSIONID and loginTicket cookies of "." + domain plus the
   * user info. If any step throws, such as a missing cookie, the error is logged and messageBody
   * may lack authInfo.
   */
  private void gapiSetAuth2MessageBody(JSONObject messageBody) {
    HttpClient globalHc = HcFactory.getGlobalHc();
    Cookie sessionCookie = globalHc.findCookie(globalHc.getCookies(), "GSESSIONID", "."
        + BaseApplication.getDomain());
    Cookie ticketCookie = globalHc.findCookie(globalHc.getCookies(), "loginTicket", "."
        + BaseApplication.getDomain());
    JSONObject authInfo = new JSONObject();
    try {
      authInfo.put("GSESSIONID", sessionCookie.getValue());
      authInfo.put("loginTicket", ticketCookie.getValue());
      authInfo.put("userInfo", BaseApplication.getApp().getLoginUserInfo().toJSONObject());
      messageBody.put("$$authInfo$$", authInfo);
    } catch (Exception e) {
      Log.e(getLogTag(), StringUtils.EMPTY, e);
    }
  }

  @Override
  public void gapiSendMsgToProc(final ProcParam param) {
    // Defaults fill only empty names, so the variant methods below, which set both names first,
    // keep theirs.
    if (StringUtils.isEmpty(param.enterAnim)) {
      param.enterAnim = "com.zentevio.mobile.library.base.R$anim.enter_right_left";
    }
    if (StringUtils.isEmpty(param.exitAnim)) {
      param.exitAnim = "com.zentevio.mobile.library.base.R$anim.exit_right_left";
    }
    final GprocRoster.GprocCtx ctx = GprocRoster.getInstance().getCtx(param.pname);
    // sendAuth is looked up per target process name from GprocRoster.
    if (ctx.sendAuth) {
      if (param.messageBody == null) {
        param.messageBody = new JSONObject();
      }
      this.gapiSetAuth2MessageBody(param.messageBody);
    }
    final Intent intent = FrameworkIntentUtil.genActivityIpcIntent(param.data, context, param.pname, param.eventId, param.messageBody, true, true, param.enterAnim);
    
    // If the lookup fails, thisActivityInfo stays null and the launch takes the deferred branch.
    ActivityInfo thisActivityInfo = null;
    try {
      if (context instanceof Activity) {
        thisActivityInfo = context.getPackageManager().getActivityInfo(((Activity)context).getComponentName(), PackageManager.GET_META_DATA);
      }
    } catch (PackageManager.NameNotFoundException e) {
    }
    
    // A direct launch needs three things: the main package, the activity running in the app's
    // default process, and not running as a plugin. Otherwise startActivity waits for the pop-up
    // stack callback's onPostExecute.
    if ("com.zentevio.mobile".equals(context.getPackageName()) &&
        (thisActivityInfo != null && StringUtils.equalsIgnoreCase(thisActivityInfo.processName, context.getApplicationInfo().processName)) && // 是main process
        !BaseApplication.getApp().isRunAsPlug()) {
      PopUpManager.getInstance().addPopUpStack(param.pname);
      startActivity(param, intent);
    } else {
      PopUpManager.getInstance().addPopUpStack(param.pname, new AsyncTaskPostExe<Void>() {
        @Override
        protected void onPostExecute(Void t) {
          startActivity(param, intent);
        }
      });
    }
  }

  @Override
  public void gapiSendMsgToProcPop(ProcParam param) {
    // Each variant overwrites both anim names with its own and then delegates, ignoring the
    // caller's values.
    param.enterAnim = "com.zentevio.mobile.library.base.R$anim.enter_down_to_up";
    param.exitAnim = "android.R$anim.fade_out";
    gapiSendMsgToProc(param);
  }

  @Override
  public void gapiSendMsgToProcFade(ProcParam param) {
    param.enterAnim = "android.R$anim.fade_in";
    param.exitAnim = "android.R$anim.fade_out";
    gapiSendMsgToProc(param);
  }

  @Override
  public void gapiSendMsgToProcNotAnim(ProcParam param) {
    param.enterAnim = "com.zentevio.mobileapp.framework.IGcontext.ANIM_NONE";
    param.exitAnim = "com.zentevio.mobileapp.framework.IGcontext.ANIM_NONE";
    gapiSendMsgToProc(param);
  }

  @Override
  public void gapiSendMsgToProcFall(ProcParam param) {
    param.enterAnim = "com.zentevio.mobile.library.base.R$anim.enter_up_to_down";
    param.exitAnim = "com.zentevio.mobileapp.framework.IGcontext.ANIM_NONE";
    gapiSendMsgToProc(param);
  }

  @Override
  public void gapiSetFuncToJson(JSONObject j, String name, JsonFunc jsonFunc) {
    // For example, name "cb" stores the callback under a new id and puts "$$func$$cb":
    // "5@<action>" into j.
    String funcId = genFuncId();
    jsonFuncMap.put(funcId, jsonFunc);
    try {
      j.putOpt(genJsonFuncName(name), funcId);
    } catch (JSONException e) {
      Log.e(getLogTag(), StringUtils.EMPTY, e);
    }
  }

  @Override
  public void gapiExeJsonFunc(JSONObject j, String cbName, JSONObject p) {
    try {
      // An empty funcId means j has no callback under cbName, and nothing is sent.
      String funcId = j.optString(genJsonFuncName(cbName));
      String listenActionId = IpcUtil.getListenActionFromFuncId(funcId);
      // The split flag is read from j, the object that carries the reference, not from p.
      boolean multiPackage = j.optBoolean("multi_package", false);
      if (StringUtils.isBlank(listenActionId)) {
        // The fallback action reaches every Gcontext's callBackReceiver, and each one ignores ids
        // it did not register.
        listenActionId = "com.zentevio.mobile.exeFuncRef";
      }
      
      if (!StringUtils.isEmpty(funcId)) {
        // if multiPackage is true
        if (multiPackage && p != null) {
          // Each chunk goes out as its own broadcast with position and package_size. For example,
          // three chunks are sent as positions 0, 1, 2 with size 3, and callBackReceiver rejoins
          // them.
          List<String> strs = com.zentevio.util.StringUtils.subStringWithLength(p.toString(), FrameworkConstants.PACKAGE_LENGTH);
          for (int index = 0; index < strs.size(); index++) {
            Intent intent = new Intent();
            intent.setAction(listenActionId);
            intent.putExtra("$$$funcId$$$", funcId);
            intent.putExtra("$$$param$$$", strs.get(index));
            intent.putExtra("position", index);
            intent.putExtra("multi_package", true);
            intent.putExtra("package_size", strs.size());
            sendBroadcast(intent);
          }
        } else {
          Intent intent = new Intent();
          intent.setAction(listenActionId);
          intent.putExtra("$$$funcId$$$", funcId);
          // When p is null the param extra is left out, and the receiver passes null to the
          // JsonFunc.
          if (p != null) {
            intent.putExtra("$$$param$$$", p.toString());
          }
          sendBroadcast(intent);
        }
      }
    } catch (Exception e) {
      Log.e(StringUtils.EMPTY, StringUtils.EMPTY, e);
    }
  }

  @Override
  public void gapiSetFuncToIntent(Intent intent, String name, IntentFunc intentFunc) {
    // Same registration as gapiSetFuncToJson, but the id goes into an Intent extra under the
    // prefixed name.
    String funcId = genFuncId();
    jsonFuncMap.put(funcId, intentFunc);
    intent.putExtra(genJsonFuncName(name), funcId);
  }

  @Override
  public void gapiSetFuncToBundle(Bundle bundle, String name, IntentFunc intentFunc) {
    // Same as the Intent variant, with the id stored as a Bundle string.
    String funcId = genFuncId();
    jsonFuncMap.put(funcId, intentFunc);
    bundle.putString(genJsonFuncName(name), funcId);
  }

  @Override
  public void gapiExeIntentFunc(Intent intent, String cbName, Intent intentRet) {
    String funcId = intent.getStringExtra(genJsonFuncName(cbName));
    String listenActionId = IpcUtil.getListenActionFromFuncId(funcId);
    // Unlike gapiExeJsonFunc there is no fallback action. Nothing is sent unless an action can be
    // derived from the funcId.
    if (!StringUtils.isEmpty(funcId) && StringUtils.isNotEmpty(listenActionId)) {
      intentRet.setAction(listenActionId);
      intentRet.putExtra("$$$funcId$$$", funcId);
      sendBroadcast(intentRet);
    }
  }

  @Override
  public void gapiExeIntentFunc(Bundle bundle, String cbName, Intent intentRet) {
    // Bundle counterpart of the Intent overload above, with identical sending rules.
    String funcId = bundle.getString(genJsonFuncName(cbName));
    String listenActionId = IpcUtil.getListenActionFromFuncId(funcId);
    if (!StringUtils.isEmpty(funcId) && StringUtils.isNotEmpty(listenActionId)) {
      intentRet.setAction(listenActionId);
      intentRet.putExtra("$$$funcId$$$", funcId);
      sendBroadcast(intentRet);
    }
  }

  @Override
  public boolean gapiIsJsonFunc(JSONObject j, String cbName) {
    boolean ret = false;
    try {
      String funcId = j.optString(genJsonFuncName(cbName));
      if (StringUtils.isNotEmpty(funcId)) {
        ret = true;
      }
    } catch (Exception e) {
      Log.e(StringUtils.EMPTY, StringUtils.EMPTY, e);
    }
    return ret;
  }

  @Override
  public void gapiAddGlobalEvtListener(String eventId, GlobalEvtListener globalEvtListener) {
    // The list is created lazily, and a listener equal to one already present is not added again.
    if (globalEvtListenerMap.get(eventId) == null) {
      globalEvtListenerMap.put(eventId, new ArrayList<GlobalEvtListener>());
    }
    List<GlobalEvtListener> l = globalEvtListenerMap.get(eventId);
    if (!l.contains(globalEvtListener)) {
      l.add(globalEvtListener);
    }
  }

  @Override
  public void gapiDelGlobalEvtListener(String eventId, GlobalEvtListener globalEvtListener) {
    // Deleting under an unknown id leaves an empty list in the map.
    if (globalEvtListenerMap.get(eventId) == null) {
      globalEvtListenerMap.put(eventId, new ArrayList<GlobalEvtListener>());
    }
    List<GlobalEvtListener> l = globalEvtListenerMap.get(eventId);
    l.remove(globalEvtListener);
  }

  @Override
  public void gapiSetThumbnail(String url, ImageView imageView) {
    // A null or empty url leaves the ImageView untouched.
    if (StringUtils.isNotEmpty(url)) {
      ThumbnailUtil.getInstance().loadImageByUrl(url, imageView);
    }
  }

  @Override
  public void gapiFireGlobalEvt(String eventId, JSONObject messageBody) {
    // Every registered Gcontext receives the event, including this one. A null body is sent as
    // "null", which receivers treat as no payload.
    Intent intent = new Intent();
    intent.putExtra("ipc.eventId", eventId);
    if (messageBody != null) {
      intent.putExtra("ipc.messageBody", messageBody.toString());
    } else {
      intent.putExtra("ipc.messageBody", "null");
    }
    intent.setAction("com.zentevio.mobile.globalEvtNotify");
    sendBroadcast(intent);
  }


  /** service start activity 模型启动模块 */
  @Override
  public void gapiSendMsgToApp(final AppParam param) {
    // Targets the named component explicitly with a per-class action. A null body is sent as an
    // empty string.
    final Intent intent = new Intent();
    intent.setComponent(param.name);
    intent.putExtra(FrameworkIntentUtil.PARAM_NAME_IPC_EVENTID, param.eventId);
    intent.setAction(FrameworkConstants.genAppServiceActionId(param.name.getClassName()));
    intent.putExtra(FrameworkIntentUtil.PARAM_NAME_IPC_EVENTID, param.eventId);
    if (param.messageBody != null) {
      intent.putExtra(FrameworkIntentUtil.PARAM_NAME_IPC_MESSAGEBODY, param.messageBody.toString());
    } else {
      intent.putExtra(FrameworkIntentUtil.PARAM_NAME_IPC_MESSAGEBODY, "");
    }

    // startService runs through runInMain, and any exception it throws is only logged.
    BaseApplication.getApp().runInMain(new BaseApplication.IRunInMain() {
      @Override
      protected void exe() {
        try {
          context.startService(intent);
        } catch (Exception e) {
          Log.e(Gcontext.this.getLogTag(), StringUtils.EMPTY, e);
        }
      }
    });
  }

  @Override
  public void gapiSendBroadcastInner(Intent intent) {
    sendBroadcast(intent);
  }

  @Override
  public void gapiRegisterReceiverInner(BroadcastReceiver receiver, IntentFilter filter) {
    context.registerReceiver(receiver, filter, "com.zentevio.mobile.permission.gleasyapp", null);
  }

  @Override
  public void gapiSendMsgQuitely(String gContextClsName, Intent intent) {
    if (intent == null) {
      intent = new Intent();
    }
    intent.setAction(genSelfMsgActionId(gContextClsName));
    gapiSendBroadcastInner(intent);
  }

  /**
   * Each receiver field is nulled after unregistering, so a second call skips unregistering. Once
   * this runs, stored callbacks and listeners no longer fire.
   */
  public void gcontextFinish() {
    AppCloseCbRoster.getInstance().removeCb(appCloseCb);
    UserChangeCbRoster.getInstance().removeCb(userChangeCb);
    if (callBackReceiver != null) {
      context.unregisterReceiver(callBackReceiver);
      callBackReceiver = null;
    }
    if (globalEvtListener != null) {
      context.unregisterReceiver(globalEvtListener);
      globalEvtListener = null;
    }
    if (selfMsgListener != null) {
      context.unregisterReceiver(selfMsgListener);
      selfMsgListener = null;
    }
    globalEvtListenerMap.clear();
    jsonFuncMap.clear();
    System.gc();
  }

}
