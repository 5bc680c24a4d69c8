/*
 * Hosts the login fragment and passes it a heartbeat status from the launch message when one is
 * present. The back key is replaced with a choice dialog. The dialog offers a logout entry,
 * labelled differently when PrivateOrderUtil reports a private order, and a cancel entry. Logout
 * runs on a new thread, which then dismisses the dialog.
 */
package com.zentevio.mobile.home.activity.local;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobileapp.framework.PrivateOrderUtil;

import org.json.JSONObject;

/***
 * 登陆主窗口
 * 
 * 
 */
public class OsLoginActivity extends BaseLocalActivity {

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		this.setContentView(R.layout.l_os_login);
		this.refresh(messageBody);
	}

	private void refresh(JSONObject messageBody) {
		OsLoginFrag.Options options = new OsLoginFrag.Options();
		// Without heartBeatStatus in the message, the options keep their default value; a null
		// message is accepted.
		if (messageBody != null && messageBody.has("heartBeatStatus")) {
			options.heartBeatStatus = messageBody.optInt("heartBeatStatus");
		}
		OsLoginFrag osLoginFrag = new OsLoginFrag();
		Bundle args = new Bundle();
		args.putSerializable("options", options);
		osLoginFrag.setArguments(args);
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.root, osLoginFrag).commit();
	}

	@Override
	protected void detealUserChange() {
		Log.i(this.getLogTag(), this.getClass().getSimpleName()
				+ "rec detealUserChange not close");
	}

	@Override
	protected boolean isNeedHeartBeat() {
		return false;
	}

	/**
	 * The back key does not close this screen directly; it only opens the dialog, and super is not
	 * called.
	 */
	@Override
	public void onBackPressed() {
		// The first label is set by the private-order check below; its initial value is the same
		// one the else branch uses.
		String[] singleChoiceItems = { getResources().getString(R.string.os_logoutZentevio),
				getResources().getString(R.string.os_logoutCancel) };
		if (PrivateOrderUtil.isPrivateOrder(this)) {
			singleChoiceItems[0] = getResources().getString(R.string.os_logout);
		} else {
			singleChoiceItems[0] = getResources().getString(R.string.os_logoutZentevio);
		}
		new AlertDialog.Builder(this)
				.setTitle("")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(singleChoiceItems, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						switch (which) {
						case 0:// 退出
							// Logout runs off the UI thread; any exception is logged, and the
							// dialog is dismissed either way.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										LoginManager.getInstance().logout(
												OsLoginActivity.this, false,
												false);
									} catch (Exception e) {
										Log.e(OsLoginActivity.this.getLogTag(),
												"", e);
									}
									dialog.dismiss();
								}

							}).start();
							break;
						case 1: // 取消
							// Cancel only closes the dialog and leaves the screen as it is.
							dialog.dismiss();
							break;
						}
					}
				}).show();
	}
}
