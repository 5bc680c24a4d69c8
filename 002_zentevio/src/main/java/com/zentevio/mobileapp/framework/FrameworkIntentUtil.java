/*
 * Builds the intents used to start activities across processes and to reach framework components.
 * genActivityIpcIntent writes a fixed set of ipc.* extras and, when GprocRoster knows the target
 * name, sets its package and activity class. genRecoveryTopIntent targets an activity's own class
 * with a recovery flag. genPopUpServiceIntent addresses PopUpService in the main package.
 */
package com.zentevio.mobileapp.framework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class FrameworkIntentUtil {
	public static String PARAM_NAME_IPC_EVENTID = "ipc.eventId";
	public static String PARAM_NAME_IPC_MESSAGEBODY = "ipc.messageBody";
	public static String PARAM_NAME_IPC_PNAME = "ipc.pname";
	public static String PARAM_NAME_IPC_AUTOOPEN = "ipc.autoOpen";
	public static String PARAM_NAME_IPC_AUTOACTIVE = "ipc.autoActive";
	public static String PARAM_NAME_IPC_ISRECOVERYTOP = "ipc.isRecoveryTop";
	public static String PARAM_NAME_IPC_ENTERANIM = "ipc.enterAnim";
	
	private static String getLogTag() {
		return FrameworkConstants.LOG_TAG_PREFIX
				+ FrameworkIntentUtil.class.getSimpleName();
	}
		
	
	/**
	 * A null JSON body becomes the literal string "null", the same value the String overload
	 * writes for a null or empty body, so receivers see one marker for no body.
	 */
	public static Intent genActivityIpcIntent(Intent intentInput, Context context, String pname, String eventId, JSONObject messageBody, boolean autoOpen, boolean autoActive, String enterAnim) {
		if(messageBody==null){
			return FrameworkIntentUtil.genActivityIpcIntent(intentInput, context, pname, eventId, "null", autoOpen, autoActive, enterAnim);
		}else{
			return FrameworkIntentUtil.genActivityIpcIntent(intentInput, context, pname, eventId, messageBody.toString(), autoOpen, autoActive, enterAnim);
		}
	}
	
	public static Intent genActivityIpcIntent(Intent intentInput, Context context, String pname, String eventId, String messageBody, boolean autoOpen, boolean autoActive, String enterAnim) {
		Intent ret;
		// A supplied intent is changed in place and returned, so its existing extras and flags
		// remain while same-named ipc.* extras are overwritten.
		if(intentInput != null) {
			ret = intentInput;
		} else {
			ret = new Intent();
		}		

		// trimToEmpty turns null into "" and strips surrounding whitespace, so these string extras
		// are never null.
		ret.putExtra(FrameworkIntentUtil.PARAM_NAME_IPC_PNAME, StringUtils.trimToEmpty(pname));
		ret.putExtra(FrameworkIntentUtil.PARAM_NAME_IPC_EVENTID, StringUtils.trimToEmpty(eventId));
		String finalBody;
		if(StringUtils.isEmpty(messageBody)) {
			finalBody = "null";
		} else {
			finalBody = messageBody;
		}
		ret.putExtra(FrameworkIntentUtil.PARAM_NAME_IPC_MESSAGEBODY, finalBody);
		ret.putExtra(FrameworkIntentUtil.PARAM_NAME_IPC_AUTOOPEN, autoOpen);
		ret.putExtra(FrameworkIntentUtil.PARAM_NAME_IPC_AUTOACTIVE, autoActive);
		ret.putExtra(FrameworkIntentUtil.PARAM_NAME_IPC_ENTERANIM, StringUtils.trimToEmpty(enterAnim));
		// The lookup uses the untrimmed pname, so " a" is stored in the extra as "a" but looked up
		// as " a".
		GprocRoster.GprocCtx ctx = GprocRoster.getInstance().getCtx(pname);

		// Without a roster entry the intent is returned with its extras but no class set by this
		// method, so it reaches only whatever target the input intent already named.
		if(ctx == null) {
			Log.e(getLogTag(), "paname="+pname);
			Log.e(getLogTag(), "ctx is null");
			return ret;
		}
		
		ret.setClassName(ctx.pkgName, ctx.activity);
		return ret;
	}
	
	public static Intent genRecoveryTopIntent(Activity activity) {
		Intent i = new Intent();
		i.putExtra(FrameworkIntentUtil.PARAM_NAME_IPC_ISRECOVERYTOP, true);
		// setClassName(Context, String) takes the package from the activity, so the intent reopens
		// the same activity class in this app.
		i.setClassName(activity, activity.getClass().getName());
		return i;
	}
	
	public static Intent genPopUpServiceIntent() {
		Intent i = new Intent();
		ComponentName component = new ComponentName(FrameworkConstants.ZENTEVIO_MAIN_PACKAGE_NAME,
				PopUpService.class.getName());
		i.setComponent(component);
		return i;
	}
}
