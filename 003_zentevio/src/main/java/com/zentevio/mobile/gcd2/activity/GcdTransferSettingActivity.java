/*
 * Shows two transfer settings, a Wi-Fi-only flag and automatic album backup, as checkboxes under a
 * header built directly from views instead of a fragment. Values are read from the "gcd"
 * preference group (justWifi defaults to 1, albumBackup to 0), kept in two int fields and pushed
 * to the checkboxes by refresh. Each click flips its field, writes it back, re-syncs the
 * checkboxes and fires "gcd_transfer_setting_change", which GcdTransferActivity subscribes to.
 * Back and cancel both close through gapiProcClose.
 */
package com.zentevio.mobile.gcd2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.gcd2.util.android.DySharedPreferences;

import org.json.JSONObject;

/**
 * 云盘文件传输——传输设置
 *
 */
public class GcdTransferSettingActivity extends BaseLocalActivity {

	//components
	private CheckBox justWifiCB = null;
	private CheckBox autoBackupCB = null;
	
	private View retView = null;	//返回按钮
	private View cancelView = null;	//取消按钮
	private TextView headTitle = null;	//头部标题
	private ImageView titleArrow = null; //头部标题箭头
	private Button transferButton = null;	//头部传输按钮
	private Button editButton = null;	//头部编辑按钮
	
	//sp value
	private int mJustWifi = 1;
	private int mAlbumBackup = 0;
	
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		initComponents();
		configEvent();
		//load data, which from shareprefrence
		loadData();
		//refresh view, using share prefrence data
		refresh();
	}

	@Override
	public void onBackPressed() {
		// Closes through the framework's close call instead of the default back handling.
		gapiProcClose();
	}
	
	private void initComponents() {
		setContentView(R.layout.l_gcd2_transfer_setting);
		getWindow().setBackgroundDrawable(null);
		
		//header, do not use a fragment
		retView = findViewById(R.id.gcd2ComponentHeaderRtn);
		cancelView = findViewById(R.id.gcd2ComponentHeaderCancel);
		headTitle = (TextView)findViewById(R.id.gcd2ComponentHeaderTitle);
		titleArrow = (ImageView)findViewById(R.id.gcd2ComponentHeaderArrow);
		transferButton = (Button)findViewById(R.id.gcd2ComponentHeaderBtnTransfer);
		editButton = (Button)findViewById(R.id.gcd2ComponentHeaderBtnEdit);
		// Each header view is optional, and a missing one is skipped. The header is switched to
		// cancel-only mode with the settings title.
		if (null != retView) retView.setVisibility(View.GONE);
		if (null != cancelView) cancelView.setVisibility(View.VISIBLE);
		if (null != headTitle) headTitle.setText(getString(R.string.gcd2_transferSetting_setting));
		if (null != titleArrow) titleArrow.setVisibility(View.GONE);
		if (null != transferButton) transferButton.setVisibility(View.GONE);
		if (null != editButton) editButton.setVisibility(View.GONE);
		
		//checkbox and text
		justWifiCB = (CheckBox)findViewById(R.id.gcd2TransferSettingJustWifi);
		autoBackupCB = (CheckBox)findViewById(R.id.gcd2TransferSettingAutoBackup);
	}
	
	private void configEvent() {
		//取消按钮
		if (null != cancelView) {
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		
		//check box change
		if (null != justWifiCB) {
			justWifiCB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any value other than 1 becomes 1. For example, a stored 5 turns into 1 on
					// the first click. The preference is written before the change event is fired.
					if (1 == mJustWifi) mJustWifi = 0;
					else mJustWifi = 1;
					//save data to local storage
					DySharedPreferences.putInt(GcdTransferSettingActivity.this, "gcd", "justWifi", mJustWifi);
					//refresh the setting component
					refresh();
					gapiFireGlobalEvt("gcd_transfer_setting_change", null);
				}
			});
		}
		if (null != autoBackupCB) {
			autoBackupCB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any non-zero value becomes 0, so a stored 5 turns into 0 on the first click.
					if (0 == mAlbumBackup) mAlbumBackup = 1;
					else mAlbumBackup = 0;
					DySharedPreferences.putInt(GcdTransferSettingActivity.this, "gcd", "albumBackup", mAlbumBackup);
					refresh();
					gapiFireGlobalEvt("gcd_transfer_setting_change", null);
				}
			});
		}
	}
	
	private void loadData() {
		// The defaults apply when nothing has been stored yet: Wi-Fi-only is on and backup is off.
		mJustWifi = DySharedPreferences.getInt(this, "gcd", "justWifi", 1);
		mAlbumBackup = DySharedPreferences.getInt(this, "gcd", "albumBackup", 0);
	}
	
	private void refresh() {
		// Expects both checkboxes to exist. Values other than 0 or 1 leave the checkbox state
		// unchanged.
		if (0 == mJustWifi) justWifiCB.setChecked(false);
		else if (1 == mJustWifi) justWifiCB.setChecked(true);
		if (0 == mAlbumBackup) autoBackupCB.setChecked(false);
		else if (1 == mAlbumBackup) autoBackupCB.setChecked(true);
	}
	
}
