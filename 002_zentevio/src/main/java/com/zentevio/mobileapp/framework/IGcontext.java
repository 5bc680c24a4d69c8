/*
 * Declares the global API every context offers: sending messages to process activities and to app
 * components, firing and listening to global events by eventId, and setting or running callbacks
 * stored in a JSON body, Intent or Bundle under a funcId. It also covers thumbnails, inner
 * broadcasts and receivers, and two hooks for app close and self messages. ProcParam and AppParam
 * carry the arguments for the process and app sends.
 */
package com.zentevio.mobileapp.framework;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Global APi Context
 */
public interface IGcontext {
	/**
	 * android.R.anim
	 */
	public static final int ANIM_NONE = 0;

	/**
	 * Built in one of two forms: with an eventId and message body, or with a data Intent. Fields
	 * the chosen constructor does not set keep their defaults, and requestCode stays null unless
	 * assigned.
	 */
	class ProcParam {
		/**
		 * 启动并回传intent,onActivityResult
		 */
		public Integer requestCode;
		/**
		 * Filled only by the data-Intent constructor.
		 */
		public Intent data = null;

		public String pname = null;
		/**
		 * 启动带新的消息体
		 */
		public String eventId = null;
		public JSONObject messageBody = null;

		/**
		 * Package-private and set by neither constructor, so only code in this package can assign
		 * it.
		 */
		Fragment fragmentStarter;
		/**
		 * 使用普通intent启动,不带回调
		 */
		public Intent intent = null;

		public String enterAnim = null;
		public String exitAnim = null;

		public ProcParam(String pname, String eventId, JSONObject messageBody, String enterAnim, String exitAnim) {
			this.pname = pname;
			this.eventId = eventId;
			this.messageBody = messageBody;

			this.enterAnim = enterAnim;
			this.exitAnim = exitAnim;
		}

		public ProcParam(String pname, Intent data, String enterAnim, String exitAnim) {
			this.pname = pname;
			this.enterAnim = enterAnim;
			this.exitAnim = exitAnim;
			this.data = data;
		}
	}

	/**
	 * Addresses a component by ComponentName together with an event id and message body.
	 */
	class AppParam {
		public ComponentName name;

		public String eventId = null;
		public JSONObject messageBody = null;

		public static final ComponentName NAME_OS = new ComponentName("com.zentevio.mobile",
				"com.zentevio.mobile.service.OsService");

		public AppParam(ComponentName name, String eventId, JSONObject messageBody) {
			this.name = name;
			// trimToEmpty turns null into "" and strips surrounding whitespace, e.g. " sync "
			// becomes "sync".
			this.eventId = StringUtils.trimToEmpty(eventId);
			this.messageBody = messageBody;
		}
	}

	/**
	 * Marker with no methods; JsonFunc and IntentFunc extend it.
	 */
	interface IFunc {
	}

	interface JsonFunc extends IFunc {
		public void exe(JSONObject messageBody);
	}

	public interface GlobalEvtListener {
		public void exe(String eventId, JSONObject messageBody);
	}

	interface IntentFunc extends IFunc {
		public void exe(Intent intent);
	}

	public void gapiSendMsgToProc(ProcParam param);

	public void gapiSendMsgToProcNotAnim(ProcParam param);

	public void gapiSendMsgToProcFade(ProcParam param);

	public void gapiSendMsgToProcFall(ProcParam param);

	public void gapiSendMsgToProcPop(ProcParam param);

	public void gapiSendMsgToApp(AppParam param);

	public void gapiSendMsgQuitely(String pname, Intent intent);

	public void gapiFireGlobalEvt(String eventId, JSONObject messageBody);

	/**
	 * Listeners are registered and removed per eventId and receive the id and body passed to
	 * gapiFireGlobalEvt.
	 */
	public void gapiAddGlobalEvtListener(String eventId, GlobalEvtListener gevtListener);

	public void gapiDelGlobalEvtListener(String eventId, GlobalEvtListener gevtListener);

	public void gapiExeJsonFunc(JSONObject messageBody, String funcId, JSONObject data);

	public void gapiExeIntentFunc(Intent intent, String funcId, Intent data);

	public void gapiExeIntentFunc(Bundle bundle, String funcId, Intent data);

	/**
	 * Each setter stores a callback under funcId in its carrier; the matching gapiExe method runs
	 * it later with the given data.
	 */
	public void gapiSetFuncToJson(JSONObject messageBody, String funcId, JsonFunc jsonFunc);

	public void gapiSetFuncToIntent(Intent intent, String funcId, IntentFunc intentFunc);

	public void gapiSetFuncToBundle(Bundle bundle, String funcId, IntentFunc intentFunc);

	public boolean gapiIsJsonFunc(JSONObject messageBody, String funcId);

	public void gapiSetThumbnail(String fileLink, ImageView imageView);

	public void gapiSendBroadcastInner(Intent broadcastIntent);

	public void gapiRegisterReceiverInner(BroadcastReceiver outReceiver, IntentFilter intentFilter);

	public void gcontextAbstractOnAppClose();

	public void gcontextAbstractOnSelfMsg(Intent intent);
}
