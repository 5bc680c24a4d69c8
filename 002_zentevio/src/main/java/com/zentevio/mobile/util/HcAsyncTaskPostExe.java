/*
 * Callback for REST replies wrapped in ZentevioRestapiRes that sorts each reply into success,
 * business error or transport error, with a default tip for the failures. Replies arrive under the
 * base class's thread rules. dealOnPostExecute then drops a reply if the bound fragment has no
 * activity or the bound activity is finishing. tipType picks the tip style: a toast by default, or
 * a network-settings dialog on the given activity. sendOkData feeds data straight to ok without a
 * reply.
 */
package com.zentevio.mobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.zentevio.mobile.library.network.NetWorkUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.GFragment;

import org.apache.commons.lang.StringUtils;

/**
 * Splits a ZentevioRestapiRes into three outcomes. ok gets the data on HTTP 200 with no exception
 * and status 0. statusCodeErr runs on 200 with a missing or non-zero status. ohterErr runs
 * otherwise. Overrides that call super keep the default tips.
 */
public abstract class HcAsyncTaskPostExe <T>extends AsyncTaskPostExe<ZentevioRestapiRes<T>>{

	protected String getLogTag() {
		return "zentevio:" + this.getClass().getSimpleName();
	}
	
	/**
	 * Selects the style in ohterErrCommon; any other value shows no transport tip.
	 */
	public static final int TIPTYPE_TOAST = 0;
	public static final int TIPTYPE_CHOICE = 1;
	
	private int tipType = TIPTYPE_TOAST;
	
	/**
	 * Bound screens. When one is set, a reply arriving after that screen is gone is ignored
	 * without any callback.
	 */
	private GActivity gActivity;
	
	private GFragment gFragment;
	
	/** The screen a TIPTYPE_CHOICE dialog is shown on; a dialog needs an activity's window. */
	private Activity activity;
	
	public HcAsyncTaskPostExe() {
		
	}
	
	public HcAsyncTaskPostExe(int tipType) {
		this.tipType = tipType;
	}
	
	/**
	 * Only this constructor sets activity, which the TIPTYPE_CHOICE dialog needs.
	 */
	public HcAsyncTaskPostExe(int tipType, Activity activity) {
		this.tipType = tipType;
		this.activity = activity;
	}
	
	public HcAsyncTaskPostExe(GActivity gActivity) {
		this.gActivity = gActivity;
	}
	
	public HcAsyncTaskPostExe(GFragment gFragment) {
		this.gFragment = gFragment;
	}
	
	public HcAsyncTaskPostExe(Object token) {
		super(token);
	}
	
	public HcAsyncTaskPostExe(boolean syn) {
		super(syn);
	}
	
	private void dealOnPostExecute(ZentevioRestapiRes<T> ret,  Object token) {
		try {
			// Each constructor binds at most one of the two. With neither bound, every reply is
			// handled.
			if(gFragment!=null) {
				if(gFragment.getActivity() ==null) {
					return;
				}
			} else if(gActivity != null) {
				if(gActivity.isFinishing()) {
					return;
				}
			}
			
			// Example: code 200, no exception and status 5 go to statusCodeErr, while code 404
			// goes to ohterErr even if status is 0.
			if (ret.getHttpCode() == 200
					&& ret.getException() == null) {
				if (ret.getStatus() != null && ret.getStatus() == 0) {
					if(token == null) {
						ok(ret.getData());
					} else {
						ok(ret.getData(), token);
					}
				} else {
					if(token == null) {
						statusCodeErr(ret);
					} else {
						statusCodeErr(ret, token);
					}
				}
			} else {
				if(token == null) {
					ohterErr(ret.getHttpCode(), ret.getException());
				} else {
					ohterErr(ret.getHttpCode(), ret.getException(), token);
				}
			}
		} catch (Exception e) {
			// Exceptions thrown by the subclass callbacks end here and are logged, not passed to
			// the caller.
			Log.e(getLogTag(), "ex in dealOnPostExecute!", e);
		}
	}
	
	/**
	 * Final so that every reply passes through the classification; subclasses override ok,
	 * statusCodeErr and ohterErr instead.
	 */
	@Override
	protected final void onPostExecute(ZentevioRestapiRes<T> ret) {
		dealOnPostExecute(ret,  null);
	}
	
	@Override
	protected final void onPostExecute(ZentevioRestapiRes<T> t, Object token) {
		dealOnPostExecute(t,token);
	}
	
	protected void ok(T data, Object token) {
		
	}

	protected void ok(T data) {

	}

	private void ohterErrCommon(int httpCode, Exception e) {
		// Coming from dealOnPostExecute this always holds. A subclass calling super with code 200
		// and no exception gets no tip.
		if (httpCode != 200 || e != null) {
			switch (tipType) {
			case TIPTYPE_TOAST: {
				// NetWorkUtil.checkNewWork on the application context decides which of the two
				// toasts appears.
				if (NetWorkUtil.checkNewWork(BaseApplication.getApp())) {
					Toast t = Toast.makeText(BaseApplication.getApp(),
							"网络异常", Toast.LENGTH_SHORT);
					t.show();
				} else {
					Toast t = Toast.makeText(BaseApplication.getApp(),
							"网络连接不可用", Toast.LENGTH_SHORT);
					t.show();
				}
			}
				break;
			case TIPTYPE_CHOICE: {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						activity);
				builder.setTitle("连接错误")
						.setMessage("请确认您已经打开了网络连接后重新尝试")
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								})
						.setNegativeButton("设置",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// The intent is started from the application context, so
										// FLAG_ACTIVITY_NEW_TASK is needed to open the wireless
										// settings screen.
										BaseApplication
												.getApp()
												.startActivity(
														new Intent(
																Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
				break;
			}
		}
	}

	protected void ohterErr(int httpCode, Exception e, Object token) {
	   ohterErrCommon(httpCode, e);
	}
	
	protected void ohterErr(int httpCode, Exception e) {
	   ohterErrCommon(httpCode, e);
	}

	private void statusCodeErrCommon(ZentevioRestapiRes<T> ret) {
		// A null status shows nothing. Otherwise the description is logged and toasted, with a
		// generic text when it is blank.
		if (ret.getStatus() != null && ret.getStatus() != 0) {
			Log.e("business erro", "业务异常：" + ret.getDescription());
			String msg = ret.getDescription();
			if(StringUtils.isBlank(msg)) {
				msg = "业务异常";
			}
			Toast t = Toast.makeText(BaseApplication.getApp(), msg,
					Toast.LENGTH_SHORT);
			t.show();
		}
	}
	
	protected void statusCodeErr(ZentevioRestapiRes<T> ret, Object token) {
		statusCodeErrCommon(ret);
	}
	
	protected void statusCodeErr(ZentevioRestapiRes<T> ret) {
		statusCodeErrCommon(ret);
	}
	
	/**
	 * Calls ok with the given data under the same thread rules as runExecute, skipping the screen
	 * check and the classification. A non-null token picks ok(data, token).
	 */
	public final void sendOkData(final T data) {
		try {
			if(getSyn()) {
				if(getToken() == null) {
					ok(data);
				} else {
					ok(data, getToken());
				}
			} else {
				if (isInMain()) {
					if(getToken() == null) {
						ok(data);
					} else {
						ok(data, getToken());
					}
				} else {
					BaseApplication.getApp().runInMain(
							new BaseApplication.IRunInMain() {
								@Override
								public void exe() {
									if(getToken() == null) {
										ok(data);
									} else {
										ok(data, getToken());
									}
								}
							});
				}
			}
		} catch (Exception e) {
			Log.e(getLogTag(), "ex in sendOkData!", e);
		}
	}
}
