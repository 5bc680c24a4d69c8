/*
 * Base for services started with an intent that carries an event id and a JSON message body; a
 * subclass receives both through onNotify. No binder is offered, so each request arrives through
 * onStartCommand.
 */
package com.zentevio.mobileapp.framework;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 用于启动已安装的app在后台做事
 */
public abstract class BaseAppService extends BaseService {
	protected abstract void onNotify(String eventId, JSONObject messageBody);
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;// 没有binder,通过发送/接收普通Intent来处理请求和响应
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String eventId = intent
				.getStringExtra(FrameworkIntentUtil.PARAM_NAME_IPC_EVENTID);
		String messageBody = intent
				.getStringExtra(FrameworkIntentUtil.PARAM_NAME_IPC_MESSAGEBODY);
		JSONObject body = null;
		try {
			// A blank body, or one that fails to parse, reaches onNotify as null; the parse error
			// is only logged.
			if (StringUtils.isNotBlank(messageBody)) {
				body = new JSONObject(messageBody);
			}
		} catch (Exception e) {
			Log.e(getLogTag(), "messageBody can't parse:" + messageBody);
		}
		this.onNotify(eventId, body);

		// START_NOT_STICKY: if the process is killed, the system does not restart the service
		// without a new intent.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter broadcastFilter = new IntentFilter();
		broadcastFilter.addAction(FrameworkConstants
				.genAppServiceActionId(this.getClass().getName()));
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
}
