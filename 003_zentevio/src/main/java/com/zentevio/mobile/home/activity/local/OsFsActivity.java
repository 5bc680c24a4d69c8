/*
 * Picks one verification method for a secure login from the "secureSetting" object in the launch
 * message, and hosts the matching fragment. The settings JSON is converted with Gson, and a
 * fragment is built with a serializable Options holder under the key "options". That fragment
 * replaces the contents of rootFrag. When a fragment calls valicateSuc, the activity runs the
 * "fsSuc" callback on its initial message, closes itself with no animation, and starts an
 * asynchronous login using the account data carried in that message.
 */
package com.zentevio.mobile.home.activity.local;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.home.model.OsModel;
import com.zentevio.mobile.util.MobileJsonUtil;

import org.json.JSONObject;

/**
 * 安全登陆( fast Login)
 *
 *
 */
public class OsFsActivity extends BaseLocalActivity implements OsFsBaseFrag.OsFsFragNotify {
	/**
	 * Tag the fragments pass when they show and hide their loading alert.
	 */
	public static final String TAG_LOAD = "loading";
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		this.setContentView(R.layout.l_os_fs);
		this.refresh(messageBody);
	}

	private void refresh(final JSONObject messageBody) {
		// messageBody must contain a secureSetting object; if it is missing, optJSONObject returns
		// null and the toString call throws.
		JSONObject secureSettingJson = messageBody.optJSONObject("secureSetting");
		OsModel.SecureSetting secureSetting = MobileJsonUtil.getGson().fromJson(secureSettingJson.toString(), OsModel.SecureSetting.class);
		OsFsBaseFrag osFsBaseFrag = null;
		// The order sets priority: SMS first, when a mobile is bound and at least one SMS remains
		// (smsAvailableNum 0 falls through), then backup email, then security questions.
		if (secureSetting.mobileBinded && secureSetting.smsAvailableNum > 0) {
			osFsBaseFrag = new OsFsMobileFrag();
			Bundle args = new Bundle();
			OsFsMobileFrag.Options options = new OsFsMobileFrag.Options();
			options.secureSetting = secureSetting;
			args.putSerializable("options", options);
			osFsBaseFrag.setArguments(args);
		} else if (secureSetting.backupEmailBinded) {
			osFsBaseFrag = new OsFsMailFrag();
			Bundle args = new Bundle();
			com.zentevio.mobile.home.activity.local.OsFsMailFrag.Options options = new com.zentevio.mobile.home.activity.local.OsFsMailFrag.Options();
			options.secureSetting = secureSetting;
			args.putSerializable("options", options);
			osFsBaseFrag.setArguments(args);
		} else if (secureSetting.passwdProtectionBinded) {
			osFsBaseFrag = new OsFsQusetionFrag();
			Bundle args = new Bundle();
			com.zentevio.mobile.home.activity.local.OsFsQusetionFrag.Options options = new com.zentevio.mobile.home.activity.local.OsFsQusetionFrag.Options();
			options.secureSetting = secureSetting;
			args.putSerializable("options", options);
			osFsBaseFrag.setArguments(args);
		}

		// If none of the three methods is bound, no fragment is added and the screen stays empty.
		if (osFsBaseFrag == null) {
			return;
		}
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.rootFrag, osFsBaseFrag).commit();
	}
	
	/**
	 * Only logs, without closing this screen, when a user change is reported.
	 */
	@Override
	protected void detealUserChange() {
		Log.i(this.getLogTag(), this.getClass().getSimpleName() + "rec detealUserChange not close");
	}
	
	@Override
	protected boolean isNeedHeartBeat() {
		return false;
	}

	@Override
	public void valicateSuc() {
		JSONObject msgBody = this.gapiGetInitMessageBody();
		this.gapiExeJsonFunc(msgBody, "fsSuc", null);
		this.gapiProcCloseSetAnim("com.zentevio.mobileapp.framework.IGcontext.ANIM_NONE",
				"com.zentevio.mobileapp.framework.IGcontext.ANIM_NONE");

		// Login parameters come from the same initial message; a missing key yields 0, an empty
		// string or false.
		int hanBeatStatus = msgBody.optInt("heartBeatStatus");
		String account = msgBody.optString("account");
		String psd = msgBody.optString("psd");
		boolean autoLogin = msgBody.optBoolean("autoLogin");

		OsLoginUtil.doLoginAsyn(false, (BaseLocalActivity) this, hanBeatStatus, account, psd, autoLogin, false, true);
	}
	

}
