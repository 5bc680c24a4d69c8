/*
 * Base for the app's activities. On creation it starts the auto-update and pop-up services, asks
 * LoginManager to check the login and starts or pauses the heartbeat. It repeats that check on
 * later resumes and records top activities in GmActivityManager from resume until destroy.
 * getIntentAndBackup copies the launching intent's IPC extras into backupInitIntent,
 * onSaveInstanceState writes them to the bundle, and getIntentAndBackup rebuilds the intent from
 * that bundle when the activity is restored.
 */
package com.zentevio.mobile.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.platform.ApkPlugManager;
import com.zentevio.mobile.platform.ExAppAutoUpdateManager;
import com.zentevio.mobile.platform.GmActivityManager;
import com.zentevio.mobile.platform.IntentUtil;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.PopUpService;
import com.zentevio.util.HttpClient;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * activity基类，主要做相关通用公共处理（如：心跳、登录检查、intent备份恢复）
 */
public abstract class BaseActivity extends GActivity{
	
	/**
	 * Set only by getIntentAndBackup; while it is null, onSaveInstanceState saves no IPC extras.
	 */
	protected Intent backupInitIntent=null;	//backup intent，支持资源恢复时，从backup intent初始化
	
	/**
	 * False until the first onResume of this instance, so that resume skips the login check
	 * doOnCreate has just made; true from then on.
	 */
	private boolean doHeartBeatChkOnResume = false;
	
	@Override
	protected boolean isDoOnCreate(Bundle savedInstanceState) {
		//非恢复启动，或top activity / MainActivity 时才执行doOnCreate
		return savedInstanceState==null || BaseTopActivity.class.isInstance(this) || BaseLocalTopActivity.class.isInstance(this) || MainActivity.class.isInstance(this);
	}
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// Failures in this block are only logged, so the heartbeat and login setup below still
		// runs.
		try {
			ExAppAutoUpdateManager.init(this, ApkPlugManager.getInstance());
			Intent popUpService = new Intent();
			popUpService.setComponent(new ComponentName(this, PopUpService.class));
			this.startService(popUpService);
			ContactModel.getInstance();
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
		if(isNeedHeartBeat()){
			Log.i(getLogTag(), "gapiIsDoResetAppClose:"+gapiIsDoResetAppClose());
			// Only a fresh launch with no pending app reset reports OnCreateNotRestart; a restore
			// from saved state or a pending reset reports OnCreateAppRestart.
			if(savedInstanceState==null && !gapiIsDoResetAppClose()){
				//app正常启动时检查登录
				LoginManager.getInstance().happyHeartbeatAndLogin(this, LoginManager.FromWhere.OnCreateNotRestart);
			}else{
				//app被回收后重启时检查登录
				LoginManager.getInstance().happyHeartbeatAndLogin(this, LoginManager.FromWhere.OnCreateAppRestart);
			}
			this.startService(IntentUtil.genHeartBeatStartIntent(this));
		}else{
			// Activities whose isNeedHeartBeat returns false send the pause intent and make no
			// login check.
			this.startService(IntentUtil.genHeartBeatPauseIntent(this));
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清掉 top activity
		if(this instanceof BaseLocalTopActivity || this instanceof BaseTopActivity){
			// Undoes the setTopLatest call made in onResume.
			GmActivityManager.getInstance().removeTopLatest(this);
		}
	}
	
	/**
	 * Subclasses return false here to get the heartbeat pause intent in doOnCreate and onResume in
	 * place of the login check.
	 */
	protected boolean isNeedHeartBeat(){
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.w(getLogTag(), getLogTag()+"onSaveInstanceState!!!");
		super.onSaveInstanceState(outState);
		//备份ipc参数，恢复时使用
		if(isNeedRestoreIntent() && backupInitIntent!=null){
			// Writes the six extras under the keys getIntentAndBackup reads back on restore; both
			// booleans default to true when the intent lacks them.
			outState.putString(IntentUtil.PARAM_NAME_IPC_PNAME, backupInitIntent.getStringExtra(IntentUtil.PARAM_NAME_IPC_PNAME));
			outState.putString(IntentUtil.PARAM_NAME_IPC_EVENTID, backupInitIntent.getStringExtra(IntentUtil.PARAM_NAME_IPC_EVENTID));
			outState.putString(IntentUtil.PARAM_NAME_IPC_MESSAGEBODY, backupInitIntent.getStringExtra(IntentUtil.PARAM_NAME_IPC_MESSAGEBODY));
			outState.putBoolean(IntentUtil.PARAM_NAME_IPC_AUTOOPEN, backupInitIntent.getBooleanExtra(IntentUtil.PARAM_NAME_IPC_AUTOOPEN, true));
			outState.putBoolean(IntentUtil.PARAM_NAME_IPC_AUTOACTIVE, backupInitIntent.getBooleanExtra(IntentUtil.PARAM_NAME_IPC_AUTOACTIVE, true));
			outState.putString(IntentUtil.PARAM_NAME_IPC_ENTERANIM, backupInitIntent.getStringExtra(IntentUtil.PARAM_NAME_IPC_ENTERANIM));
		}
	}
	
	@Override
	protected boolean isNeedRestoreIntent(){
		return true;
	}
	
	/**
	 * On first creation it copies the IPC extras of currentIntent into backupInitIntent and
	 * returns currentIntent. On restore it rebuilds backupInitIntent from the bundle and returns
	 * that instead. When isNeedRestoreIntent is false it returns currentIntent and leaves
	 * backupInitIntent as it was.
	 */
	protected Intent getIntentAndBackup(Bundle savedInstanceState, Intent currentIntent)throws Exception{
		//首次创建时，备份传入intent的ipc参数
		if(savedInstanceState==null && isNeedRestoreIntent()){
			backupInitIntent = IntentUtil.genActivityIpcIntent(this, 
				currentIntent.getStringExtra(IntentUtil.PARAM_NAME_IPC_PNAME), 
				currentIntent.getStringExtra(IntentUtil.PARAM_NAME_IPC_EVENTID), 
				currentIntent.getStringExtra(IntentUtil.PARAM_NAME_IPC_MESSAGEBODY), 
				currentIntent.getBooleanExtra(IntentUtil.PARAM_NAME_IPC_AUTOOPEN, true), 
				currentIntent.getBooleanExtra(IntentUtil.PARAM_NAME_IPC_AUTOACTIVE, true), 
				currentIntent.getStringExtra(IntentUtil.PARAM_NAME_IPC_ENTERANIM));
		}
		// This only logs; the restore below still runs and passes the missing package name on as
		// it is.
		if(savedInstanceState!=null && isNeedRestoreIntent() && StringUtils.isEmpty(savedInstanceState.getString(IntentUtil.PARAM_NAME_IPC_PNAME))){
			Log.e(getLogTag(), "have savedInstanceState, bug IntentUtil.PARAM_NAME_IPC_PNAME null!! but intent input:"+currentIntent.getStringExtra(IntentUtil.PARAM_NAME_IPC_PNAME));
		}
		if(savedInstanceState!=null && isNeedRestoreIntent()){
			//从savedInstanceState恢复intent
			Log.w(getLogTag(), "restore intent !!");
			backupInitIntent = IntentUtil.genActivityIpcIntent(this, 
					savedInstanceState.getString(IntentUtil.PARAM_NAME_IPC_PNAME), 
					savedInstanceState.getString(IntentUtil.PARAM_NAME_IPC_EVENTID), 
					savedInstanceState.getString(IntentUtil.PARAM_NAME_IPC_MESSAGEBODY), 
					savedInstanceState.getBoolean(IntentUtil.PARAM_NAME_IPC_AUTOOPEN, true), 
					savedInstanceState.getBoolean(IntentUtil.PARAM_NAME_IPC_AUTOACTIVE, true), 
					savedInstanceState.getString(IntentUtil.PARAM_NAME_IPC_ENTERANIM));
			return backupInitIntent;
		}
		
		return currentIntent;
	}
	
	@Override
	protected void onResume() {
		// Pairs with removeTopLatest in onDestroy.
		if(this instanceof BaseLocalTopActivity || this instanceof BaseTopActivity){
			//记录 top activity
			GmActivityManager.getInstance().setTopLatest(this);
		}
		super.onResume();
		//第一次onResume（紧随oncreate）时跳过检查
		if(doHeartBeatChkOnResume){
			// MainActivity never repeats the check on resume; other activities ask LoginManager
			// with FromWhere.OnResume and restart the heartbeat each time they resume.
			if(!MainActivity.class.isInstance(this)){
				//不需要心跳时，不检查登录
				if(isNeedHeartBeat()){
					LoginManager.getInstance().happyHeartbeatAndLogin(this, LoginManager.FromWhere.OnResume);
					this.startService(IntentUtil.genHeartBeatStartIntent(this));
				}else{
					this.startService(IntentUtil.genHeartBeatPauseIntent(this));
				}
			}
		}else{
			doHeartBeatChkOnResume = true;
		}
	}
	
	//打印当前任务栈信息，不显示菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i(getLogTag(), "print task");
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		// At most 50 tasks are listed.
		List<ActivityManager.RunningTaskInfo> rts = am.getRunningTasks(50);
		for(ActivityManager.RunningTaskInfo r:rts){
			Log.i(getLogTag(), "taskinfo:"+r.baseActivity+"|"+r.topActivity);
		}
		return false;
	}
	
	/**
	 * Puts {"$$authInfo$$": {"GSESSIONID": …, "loginTicket": …}} into messageBody, reading both
	 * values from the global HTTP client's cookies for "." plus the app domain.
	 */
	public static final void gapiSetAuth2MessageBody(JSONObject messageBody){
		HttpClient globalHc = HcFactory.getGlobalHc();
		Cookie gsessionCookie = globalHc.findCookie(globalHc.getCookies(), "GSESSIONID", "."+BaseApplication.getDomain());
		Cookie loginTicketCookie = globalHc.findCookie(globalHc.getCookies(), "loginTicket", "."+BaseApplication.getDomain());
		JSONObject authInfo = new JSONObject();
		// Any exception is swallowed; because authInfo goes into messageBody last, a failure on
		// either cookie leaves messageBody without the key.
		try{
			authInfo.put("GSESSIONID", gsessionCookie.getValue());
			authInfo.put("loginTicket", loginTicketCookie.getValue());
			messageBody.put("$$authInfo$$", authInfo);
		}catch(Exception e){
		}
	}

}
