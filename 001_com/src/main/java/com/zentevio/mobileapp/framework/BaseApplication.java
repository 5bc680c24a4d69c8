/*
 * Sets up each process of the app and gives static access to it. onCreate first calls initCommon,
 * which stores the instance, clears the inflater's constructor cache, builds a main-thread
 * handler, resolves the bundle context and turns on WebView cookies. Unless this is the main
 * package in its main process and not running as a plug-in, it then loads session cookies and the
 * logged-in user from a content provider. Outside plug-in mode it installs a crash handler that
 * appends a device report to a local file and ends the process, then sends any saved report in the
 * background. Server hosts are built lazily from a domain read from service meta-data.
 */
package com.zentevio.mobileapp.framework;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zentevio.mobile.library.network.NetWorkUtil;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.LogcatHelper;
import com.zentevio.mobile.util.MobileJsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.cookie.Cookie;
import org.json.JSONObject;
import org.osgi.framework.BundleContext;

public class BaseApplication extends Application {
	private BundleContext bundleContext;
	private IGcontext gcontext = null;
	private Handler commonHandler = null;
	/**
	 * Filled in onCreate from the provider's JSON or through the setter; reset to null when that
	 * load fails; its id, account and name go into crash reports.
	 */
	private LoginUserInfo loginUserInfo = null;

	public void setLoginUserInfo(LoginUserInfo loginUserInfoInput) {
		this.loginUserInfo = loginUserInfoInput;
	}

	public LoginUserInfo getLoginUserInfo() {
		return loginUserInfo;
	}

	protected String getLogTag() {
		return "zentevio:" + getClass().getName();
	}

	/**
	 * Returns an empty string when there is no active network, otherwise
	 * "info.getType():NAME;code|info.getSubType():NAME;code".
	 */
	private String getNetWorkType() {
		String ret = "";
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		// no active network
		if (info == null) {
			return ret;
		}
		ret += "info.getType():" + info.getTypeName() + ";" + info.getType() + "|";
		ret += "info.getSubType():" + info.getSubtypeName() + ";" + info.getSubtype();
		return ret;
	}

	/**
	 * Builds the crash report in a fixed order: Build fields, network type, app version as
	 * name|code, uid and account cookies for "." + domain, the login user's fields, then the time
	 * and the stack trace. A failed package lookup only drops the version line, and null cookies
	 * or fields drop their lines.
	 */
	private String genErrContent(Throwable ex) {
		StringBuilder sb = new StringBuilder();
		String phoneInfo = "Product: " + Build.PRODUCT;
		phoneInfo += "\n CPU_ABI: " + Build.CPU_ABI;
		phoneInfo += "\n TAGS: " + Build.TAGS;
		phoneInfo += "\n VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
		phoneInfo += "\n MODEL: " + Build.MODEL;
		phoneInfo += "\n SDK: " + Build.VERSION.SDK;
		phoneInfo += "\n VERSION.RELEASE: " + Build.VERSION.RELEASE;
		phoneInfo += "\n DEVICE: " + Build.DEVICE;
		phoneInfo += "\n DISPLAY: " + Build.DISPLAY;
		phoneInfo += "\n BRAND: " + Build.BRAND;
		phoneInfo += "\n BOARD: " + Build.BOARD;
		phoneInfo += "\n FINGERPRINT: " + Build.FINGERPRINT;
		phoneInfo += "\n ID: " + Build.ID;
		phoneInfo += "\n MANUFACTURER: " + Build.MANUFACTURER;
		phoneInfo += "\n USER: " + Build.USER;
		phoneInfo += "\n NETWORKTYPE: " + getNetWorkType();
		try {
			phoneInfo += "\n app version+1: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "|" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		List<Cookie> cookeis = HcFactory.getGlobalHc().getCookies();
		Cookie uidcookie = HcFactory.getGlobalHc().findCookie(cookeis, "cookieUid", "." + getDomain());
		if (uidcookie != null) {
			phoneInfo += "\n uid: " + uidcookie.getValue();
		}
		Cookie accountcookie = HcFactory.getGlobalHc().findCookie(cookeis, "cookieUserAccount", "." + getDomain());
		if (accountcookie != null) {
			phoneInfo += "\n userAccount: " + accountcookie.getValue();
		}
		if (getLoginUserInfo() != null && getLoginUserInfo().getUserId() != null) {
			phoneInfo += "\n UserId: " + getLoginUserInfo().getUserId();
		}
		if (getLoginUserInfo() != null && getLoginUserInfo().getUserAccount() != null) {
			phoneInfo += "\n userAccount2: " + getLoginUserInfo().getUserAccount();
		}
		if (getLoginUserInfo() != null && getLoginUserInfo().getName() != null) {
			phoneInfo += "\n userName: " + getLoginUserInfo().getName();
		}
		sb.append(phoneInfo);

		ByteArrayOutputStream strout = new ByteArrayOutputStream();
		PrintStream errStream = new PrintStream(strout, true);
		// The trace is printed into an in-memory byte buffer so it can be appended as text.
		ex.printStackTrace(errStream);

		sb.append("\n时间：" + new Date().toString());
		sb.append("\n异常栈：");

		String stack = new String(strout.toByteArray());
		sb.append("\n" + stack);
		errStream.close();
		return sb.toString();
	}

	/**
	 * Runs on the shared thread pool and reads the saved report. It sends the report through
	 * synSendErrEmail, which blocks this worker for up to 10 seconds. The file is deleted only
	 * when the reply is non-blank, so a failed or timed-out send keeps the report for the next
	 * start.
	 */
	private void trySendReport() {
		HcFactory.getGlobalHc().THREADPOOL_EXECUTOR.execute(new BaseRunnalble() {
			@Override
			public void doRun() {
				try {
					InputStream in = openFileInput(FrameworkConstants.LocalFiles.STACK_FILE);
					String content;
					try {
						content = IOUtils.toString(in, "utf-8");
					} finally {
						IOUtils.closeQuietly(in);
					}
					String retTxt = synSendErrEmail("安卓错误报告", content, null);
					Log.i(getLogTag(), "trySendReport ret:" + retTxt);
					if (StringUtils.isNotBlank(retTxt)) {
						deleteFile(FrameworkConstants.LocalFiles.STACK_FILE);
					}
				} catch (FileNotFoundException e) {
					Log.i(getLogTag(), "no statck file, good!");
				} catch (IOException e) {
					Log.i(getLogTag(), "", e);
				} catch (Exception e) {
					Log.i(getLogTag(), "", e);
				}
			}
		});
	}

	/**
	 * Blocking call that posts {complainPlain, subject} as the form field jsonParams to the common
	 * host's /wb/mail/ajaxComplainMail. It returns the server text, an empty string if the post
	 * threw, or null if the wait timed out or was interrupted before the worker stored a result.
	 * The exception's stack trace, if given, is appended after the trimmed text.
	 */
	public String synSendErrEmail(final String subject, final String complainPlainInput, final Exception complainException) {
		final CountDownLatch c = new CountDownLatch(1);
		final Map<String, String> retRet = new HashMap<String, String>();
		HcFactory.getGlobalHc().THREADPOOL_EXECUTOR.execute(new BaseRunnalble() {
			@Override
			public void doRun() {
				String retTxt = "";
				try {
					String complainPlain = StringUtils.trimToEmpty(complainPlainInput);
					if (complainException != null) {
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						complainException.printStackTrace(pw);
						complainPlain += "\n" + sw.getBuffer().toString();
					}
					String url = BaseApplication.httpCommonHost() + "/wb/mail/ajaxComplainMail";

					Map<String, Object> parameters = new HashMap<String, Object>();
					JSONObject json = new JSONObject();
					json.put("complainPlain", complainPlain);
					json.put("subject", subject);

					parameters.put("jsonParams", json.toString());
					retTxt = HcFactory.getGlobalHc().post(url, parameters, (Integer) null);
				} catch (Exception e) {
					Log.e(getLogTag(), "", e);
				}
				retRet.put("ret", retTxt);
				c.countDown();
			}
		});
		try {
			// The await result is ignored; after a timeout the map is still empty, so the method
			// returns null.
			c.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Log.e(getLogTag(), "", e);
		}
		return retRet.get("ret");
	}

	protected BundleContext genBundleContext() {
		return BaseBundleActivator.getBundleContext();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(getLogTag(), getClass().getSimpleName() + " started");
		initCommon();
		if (bundleContext != null) {
		}

		// The provider is read when the package differs from the main package, when running as a
		// plug-in, or when this process is not the main package's process. Only the main package
		// in its own main process skips it.
		if (!(FrameworkConstants.ZENTEVIO_MAIN_PACKAGE_NAME.equals(getPackageName()) && !isRunAsPlug(bundleContext) && FrameworkConstants.ZENTEVIO_MAIN_PACKAGE_NAME.equals(getCurProcessName(this)))) {
			Uri uri = Uri.parse("content://" + "com.zentevio.mobile.LoginInfoProvider" + "/item");
			Cursor cursor = getContentResolver().query(uri, new String[] { "longInfo" }, null, null, null);
			try {
				// Only the last row is used. A null cursor or an empty result throws here, and the
				// catch then leaves loginUserInfo null.
				cursor.moveToLast();
				String loginInfoJson = cursor.getString(0);
				JSONObject o = new JSONObject(loginInfoJson);
				// Each cookie is added for both ".domain" and the bare domain, so it matches
				// subdomains and the exact host.
				HcFactory.getGlobalHc().addCookie("GSESSIONID", o.optString("GSESSIONID"), "." + getDomain());
				HcFactory.getGlobalHc().addCookie("loginTicket", o.optString("loginTicket"), "." + getDomain());
				HcFactory.getGlobalHc().addCookie("GSESSIONID", o.optString("GSESSIONID"), getDomain());
				HcFactory.getGlobalHc().addCookie("loginTicket", o.optString("loginTicket"), getDomain());
				JSONObject userInfoJson = o.optJSONObject("userInfo");
				if (userInfoJson != null) {
					loginUserInfo = MobileJsonUtil.getGson().fromJson(userInfoJson.toString(), LoginUserInfo.class);
				}
			} catch (Exception e1) {
				loginUserInfo = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		// The crash handler and report upload are only set up when not hosted as a plug-in.
		if (!isRunAsPlug(bundleContext)) {
			{
				String pkgNameShort = LogcatHelper.getShortName(this);
				Thread.UncaughtExceptionHandler exh = new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread thread, final Throwable ex) {
						Log.e(getLogTag(), "", ex);
						try {
							// Append mode lets reports from several crashes pile up until one send
							// succeeds. While the static close flag is set, the pending file is
							// deleted instead, so that crash leaves no report.
							FileOutputStream fo = openFileOutput(FrameworkConstants.LocalFiles.STACK_FILE, Context.MODE_APPEND);
							if (close) {
								deleteFile(FrameworkConstants.LocalFiles.STACK_FILE);
							} else {
								fo.write(genErrContent(ex).getBytes("utf-8"));
								fo.flush();
								fo.close();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// killProcess runs only if System.exit returns or throws.
						try {
							System.exit(0);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							android.os.Process.killProcess(android.os.Process.myPid());
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				};
				Thread.setDefaultUncaughtExceptionHandler(exh);
				// Sends the report left by an earlier run, now that a new crash can be recorded.
				trySendReport();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private void initCommon() {
		baseApplication = this;
		try {
			Field tmpmapField = LayoutInflater.class.getDeclaredField("sConstructorMap");
			if (tmpmapField != null) {
				tmpmapField.setAccessible(true);
				Map tmpMap = (Map) tmpmapField.get(null);
				tmpMap.clear();
				tmpmapField.setAccessible(false);
			}
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
		// The handler uses the looper of the calling thread, which is the main thread when called
		// from onCreate. runInMain posts IRunInMain objects to it.
		commonHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				IRunInMain cb = (IRunInMain) msg.obj;
				if (cb != null) {
					cb.runExe();
				}
				return true;
			}
		});

		// The shared HTTP client is created early only when a network is available.
		if (NetWorkUtil.checkNewWork(this)) {
			HcFactory.getGlobalHc();
		}

		bundleContext = genBundleContext();
		gcontext = new Gcontext(this);

		CookieSyncManager.createInstance(this);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			CookieManager.setAcceptFileSchemeCookies(true);
		}

		CookieManager.getInstance().setAcceptCookie(true);
	}

	/**
	 * runExe catches and logs any exception from exe, so a failing task does not reach the main
	 * looper.
	 */
	public static abstract class IRunInMain {
		public final void runExe() {
			try {
				exe();
			} catch (Exception e) {
				Log.e("BaseApplication", "", e);
			}
		}

		protected abstract void exe();
	}

	/**
	 * Valid only after onCreate, since commonHandler is null until initCommon runs.
	 */
	public void runInMain(IRunInMain iRunInMain) {
		commonHandler.obtainMessage(0, iRunInMain).sendToTarget();
	}

	/**
	 * True only when a bundle context exists and its bundle's activity name is non-blank.
	 */
	private boolean isRunAsPlug(BundleContext bundleContext) {
		return bundleContext == null ? false : StringUtils.isNotBlank(bundleContext.getBundle().getBundleActivity());
	}

	public boolean isRunAsPlug() {
		return isRunAsPlug(bundleContext);
	}

	public BundleContext getBundleContext() {
		return bundleContext;
	}

	/**
	 * Read by the crash handler to choose between writing the report and deleting it.
	 */
	private static boolean close = false;

	public static void setClose() {
		close = true;
	}

	public static void resetClose() {
		close = false;
	}

	public static boolean getClose() {
		return close;
	}

	private static BaseApplication baseApplication;

	/**
	 * Logs but still returns null when called before onCreate.
	 */
	public static BaseApplication getApp() {
		if (baseApplication == null) {
			Log.e("BaseApplication", "baseApplication not inited !!");
		}
		return baseApplication;
	}

	private static String dynDomain;

	/**
	 * Reads the "dynDomain" meta-data of the main package's OsService component through the static
	 * instance. The value is cached once non-blank, so the lookup repeats only while it is blank.
	 * It stays null if the component is not found.
	 */
	public static String getDomain() {
		if (StringUtils.isBlank(dynDomain)) {
			ComponentName myService = new ComponentName("com.zentevio.mobile", "com.zentevio.mobile.service.OsService");
			try {
				dynDomain = baseApplication.getPackageManager().getServiceInfo(myService, PackageManager.GET_META_DATA).metaData.getString("dynDomain");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return dynDomain;
	}

	private static String httpCommonHost;
	private static String httpDownloadHost;
	private static String httpUploadHost;
	private static String httpAssetHost;

	public static String httpCommonHost() {
		if (StringUtils.isBlank(httpCommonHost)) {
			httpCommonHost = "http://web." + getDomain();
		}
		return httpCommonHost;
	}

	public static String httpDownloadHost() {
		if (StringUtils.isBlank(httpDownloadHost)) {
			httpDownloadHost = "http://download." + getDomain();
		}
		return httpDownloadHost;
	}

	public static String httpUploadHost() {
		if (StringUtils.isBlank(httpUploadHost)) {
			httpUploadHost = "http://upload." + getDomain();
		}
		return httpUploadHost;
	}

	public static String httpAssetHost() {
		if (StringUtils.isBlank(httpAssetHost)) {
			httpAssetHost = "http://asset." + getDomain();
		}
		return httpAssetHost;
	}

	public IGcontext getApplicationAsGcontext() {
		return gcontext;
	}

	/**
	 * Finds this pid in the running-process list and returns its name, or null when no entry
	 * matches; the elapsed time is logged only in that case.
	 */
	private String getCurProcessName(Context context) {
		long start = System.currentTimeMillis();
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		long end = System.currentTimeMillis();
		Log.i(getLogTag(), "getCurProcessName need time:" + (end - start));
		return null;
	}
}
