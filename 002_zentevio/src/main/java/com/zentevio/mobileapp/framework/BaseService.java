/*
 * Wraps an Android Service so it implements IGcontext by forwarding gapi calls to a Gcontext
 * created in onCreate; those calls hit a null field if made before onCreate. onStartCommand
 * records the start id and hands any JSON message body to GActivity.initAuthInfo. It then defers
 * to the overridable gapiOnStartCommand. The Gcontext calls back into gcontextAbstractOnAppClose
 * to stop the service and into gcontextAbstractOnSelfMsg to dispatch messages sent to it.
 * onDestroy finishes the Gcontext.
 */
package com.zentevio.mobileapp.framework;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * service的封装体，IGcontext的调用委托给Gcontext<br>
 */
public abstract class BaseService extends Service implements IGcontext {

	/**
	 * The same key carries a JSON string extra in start intents, read by onStartCommand, and a
	 * Bundle extra in self messages, read by gcontextAbstractOnSelfMsg, so senders must use the
	 * type that path expects.
	 */
	public static final String RESERVE_PARAM_NAME_MESSAGEBODY = "BASE_SERVICE_RESERVE_PARAM_NAME_MESSAGEBODY";
	public static final String RESERVE_PARAM_NAME_EVENTID = "BASE_SERVICE_RESERVE_PARAM_NAME_EVENTID";

	public static final String EVENTID_DO_IF_EXISTS = "doIfExists";
	public static final String MESSAGEBODY_PARAM_NAME_CB = "cb";

	/**
	 * Null until the first onStartCommand; gcontextAbstractOnAppClose uses it to choose
	 * stopSelf(int) over stopSelf().
	 */
	private Integer startId;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.startId = startId;
		
		if(intent != null)
		{
			String messageBody = intent.getStringExtra(RESERVE_PARAM_NAME_MESSAGEBODY);
			// A blank or missing body skips auth setup, and a body that is not valid JSON is
			// printed and ignored; in both cases the start still proceeds.
			if(StringUtils.isNotBlank(messageBody)){
				JSONObject mb;
				try {
					mb = new JSONObject(messageBody);
					GActivity.initAuthInfo(mb, this);
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		 return gapiOnStartCommand(intent,flags ,startId);
	}
	
	/**
	 * Override point for subclasses. The default START_NOT_STICKY means the system does not
	 * recreate the service after killing it unless new start intents are pending.
	 */
	public  int gapiOnStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	//默认
	public boolean gapiIsClosedOnAppClose() {
		// Returning false keeps the service running when gcontextAbstractOnAppClose is called.
		return true;
	}
	

	@Override
	public void onCreate() {
		Log.i(getLogTag(), "onCreate");
		super.onCreate();
		BaseApplication.resetClose();
		// Created after super.onCreate; every delegating method below dereferences it.
		gcontext = new Gcontext(this);
	}

	@Override
	public void onDestroy() {
		Log.i(getLogTag(), "onDestroy");
		this.gcontextFinish();
		super.onDestroy();
	}

	protected String getLogTag() {
		return FrameworkConstants.LOG_TAG_PREFIX
				+ this.getClass().getSimpleName();
	}

	protected void onSelfMsg(Intent intent) {
	}

	@Override
	public void gapiSendMsgToProc(ProcParam proc) {
		gcontext.gapiSendMsgToProc(proc);
	}
	@Override
	public void gapiSendMsgToProcPop(ProcParam proc) {
		gcontext.gapiSendMsgToProcPop(proc);
	}
	@Override
	public void gapiSendMsgToProcFade(ProcParam proc) {
		gcontext.gapiSendMsgToProcFade(proc);
	}
	@Override
	public void gapiSendMsgToProcFall(ProcParam proc) {
		this.gcontext.gapiSendMsgToProcFall(proc);
	}
	
	@Override
	public void gapiSetFuncToJson(JSONObject j, String name, JsonFunc jsonFunc) {
		gcontext.gapiSetFuncToJson(j, name, jsonFunc);
		
	}

	@Override
	public void gapiExeJsonFunc(JSONObject j, String cbName, JSONObject p) {
		gcontext.gapiExeJsonFunc(j, cbName, p);
		
	}

	@Override
	public boolean gapiIsJsonFunc(JSONObject j, String cbName) {
		return gcontext.gapiIsJsonFunc(j, cbName);
	}

	@Override
	public void gapiSendMsgToApp(AppParam app) {
		gcontext.gapiSendMsgToApp(app);
	}
	
	@Override
	public void gapiAddGlobalEvtListener(String eventId,
			GlobalEvtListener listener) {
		gcontext.gapiAddGlobalEvtListener(eventId, listener);
	}
	@Override
	public void gapiDelGlobalEvtListener(String eventId,
			GlobalEvtListener listener) {
		gcontext.gapiDelGlobalEvtListener(eventId, listener);
	}
	@Override
	public void gapiFireGlobalEvt(String eventId, JSONObject messageBody) {
		gcontext.gapiFireGlobalEvt(eventId, messageBody);
	}
	@Override
	public void gapiSetThumbnail(String pdfFile, ImageView toImageView) {
		gcontext.gapiSetThumbnail(pdfFile, toImageView);
	}
	
	 @Override
	 public void gcontextAbstractOnAppClose() {
		 if(this.gapiIsClosedOnAppClose())
		 {
			 if(this.startId != null)
			 {
				 // stopSelf(int) stops only if startId is still the most recent start id, so a
				 // later start command keeps the service alive.
				 stopSelf(startId);
			 }
			 else
			 {
				 stopSelf();	 
			 }
		 }
	 }

	/**
	 * The cast assumes gcontext is the Gcontext made in onCreate.
	 */
	public void gcontextFinish() {
		((Gcontext)gcontext).gcontextFinish();	
	}

	@Override
	public void gapiSetFuncToIntent(Intent intent, String eventId,
			IntentFunc intentFunc) {
		gcontext.gapiSetFuncToIntent(intent, eventId, intentFunc);
	}

	@Override
	public void gapiExeIntentFunc(Intent intent, String eventId,
			Intent returnIntent) {
		gcontext.gapiExeIntentFunc(intent, eventId, returnIntent);
	}

	@Override
	public void gapiSendBroadcastInner(Intent intent) {
		gcontext.gapiSendBroadcastInner(intent);
	}

	@Override
	public void gapiRegisterReceiverInner(BroadcastReceiver broadCast,
			IntentFilter filter) {
		gcontext.gapiRegisterReceiverInner(broadCast, filter);
	}

	@Override
	public void gapiSendMsgToProcNotAnim(ProcParam param) {
		gcontext.gapiSendMsgToProcNotAnim(param);
	}
	
	@Override
	public final void gcontextAbstractOnSelfMsg(Intent intent) {
		String eventId = intent.getStringExtra(RESERVE_PARAM_NAME_EVENTID);
		Log.i(getLogTag(), "eventId---:" + eventId);
		// The match ignores case, so "DOIFEXISTS" also takes this path. The Bundle is expected to
		// hold a function stored under "cb", for example by gapiSetFuncToBundle, which runs with
		// an empty Intent as its return value. Every other event id goes to onSelfMsg.
		if (StringUtils.equalsIgnoreCase(EVENTID_DO_IF_EXISTS, eventId)) {
			Bundle messageBody = intent.getBundleExtra(RESERVE_PARAM_NAME_MESSAGEBODY);
			gapiExeIntentFunc(messageBody, MESSAGEBODY_PARAM_NAME_CB, new Intent());
		} else {
			onSelfMsg(intent);
		}
	}
	
	@Override
	public void gapiSendMsgQuitely(String gContextClsName, Intent intent) {
		gcontext.gapiSendMsgQuitely(gContextClsName, intent);
	}

	@Override
	public void gapiSetFuncToBundle(Bundle bundle, String eventId,
			IntentFunc intentFunc) {
		gcontext.gapiSetFuncToBundle(bundle, eventId, intentFunc);
		
	}

	@Override
	public void gapiExeIntentFunc(Bundle bundle, String eventId,
			Intent returnIntent) {
		gcontext.gapiExeIntentFunc(bundle, eventId, returnIntent);
	}

	private IGcontext gcontext = null;
}
