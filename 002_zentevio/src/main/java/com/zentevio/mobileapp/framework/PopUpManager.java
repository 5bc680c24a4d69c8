/*
 * Tracks a stack of open popup process names. Both local calls and a round trip through
 * PopUpService can change it. The plain add and remove methods edit the stack directly. The
 * callback variants bind to PopUpService once, send an add or remove code with the name and a
 * reply Messenger, and run the caller's callback when the reply comes back. The service applies
 * the change through addPopUpForService or removePopUpForService on PopUpManager.getInstance().
 * Only names whose GprocRoster context is not singleInstance count as popups. The singleton is
 * dropped when the app closes.
 */
package com.zentevio.mobileapp.framework;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.zentevio.mobile.util.AsyncTaskPostExe;

import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class PopUpManager {

	/**
	 * Names in push order, and every removal path takes the last entry; Vector makes each single
	 * add or remove synchronized.
	 */
	private List<String> popUpStack = new Vector<String>();
	private BaseApplication baseApplication;
	private static PopUpManager instance = null;
	private AppCloseCbRoster.AppCloseCb appCloseCb = new AppCloseCbRoster.AppCloseCb() {

		@Override
		public void execute() {
			destroy();

		}
	};

	/**
	 * Messenger to PopUpService, set by the first connection made in checkAndRebindService;
	 * onServiceDisconnected sets it to null, and the next callback-style call then binds again.
	 */
	private Messenger popUpService = null;

	private static String getLogTag() {
		return "zentevio:" + PopUpManager.class.getSimpleName();
	}

	private PopUpManager(BaseApplication application) {
		this.baseApplication = application;
		AppCloseCbRoster.getInstance().addCb(appCloseCb);
	}

	/**
	 * Handles the service's reply: any message, whatever its what, runs the stored callback, and a
	 * null callback makes the reply a no-op.
	 */
	@SuppressLint("HandlerLeak")
	class popUpServiceCbHandler extends Handler {

		private AsyncTaskPostExe<Void> cb = null;

		public popUpServiceCbHandler(AsyncTaskPostExe<Void> cb) {
			this.cb = cb;
		}

		@Override
		public void handleMessage(Message msg) {

			if (cb != null) {
				cb.runExecute(null);
			}
		}
	}

	/**
	 * Opens a new binding only while no service is connected; a binding that connects after
	 * another is already held is released once cb has run. cb runs after popUpService is
	 * assigned, so cb can send on it. If binding never connects, cb never runs.
	 */
	private void checkAndRebindService(final AsyncTaskPostExe<Void> cb) {
		// When already connected, no binding is made and cb runs straight away inside this call.
		if (popUpService != null) {
			if (cb != null) {
				cb.runExecute(null);
			}
			return;
		}
		Intent service = FrameworkIntentUtil.genPopUpServiceIntent();
		ServiceConnection popUpServiceConn = new ServiceConnection() {

			public void onServiceConnected(ComponentName className,
					IBinder binder) {
				boolean extra = popUpService != null;
				if (!extra) {
					popUpService = new Messenger(binder);
				}
				Log.i(getLogTag(), "popUpServiceConn connected");
				if (cb != null) {
					cb.runExecute(null);
				}
				if (extra) {
					baseApplication.unbindService(this);
				}
			}

			public void onServiceDisconnected(ComponentName className) {
				// With the Messenger cleared, the next add or remove that takes a callback binds
				// again instead of sending to a dead connection.
				popUpService = null;
				Log.i(getLogTag(), "onServiceDisconnected");
			}
		};
		// A false return is only logged; callers get no error, and their callback stays pending.
		if (!baseApplication.bindService(service, popUpServiceConn,
				Service.BIND_AUTO_CREATE)) {
			Log.e(getLogTag(), "bindService may failed");
		}

	}

	/**
	 * After destroy() sets instance to null, the next call builds a fresh manager with an empty
	 * stack and no Messenger.
	 */
	public synchronized static PopUpManager getInstance() {
		if (PopUpManager.instance == null) {
			PopUpManager.instance = new PopUpManager(BaseApplication.getApp());
		}
		return PopUpManager.instance;
	}

	/**
	 * Runs from the app-close callback; removing that callback from the roster means this manager
	 * is not called at a later close.
	 */
	private void destroy() {
		Log.i(getLogTag(), "PopUpManager destroy");
		PopUpManager.instance = null;
		AppCloseCbRoster.getInstance().removeCb(appCloseCb);
	}

	/**
	 * A blank name is never a popup, and a name with no registered context throws, so its process
	 * must be in GprocRoster first; e.g. addPopUpStack("") does nothing.
	 */
	private boolean isPopUp(String pname) {
		boolean result = false;
		if (!StringUtils.isBlank(pname)) {
			GprocRoster.GprocCtx ctx = GprocRoster.getInstance().getCtx(pname);
			if (ctx == null) {
				Log.e(getLogTag(), "pname:" + pname + " ctx is null");
				throw new RuntimeException("pname:" + pname + " ctx is null");
			}

			result = !ctx.singleInstance;

		}
		return result;
	}

	/**
	 * Local push only; there is no service round trip, and nothing happens for non-popup names.
	 */
	public void addPopUpStack(String pname) {

		if (isPopUp(pname)) {
			popUpStack.add(pname);
			Log.i(getLogTag(), "PopUpStack add:" + pname + "|"
					+ popUpStack.size());

		}

	}

	/**
	 * For a popup the push happens in the service, and cb runs when its reply arrives; for any
	 * other name cb runs at once. If binding never connects or the send throws, cb does not run.
	 */
	public void addPopUpStack(final String pname, final AsyncTaskPostExe<Void> cb) {

		if (isPopUp(pname)) {
			Log.i(getLogTag(),"PopUpStack add: to service");
			
			checkAndRebindService(new AsyncTaskPostExe<Void>() {

				@Override
				protected void onPostExecute(Void t) {
					Message message = Message.obtain();
					message.what = PopUpService.OPERATE_ADD_POPUP;
					Bundle bundle = new Bundle();
					bundle.putString(PopUpService.PARAM_PNAME, pname);
					message.setData(bundle);
					// bt and at bracket only the Handler and Messenger construction, not the round
					// trip to the service.
					long bt = System.currentTimeMillis();
					
					popUpServiceCbHandler handle = new popUpServiceCbHandler(cb);
					Messenger popUpServiceCb = new Messenger(handle);
					long at = System.currentTimeMillis();
					Log.i(getLogTag(), "need time:" + (at - bt));
					// The service answers through replyTo, and that answer is what makes
					// popUpServiceCbHandler run cb.
					message.replyTo = popUpServiceCb;

					try {
						// A RemoteException is only logged, so cb is not run for this call.
						popUpService.send(message);
					} catch (RemoteException e) {
						Log.e(getLogTag(), "", e);
					}

				}
			});

		} else {
			if (cb != null) {
				cb.runExecute(null);
			}
		}

	}
	
	/**
	 * Called from PopUpService; it pushes without the isPopUp check because the sending side
	 * already made it.
	 */
	public void addPopUpForService(String pname) {
		popUpStack.add(pname);
		Log.i(getLogTag(), "PopUpStack add:" + pname + "|"
				+ popUpStack.size());
	}

	/**
	 * Pops the top entry whatever pname is: a stack of [a, b] and removePopUp("a") leaves [a]. An
	 * empty stack is left unchanged.
	 */
	public void removePopUp(String pname) {
		if (isPopUp(pname)) {
			if (popUpStack.size() > 0) {
				popUpStack.remove(popUpStack.size() - 1);
				Log.i(getLogTag(), "PopUpStack remove:" + pname + "|"
						+ popUpStack.size());
			}

		}

	}

	/**
	 * The same pop as removePopUp but with no isPopUp check; pname is used only in the log line.
	 */
	public void removePopUpForService(String pname) {

		if (popUpStack.size() > 0) {
			popUpStack.remove(popUpStack.size() - 1);
			Log.i(getLogTag(), "PopUpStack remove:" + pname + "|"
					+ popUpStack.size());
		}
	}

	/**
	 * Mirrors the callback add path with OPERATE_REMOVE_POPUP, and the service then pops the top
	 * entry.
	 */
	public void removePopUp(final String pname, final AsyncTaskPostExe<Void> cb) {

		if (isPopUp(pname)) {
			Log.i(getLogTag(),"PopUpStack remove: to service");
			checkAndRebindService(new AsyncTaskPostExe<Void>() {

				@Override
				protected void onPostExecute(Void t) {
					Message message = Message.obtain();
					message.what = PopUpService.OPERATE_REMOVE_POPUP;
					Bundle bundle = new Bundle();
					bundle.putString(PopUpService.PARAM_PNAME, pname);
					message.setData(bundle);
					long bt = System.currentTimeMillis();
					
					popUpServiceCbHandler handle = new popUpServiceCbHandler(
							cb);
					Messenger popUpServiceCb = new Messenger(handle);
					long at = System.currentTimeMillis();
					Log.i(getLogTag(), "need time:" + (at - bt));

					message.replyTo = popUpServiceCb;
					try {
						popUpService.send(message);
					} catch (RemoteException e) {
						Log.e(getLogTag(), "", e);
					}

				}
			});
		} else {
			if (cb != null) {
				cb.runExecute(null);
			}
		}

	}

	/**
	 * True while at least one push is still waiting for its pop.
	 */
	public boolean isPopupShowing() {
		Log.i(getLogTag(), "popUpStack:" + popUpStack);
		if (popUpStack.size() > 0) {
			return true;
		}
		return false;
	}
}
