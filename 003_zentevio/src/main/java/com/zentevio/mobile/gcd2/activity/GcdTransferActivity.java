/*
 * Hosts the transfer-management screen, built from a header fragment and a list fragment, and
 * forwards outside refresh signals to the list. On create, the activity reads an optional JSON
 * string carried as the launching intent's action and passes its "type" to the list fragment. It
 * then subscribes to the global "gcd_transfer_setting_change" event and registers one broadcast
 * receiver for three refresh actions. Upload and download refreshes reach the list only after
 * setReady(true) and only when the broadcast has extras. Album-backup refreshes skip that gate.
 * onDestroy unregisters the receiver.
 */
package com.zentevio.mobile.gcd2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.gcd2.components.transfer.GcdTransferHeaderFrag;
import com.zentevio.mobile.gcd2.components.transfer.GcdTransferListFrag;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 传输管理
 *
 */
public class GcdTransferActivity extends BaseLocalActivity {
	
	private BroadcastReceiver receiver = null;
	/**
	 * Gate for upload and download refreshes; it stays false until some caller passes true to
	 * setReady.
	 */
	private boolean isReady = false;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		initComponents();
		configEvent();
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
		// receiver is still null if configEvent never ran, so the unregister step is skipped.
		if (null != receiver) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public void setReady(boolean isReady) {
		this.isReady = isReady;
	}
	
	private void initComponents() {
		setContentView(R.layout.l_gcd2_transfer);
		getWindow().setBackgroundDrawable(null);
		//action 中携带 JSON，取出 type 参数传给列表
		Intent intent = getIntent();
		Bundle param = null;
		// The action string is parsed as JSON. For example, {"type":"a"} gives the list the
		// argument type="a", and a JSON object without "type" gives an empty string. If parsing
		// fails, param stays null and the list fragment gets no arguments.
		if (null != intent.getAction()) {
			try {
				JSONObject messageBody = new JSONObject(intent.getAction());
				param = new Bundle();
				param.putString("type", 
						messageBody.optString("type"));
			} catch (JSONException e) {
				Log.e(getLogTag(), "initComponents() error: " + e.getMessage());
			}
		}
		
		//header
		Fragment gcdTransferHeaderFrag = new GcdTransferHeaderFrag();
		//list
		Fragment gcdTransferListFrag = new GcdTransferListFrag();
		if (null != param) {
			gcdTransferListFrag.setArguments(param);
		}
		
		//set fragment
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The tags are how getCurrentHeaderFrag and getCurrentListFrag find these fragments later.
		ft.replace(R.id.gcd2TransferHeader, gcdTransferHeaderFrag, GcdTransferHeaderFrag.TAG);
		ft.replace(R.id.gcd2TransferList, gcdTransferListFrag, GcdTransferListFrag.TAG);
		ft.commit();
	}
	
	private void configEvent() {
		gapiAddGlobalEvtListener("gcd_transfer_setting_change", new IGcontext.GlobalEvtListener() {
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				Log.e(getLogTag(), "Event " + "gcd_transfer_setting_change" + 
						" happen : " + ((messageBody != null) ? messageBody.toString() : ""));
				//设置随后续变化而变的
				getCurrentListFrag().doTransferSettingChange();
			}
		});
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ALBUM_BACKUP_SERVICE_ACTION_REFRESH");
		intentFilter.addAction("UPLOAD_SERVICE_ACTION_REFRESH");
		intentFilter.addAction("DOWNLOAD_SERVICE_ACTION_REFRESH");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The tag lookup returns null until the transaction commits and the fragment is
				// attached, so broadcasts that arrive earlier are dropped.
				if (null != getCurrentListFrag()) {
					String action = intent.getAction();
					Bundle param = intent.getExtras();
					if (action != null) {
						// Album-backup refreshes are forwarded even when extras are null and
						// isReady is false.
						if ("ALBUM_BACKUP_SERVICE_ACTION_REFRESH".equals(action)) {
							getCurrentListFrag().refreshAutoBackupView(param);
						} else if (param != null && isReady) {
							if ("UPLOAD_SERVICE_ACTION_REFRESH".equals(action)) {
								getCurrentListFrag().refreshUploadItemView(param);
							} 
							else if ("DOWNLOAD_SERVICE_ACTION_REFRESH".equals(action)){
								getCurrentListFrag().refreshDownloadItemView(param);
							}
						}
					}
				}
			}
		};
		gapiRegisterReceiverInner(receiver, intentFilter);
	}
	
	public GcdTransferHeaderFrag getCurrentHeaderFrag() {
		return (GcdTransferHeaderFrag)getSupportFragmentManager()
				.findFragmentByTag(GcdTransferHeaderFrag.TAG);
	}
	
	/**
	 * Looked up on every call rather than cached, so callers always get the fragment currently
	 * attached under the tag.
	 */
	public GcdTransferListFrag getCurrentListFrag() {
		return (GcdTransferListFrag)getSupportFragmentManager()
				.findFragmentByTag(GcdTransferListFrag.TAG);
	}
}
