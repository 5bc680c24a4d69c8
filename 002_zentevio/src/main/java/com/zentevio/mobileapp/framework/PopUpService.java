/*
 * A bound service that applies popup-stack operations sent to it as Messenger messages. onBind
 * returns the binder of a Messenger wrapping IncomingHandler, so clients send straight to that
 * handler. Each message's what selects add or remove, and the name is read from its Bundle under
 * PARAM_PNAME. The change goes to PopUpManager.getInstance(), and an empty message is sent back
 * through replyTo so the client's callback can run.
 */
package com.zentevio.mobileapp.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class PopUpService extends BaseService {
	
	/**
	 * IncomingHandler runs on the Looper of the thread that creates this service instance.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	/**
	 * These codes and the PARAM_PNAME key are shared with PopUpManager, which builds the messages,
	 * so both sides must keep the same values.
	 */
	public static final int OPERATE_ADD_POPUP = 0;
	public static final int OPERATE_REMOVE_POPUP = 1;
	public static final String PARAM_PNAME = "pname";
	
	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(getLogTag(), "onCreate");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(getLogTag(), "onDestroy");
	}
	
	@SuppressLint("HandlerLeak")
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			
			    // Both handled codes reply through replyTo, so senders must set it; both send
			    // paths in PopUpManager do.
			    Messenger replyTo = msg.replyTo;
			    Bundle bundle = msg.getData();
				String pname = bundle.getString(PARAM_PNAME);

				// The reply carries no data; only its arrival matters to the client.
				Message msgreturn = Message.obtain();
				switch (msg.what) {
				case OPERATE_ADD_POPUP:
					Log.i(getLogTag(), "popUp OPERATE_ADD_POPUP:" + pname);
					PopUpManager.getInstance().addPopUpForService(pname);

					try {
						replyTo.send(msgreturn);
					} catch (RemoteException e) {
						Log.e(getLogTag(), "", e);
					}

					break;
				case OPERATE_REMOVE_POPUP:
					Log.i(getLogTag(), "popUp OPERATE_REMOVE_POPUP:" + pname);
					PopUpManager.getInstance().removePopUpForService(pname);

					try {
						replyTo.send(msgreturn);
					} catch (RemoteException e) {
						Log.e(getLogTag(), "", e);
					}

					break;
				// Unknown codes go to Handler's default handling, and no reply is sent.
				default:
					Log.i(getLogTag(), "popUp default:" + pname);
					super.handleMessage(msg);
				}
			
		}
	}

}
