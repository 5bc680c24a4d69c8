/*
 * Singleton with two jobs: posting account-security and OS configuration requests, and keeping
 * device-local settings in the osSetting and attendance SharedPreferences files. Network methods
 * build a form-parameter map and call postAsyn with a TypeToken matching the callback's
 * ZentevioRestapiRes type. The three validate calls first agree a session key and send each value
 * as XXTEA hex. Notification getters reopen osSetting before reading so that writes from other
 * processes show up, while setters commit through the current osSp. Attendance flags treat a blank
 * stored value as on and write that default back.
 */
package com.zentevio.mobile.home.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.util.Log;

import com.zentevio.mobile.ZentevioApplication;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.platform.SessionKeyMaganer;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.JSONObjectAble;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.util.XXTEA;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.ClientProtocolException;

public class OsModel extends BaseModel {
	
	/**
	 * Per-user key prefix: genAlreadyFsKey("u1") yields "alreadyFs:u1", and a null name yields
	 * "alreadyFs:null" through string concatenation.
	 */
	private static final String OSSP_PARAM_ALREADY_FS_PREFIX = "alreadyFs:";
	public static final String OSSP_PARAM_NAVSHOWED = "navShowed3_0";
	public static final String OSSP_PARAM_SYS_NOTIFY = "sysNotify";
	public static final String OSSP_PARAM_SYS_NOTIFY_SOUND = "sysNotifySound";
	public static final String OSSP_PARAM_SYS_NOTIFY_VIBRATE = "sysNotifyVibrate";
	
	private static String genAlreadyFsKey(String username) {
		return OSSP_PARAM_ALREADY_FS_PREFIX + username;
	}
	
	/**
	 * Reads the cached osSp without reloading and defaults to false until setNavShowed has
	 * committed true.
	 */
	public boolean isNavShowed() {
		return osSp.getBoolean(OSSP_PARAM_NAVSHOWED, false);
	}
	
	/**
	 * appIds is flattened by list2str into a single apps parameter, and the reply is typed as
	 * ZentevioRestapiRes<Map<String, String>> for the callback.
	 */
	public void osUserAppStatus(Long uid, List<Long> appIds, final HcAsyncTaskPostExe<Map<String, String>> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/os/user/app/status2.json";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("uid", uid);
		parameters.put("apps", this.list2str(appIds));
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, String>>>() {
		}, hcAsyncTaskPostExe);
	}
	
	public void osTurnedInnerApps(List<String> packages, final HcAsyncTaskPostExe<Map<String, String>> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/os/config/load.json";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The package names are sent as one keys parameter through list2str.
		parameters.put("keys", this.list2str(packages));
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, String>>>() {
		}, hcAsyncTaskPostExe);
	}
	
	
	/**
	 * Async form: the callback gets the whole data map, and the blocking variant below extracts
	 * that map's "setting" entry.
	 */
	public void securePre(String username, final HcAsyncTaskPostExe<Map<String, SecureSetting>> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/ucenter/login/securePre.json";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("username", username);
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, SecureSetting>>>() {
		}, hcAsyncTaskPostExe);
	}
	
	/**
	 * Blocks the calling thread until the post returns. ClientProtocolException and IOException
	 * are caught, and either one yields null.
	 */
	public SecureSetting securePre(String username) {
		String url = BaseApplication.httpCommonHost() + "/ucenter/login/securePre.json";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("username", username);
		
		SecureSetting setting = null;
		try {
			ZentevioRestapiRes<Map<String, SecureSetting>> rep = HcFactory.getGlobalHc().post(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, SecureSetting>>>() {
			});
			// Returns the data map's "setting" entry, or null when data is null or has no such
			// entry.
			setting = rep.getData() != null ? rep.getData().get("setting") : null;
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		
		return setting;
	}
	
	public void mobileCodeSend(final HcAsyncTaskPostExe<Map<String, Object>> hcAsyncTaskPostExe) {
		// Posts an empty parameter map; emailCodeSend below has the same shape.
		String url = BaseApplication.httpCommonHost() + "/ucenter/mobileCode/send.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
		}, hcAsyncTaskPostExe);
	}
	
	public void mobileCodeValidate(String mobileCode, final HcAsyncTaskPostExe<Map<String, Object>> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/ucenter/mobileCode/validate.json";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		// keyAgree runs before getKey on each validation, so the value is encrypted with the key
		// read right after agreement rather than one held from before.
		SessionKeyMaganer.getInstance().keyAgree();
		String key = SessionKeyMaganer.getInstance().getKey();
		// Only the hex form of the XXTEA-encrypted code is sent, never the plain code.
		parameters.put("mobileCode", XXTEA.encryptToHex(mobileCode, key));
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
		}, hcAsyncTaskPostExe);
	}
	
	public void emailCodeSend(final HcAsyncTaskPostExe<Map<String, Object>> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/ucenter/emailCode/send.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
		}, hcAsyncTaskPostExe);
	}
	
	public void emailCodeValidate(String emailCode, final HcAsyncTaskPostExe<Map<String, Object>> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/ucenter/emailCode/validate.json";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		SessionKeyMaganer.getInstance().keyAgree();
		String key = SessionKeyMaganer.getInstance().getKey();
		parameters.put("emailCode", XXTEA.encryptToHex(emailCode, key));
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
		}, hcAsyncTaskPostExe);
	}
	
	public void securityQuestionValidate(String question0, String question1, String question2, String answer0, String answer1, String answer2, final HcAsyncTaskPostExe<Map<String, Object>> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/ucenter/securityQuestion/validate.json";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		// One key, read once after keyAgree, encrypts all six question and answer values.
		SessionKeyMaganer.getInstance().keyAgree();
		String key = SessionKeyMaganer.getInstance().getKey();
		parameters.put("question0", XXTEA.encryptToHex(question0, key));
		parameters.put("question1", XXTEA.encryptToHex(question1, key));
		parameters.put("question2", XXTEA.encryptToHex(question2, key));
		parameters.put("answer0", XXTEA.encryptToHex(answer0, key));
		parameters.put("answer1", XXTEA.encryptToHex(answer1, key));
		parameters.put("answer2", XXTEA.encryptToHex(answer2, key));
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
		}, hcAsyncTaskPostExe);
	}
	
	/**
	 * Opened in the constructor and replaced by each notification getter, so setters write through
	 * whichever instance was opened last.
	 */
	private SharedPreferences osSp = null;
	@SuppressLint("InlinedApi")
	private OsModel() {
		// MODE_MULTI_PROCESS is used from API 11 on; older releases fall back to MODE_PRIVATE.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.osSp = ZentevioApplication.getApp().getSharedPreferences("osSetting", Context.MODE_MULTI_PROCESS);
		} else {
			this.osSp = ZentevioApplication.getApp().getSharedPreferences("osSetting", Context.MODE_PRIVATE);
		}
	}
	
	public void setNavShowed() {
		Editor edit = this.osSp.edit();
		edit.putBoolean(OSSP_PARAM_NAVSHOWED, true);
		// commit writes synchronously, and its boolean result is ignored.
		edit.commit();
	}
	
	@SuppressLint("InlinedApi")
	public boolean isSysNotify() {
		// reload so values written by other processes are seen
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.osSp = ZentevioApplication.getApp().getSharedPreferences("osSetting", Context.MODE_MULTI_PROCESS);
		} else {
			this.osSp = ZentevioApplication.getApp().getSharedPreferences("osSetting", Context.MODE_PRIVATE);
		}
		// Defaults to true, so notifications are on until setSysNotify(false) has been committed.
		return this.osSp.getBoolean(OSSP_PARAM_SYS_NOTIFY, true);
	}
	
	public void setSysNotify(boolean sysNotify) {
		Editor edit = this.osSp.edit();
		edit.putBoolean(OSSP_PARAM_SYS_NOTIFY, sysNotify);
		edit.commit();
	}
	
	@SuppressLint("InlinedApi")
	public boolean isSysNotifySound() {
		// Same reload as isSysNotify, so a value written by another process is read instead of a
		// stale cached one.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.osSp = ZentevioApplication.getApp().getSharedPreferences("osSetting", Context.MODE_MULTI_PROCESS);
		} else {
			this.osSp = ZentevioApplication.getApp().getSharedPreferences("osSetting", Context.MODE_PRIVATE);
		}
		// Defaults to true and logs the value read under getLogTag.
		boolean ret = this.osSp.getBoolean(OSSP_PARAM_SYS_NOTIFY_SOUND, true);
		Log.i(this.getLogTag(), "isSysNotifySound:" + ret);
		return ret;
	}
	
	public void setSysNotifySound(boolean sysNotifySound) {
		Editor edit = this.osSp.edit();
		edit.putBoolean(OSSP_PARAM_SYS_NOTIFY_SOUND, sysNotifySound);
		edit.commit();
	}
	
	@SuppressLint("InlinedApi")
	public boolean isSysNotifyVibrate() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.osSp = ZentevioApplication.getApp().getSharedPreferences("osSetting", Context.MODE_MULTI_PROCESS);
		} else {
			this.osSp = ZentevioApplication.getApp().getSharedPreferences("osSetting", Context.MODE_PRIVATE);
		}
		// Defaults to true; like the sound flag, the value read is logged.
		boolean ret = this.osSp.getBoolean(OSSP_PARAM_SYS_NOTIFY_VIBRATE, true);
		Log.i(this.getLogTag(), "isSysNotifyVibrate:" + ret);
		return ret;
	}
	
	public void setSysNotifyVibrate(boolean sysNotifyVibrate) {
		Editor edit = this.osSp.edit();
		edit.putBoolean(OSSP_PARAM_SYS_NOTIFY_VIBRATE, sysNotifyVibrate);
		edit.commit();
	}
	
	public boolean isAlreadyFs(String username) {
		// No reload here; the lookup uses the same prefixed key that setAlreadyFs writes.
		return this.osSp.getBoolean(genAlreadyFsKey(username), false);
	}
	
	/**
	 * Needs a logged-in context. The flag is set for both the account and the Zentevio email, so
	 * isAlreadyFs is true for either name. A blank email is skipped.
	 */
	public void setAlreadyFs() {
		String account = LoginManager.getInstance().getLoginCtx().getUserInfo().getUserAccount();
		
		// One editor batches the account key and the optional email key into a single commit.
		Editor edit = this.osSp.edit();
		
		edit.putBoolean(genAlreadyFsKey(account), true);
		// also mark the user's Zentevio email, if any
		String gemail = LoginManager.getInstance().getLoginCtx().getUserInfo().getZentevioEmail();
		if(StringUtils.isNotBlank(gemail)) {
			edit.putBoolean(genAlreadyFsKey(gemail), true);
		}
		
		edit.commit();
	}
	
	/**
	 * Cache of the attendance sign-in flag: null until the first read or write, after which reads
	 * skip the preferences file entirely.
	 */
	private Boolean kqSignInNotify;
	public void setKqSignInNotify(boolean on) {
        SharedPreferences settings = BaseApplication.getApp().getSharedPreferences("attendance", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        // Updates the cache and the stored "on"/"off" string together so the two stay in step.
        if (on) {
        	this.kqSignInNotify = true;
        	editor.putString("attendance.signinnotify", "on");
        } else {
        	this.kqSignInNotify = false;
        	editor.putString("attendance.signinnotify", "off");
        }
        
        editor.commit();
	}
	public boolean isKqSignInNotify() {
		if (this.kqSignInNotify == null) {
			// Only consulted while the cache is empty; a value written elsewhere later is not
			// seen.
			String current = BaseApplication.getApp().getSharedPreferences("attendance", Context.MODE_PRIVATE).getString("attendance.signinnotify", "");
            // Blank means never set: the flag becomes true and "on" is persisted. Matching is
            // case-insensitive, so "ON" gives true and "Off" gives false.
            if (StringUtils.isBlank(current)) {
            	this.kqSignInNotify = true;
            	this.setKqSignInNotify(true);
            } else if ("on".equalsIgnoreCase(current)) {
            	this.kqSignInNotify = true;
            } else if ("off".equalsIgnoreCase(current)) {
            	this.kqSignInNotify = false;
            }
		}
        return this.kqSignInNotify;
	}
	
	/**
	 * Unlike the sign-in flag, this one has no cache, so each isKqPostLocation call reads the
	 * file.
	 */
	public void setKqPostLocation(boolean on) {
        SharedPreferences settings = BaseApplication.getApp().getSharedPreferences("attendance", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (on) {
            editor.putString("attendance.postlocation", "on");
        } else {
            editor.putString("attendance.postlocation", "off");
        }
        editor.commit();
	}
	public boolean isKqPostLocation() {
        String setting = BaseApplication.getApp().getSharedPreferences("attendance", Context.MODE_PRIVATE).getString("attendance.postlocation", "");
        // A blank value writes "on" and returns true; "on" in any case returns true; any other
        // stored text, including "off", returns false.
        if (StringUtils.isBlank(setting)) {
            setKqPostLocation(true);
            return true;
        } else if ("on".equalsIgnoreCase(setting)) {
            return true;
        }
        
		return false;
	}
	
	/**
	 * Gson target of the "setting" entry in securePre responses; its primitive booleans read false
	 * when the reply omits them.
	 */
	public static class SecureSetting extends JSONObjectAble implements Serializable {
		private static final long serialVersionUID = 3805258490489935153L;
		public String mobile;
		public boolean mobileBinded;
		public String email;
		public boolean backupEmailBinded;
		public String question;
		public boolean passwdProtectionBinded;
		public List<String> questions;
		public Integer smsAvailableNum;
		public boolean securelogin;
	}
	
	@Override
	public void destroyModel() {
		// Clears the singleton; the next getInstance builds a new one and reopens the osSetting
		// preferences.
		OsModel.instance = null;
	}
	private static OsModel instance = null;
	/**
	 * Synchronized lazy creation; the first call runs the private constructor, which opens
	 * preferences through ZentevioApplication.getApp().
	 */
	public static synchronized OsModel getInstance() {
		if(OsModel.instance == null) {
			OsModel.instance = new OsModel();
		}
		return OsModel.instance;
	}
}
