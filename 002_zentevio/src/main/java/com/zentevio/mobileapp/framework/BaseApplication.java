/*
 * Base Application that sets up shared process state and exposes it through static getters.
 * onCreate stores the instance, clears LayoutInflater's cached view constructors, builds a
 * main-thread Handler for runInMain, picks up an OSGi BundleContext if an activator set one, and
 * enables WebView cookies. When this is not the host package's own main process, or it runs as a
 * plugin, it loads login cookies and user info from a content provider. Outside plugin mode it
 * installs a crash handler that appends a report to a local file, then uploads any earlier report
 * and deletes it once the server answers.
 */
package com.zentevio.mobileapp.framework;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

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
import java.lang.reflect.Constructor;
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

/**
 * 我们所有应用的Application必须集成此类 注意值问题： 如果是独立运行： getPackageName()和 getProcessName()
 * 值都为主程序包名
 * 
 * 如果作为插件启动，getPackageName()会是某个androidApp的包，getProcessName()会是主程序包名
 */

public class BaseApplication extends Application {

	private static String dynDomain;
	/**
	 * Set by AppCloseCbRoster's receiver; while true, the crash handler deletes the stack file
	 * instead of writing a report.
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

	private static BaseApplication baseApplication = null;

	/**
	 * Returns null, after logging, until initCommon has run during onCreate.
	 */
	public static BaseApplication getApp() {
		if (baseApplication == null) {
			Log.e("BaseApplication", "baseApplication not inited !!");
		}
		return baseApplication;
	}

	/**
	 * 获取宿主域名
	 * 
	 * @return 宿主域名
	 */
	public static String getDomain() {
		// Read from the host service's meta-data and cached; a blank result is not cached, so the
		// lookup repeats on each call until it yields a value.
		if (StringUtils.isBlank(dynDomain)) {
			dynDomain = getServiceMetaData("dynDomain");
		}
		return dynDomain;
	}

	/** A meta-data value of the host's OsService, where the host keeps its settings. */
	public static String getServiceMetaData(String name) {
		// 从android:name指定类中得到 OsService
		ComponentName myService = new ComponentName("com.zentevio.mobile",
				"com.zentevio.mobile.service.OsService");
		// Uses the static baseApplication, so it only works after initCommon. Returns null when
		// the host service's component is not found.
		PackageManager pm = baseApplication.getPackageManager();
		ServiceInfo s;
		try {
			s = pm.getServiceInfo(myService, PackageManager.GET_META_DATA);
			return s.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String httpCommonHost = null;
	private static String httpDownloadHost = null;
	private static String httpUploadHost = null;
	private static String httpAssetHost = null;

	public static String httpCommonHost() {
		// When the domain is blank, the URL is returned but not cached, so a later call retries
		// the lookup. Once a domain is found, the prefix web. joined to it is kept for the life of
		// the process.
		if (StringUtils.isBlank(httpCommonHost)) {
			String domain = BaseApplication.getDomain();
			if (StringUtils.isBlank(domain)) {
				return "http://web." + domain;
			}
			httpCommonHost = "http://web." + domain;
		}
		return httpCommonHost;
	}

	public static String httpDownloadHost() {
		// Same caching as httpCommonHost, with the download. prefix.
		if (StringUtils.isBlank(httpDownloadHost)) {
			String domain = BaseApplication.getDomain();
			if (StringUtils.isBlank(domain)) {
				return "http://download." + domain;
			}
			httpDownloadHost = "http://download." + domain;
		}
		return httpDownloadHost;
	}

	public static String httpUploadHost() {
		// Same caching as httpCommonHost, with the upload. prefix.
		if (StringUtils.isBlank(httpUploadHost)) {
			String domain = BaseApplication.getDomain();
			if (StringUtils.isBlank(domain)) {
				return "http://upload." + domain;
			}
			httpUploadHost = "http://upload." + domain;
		}
		return httpUploadHost;
	}

	public static String httpAssetHost() {
		// Same caching as httpCommonHost, with the asset. prefix.
		if (StringUtils.isBlank(httpAssetHost)) {
			String domain = BaseApplication.getDomain();
			if (StringUtils.isBlank(domain)) {
				return "http://asset." + domain;
			}
			httpAssetHost = "http://asset." + domain;
		}
		return httpAssetHost;
	}

	private BundleContext bundleContext = null;
	private IGcontext gcontext = null;

	private Handler commonHandler = null;

	/**
	 * Task posted by runInMain; runExe logs any Exception from exe, so it does not reach the
	 * uncaught-exception handler installed in onCreate.
	 */
	public abstract static class IRunInMain {
		public final void runExe() {
			try {
				exe();
			} catch (Exception ex) {
				Log.e("BaseApplication", "", ex);
			}
		}

		protected abstract void exe();
	}

	@SuppressWarnings("unchecked")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private void initCommon() {
		// Set before anything else so that static helpers such as getServiceMetaData and getDomain
		// work during the rest of start-up.
		baseApplication = this;

		// 清空LayoutInflater缓存的View构造方法
		try {
			// sConstructorMap is a private static cache in LayoutInflater; clearing it drops
			// constructors resolved earlier. Any failure, such as the field being absent on this
			// platform version, is logged and start-up continues.
			Field tmpmapField = android.view.LayoutInflater.class
					.getDeclaredField("sConstructorMap");
			if (tmpmapField != null) {
				tmpmapField.setAccessible(true);
				Map<String, Constructor<? extends View>> tmpMap = (Map<String, Constructor<? extends View>>) tmpmapField
						.get(null);
				tmpMap.clear();
				tmpmapField.setAccessible(false);
			}
		} catch (Exception ex) {
			Log.e(getLogTag(), "initCommon", ex);
		}

		// A Handler built without a Looper binds to the calling thread, which is the main thread
		// since onCreate runs there. Each message's obj is run as an IRunInMain and the message is
		// reported as handled.
		commonHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				IRunInMain iRunInMain = (IRunInMain) msg.obj;
				if (iRunInMain != null) {
					iRunInMain.runExe();
				}
				return true;
			}
		});

		if (NetWorkUtil.checkNewWork(this)) {
			HcFactory.getGlobalHc();
		}
		// Null unless a bundle activator's start has run; isRunAsPlug depends on this value.
		bundleContext = genBundleContext();
		gcontext = new Gcontext(this);

		android.webkit.CookieSyncManager.createInstance(this);
		// setAcceptFileSchemeCookies exists only from HONEYCOMB_MR1 on, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			android.webkit.CookieManager.setAcceptFileSchemeCookies(true);
		}
		android.webkit.CookieManager.getInstance().setAcceptCookie(true);
	}

	public void runInMain(IRunInMain iRunInMain) {
		// Requires initCommon to have set commonHandler; the task runs later on the main thread,
		// not inside this call.
		commonHandler.obtainMessage(0, iRunInMain).sendToTarget();
	}

	/**
	 * 根据bundleContext判断是否以插件形式运行
	 */
	private boolean isRunAsPlug(BundleContext bundleContext) {
		// Plugin mode means a BundleContext exists and its bundle reports a non-blank activity; a
		// null context means standalone.
		return bundleContext == null ? false : !(StringUtils
				.isBlank(bundleContext.getBundle().getBundleActivity()));
	}

	/**
	 * 当前运行环境是否是以插件形式或，如果是则返回：true
	 */

	public boolean isRunAsPlug() {
		return isRunAsPlug(this.bundleContext);
	}

	/**
	 * 子类实现了此方法提供OSGI框架运行
	 */
	protected BundleContext genBundleContext() {
		// Returns what BaseBundleActivator.start stored, or null if no activator started in this
		// process.
		return BaseBundleActivator.getBundleContext();
	}

	public BundleContext getBundleContext() {
		return this.bundleContext;
	}

	public BaseApplication() {
		super();
	}

	/**
	 * Filled from the provider in onCreate or by setLoginUserInfo; genErrContent reads it for
	 * crash reports.
	 */
	private LoginUserInfo loginUserInfo = null;// 登陆用户信息

	public void setLoginUserInfo(LoginUserInfo loginUserInfoInput) {
		this.loginUserInfo = loginUserInfoInput;
	}

	public LoginUserInfo getLoginUserInfo() {
		return loginUserInfo;
	}

	protected String getLogTag() {
		return "zentevio:" + this.getClass().getName();
	}

	private String getNetWorkType() {
		// Gives text such as "info.getType():WIFI;1|info.getSubType():;0", or "no active network"
		// when the system reports none.
		String ret = "";
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info == null) {
			return ret + "no active network";
		}

		ret += "info.getType():" + info.getTypeName() + ";" + info.getType()
				+ "|";
		ret += "info.getSubType():" + info.getSubtypeName() + ";"
				+ info.getSubtype();
		return ret;
	}

	private String genErrContent(Throwable ex) {
		// Report layout: build and device fields, network state, app version name and code, the
		// uid and account cookies, the login user's id, account and name when present, then the
		// time and the full stack trace of ex.
		StringBuilder sb = new StringBuilder();
		String phoneInfo = "Product: " + android.os.Build.PRODUCT;
		phoneInfo += "\n CPU_ABI: " + android.os.Build.CPU_ABI;
		phoneInfo += "\n TAGS: " + android.os.Build.TAGS;
		phoneInfo += "\n VERSION_CODES.BASE: "
				+ android.os.Build.VERSION_CODES.BASE;
		phoneInfo += "\n MODEL: " + android.os.Build.MODEL;
		// sdk的版本
		phoneInfo += "\n SDK: " + android.os.Build.VERSION.SDK;
		phoneInfo += "\n VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE;
		phoneInfo += "\n DEVICE: " + android.os.Build.DEVICE;
		phoneInfo += "\n DISPLAY: " + android.os.Build.DISPLAY;
		phoneInfo += "\n BRAND: " + android.os.Build.BRAND;
		phoneInfo += "\n BOARD: " + android.os.Build.BOARD;
		phoneInfo += "\n FINGERPRINT: " + android.os.Build.FINGERPRINT; // 断定手机类型的，可用来区别是机型的编号
		// 和版本的ID
		phoneInfo += "\n ID: " + android.os.Build.ID;
		phoneInfo += "\n MANUFACTURER: " + android.os.Build.MANUFACTURER;
		phoneInfo += "\n USER: " + android.os.Build.USER;
		phoneInfo += "\n NETWORKTYPE: " + getNetWorkType();
		// app信息
		try {
			// If the package lookup fails, the version line is left out and the rest of the report
			// still builds.
			phoneInfo += "\n app version+1: "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName
					+ "|"
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// uid & userAccount
		final List<Cookie> cookeis = HcFactory.getGlobalHc().getCookies();
		Cookie uidcookie = HcFactory.getGlobalHc().findCookie(cookeis,
				"cookieUid", "." + BaseApplication.getDomain());
		if (uidcookie != null) {
			phoneInfo += "\n uid: " + uidcookie.getValue();
		}
		Cookie accountcookie = HcFactory.getGlobalHc().findCookie(cookeis,
				"cookieUserAccount", "." + BaseApplication.getDomain());
		if (accountcookie != null) {
			phoneInfo += "\n userAccount: " + accountcookie.getValue();
		}

		// 登陆者信息
		if (this.getLoginUserInfo() != null
				&& this.getLoginUserInfo().getUserId() != null) {
			phoneInfo += "\n UserId: " + this.getLoginUserInfo().getUserId();
		}
		if (this.getLoginUserInfo() != null
				&& this.getLoginUserInfo().getUserAccount() != null) {
			phoneInfo += "\n userAccount2: "
					+ this.getLoginUserInfo().getUserAccount();
		}
		if (this.getLoginUserInfo() != null
				&& this.getLoginUserInfo().getName() != null) {
			phoneInfo += "\n userName: " + this.getLoginUserInfo().getName();
		}

		sb.append(phoneInfo);

		final ByteArrayOutputStream strout = new ByteArrayOutputStream();
		// The stack trace is printed into memory and decoded with the platform default charset.
		final PrintStream errStream = new PrintStream(strout, true);

		ex.printStackTrace(errStream);
		sb.append("\n时间：" + (new Date()).toString());
		sb.append("\n异常栈：");
		final String stack = new String(strout.toByteArray());
		sb.append("\n" + stack);
		errStream.close();

		return sb.toString();
	}

	private void trySendReport() {
		// Runs on the HTTP client's pool because synSendErrEmail blocks for up to 10 seconds. A
		// missing stack file means nothing to send. The file is deleted only on a non-blank reply,
		// so a failed or timed-out upload leaves it for the next start.
		HcFactory //
				.getGlobalHc()
				.THREADPOOL_EXECUTOR //
				.execute(new BaseRunnalble() {
					@Override
					public void doRun() {
						String content = "";
						try {
							InputStream in = openFileInput(FrameworkConstants.LocalFiles.STACK_FILE);
							try {
								content = IOUtils.toString(in, "utf-8");
							} finally {
								IOUtils.closeQuietly(in);
							}

							String retTxt = synSendErrEmail("安卓错误报告",
									content, null);
							Log.i(getLogTag(), "trySendReport ret:" + retTxt);
							if (StringUtils.isNotBlank(retTxt)) {
								BaseApplication.this
										.deleteFile(FrameworkConstants.LocalFiles.STACK_FILE);
							}
						} catch (FileNotFoundException ex) {
							Log.i(getLogTag(), "no statck file, good!");
						} catch (IOException ex) {
							Log.i(getLogTag(), "trySendReport", ex);
						} catch (Exception ex) {
							Log.i(getLogTag(), "trySendReport", ex);
						}
					}
				});
	}

	/**
	 * 同步方式通过服务器发送错误邮件，最多等待10秒
	 */
	public String synSendErrEmail(final String subject,
			final String complainPlainInput, final Exception complainException) {
		// The latch hands the worker's reply back to this caller through retRet. After a 10-second
		// timeout or an interrupt, retRet may still be empty, and the method returns null.
		final CountDownLatch c = new CountDownLatch(1);
		final Map<String, String> retRet = new HashMap<String, String>();
		HcFactory //
				.getGlobalHc()
				.THREADPOOL_EXECUTOR //
				.execute(new BaseRunnalble() {
					@Override
					public void doRun() {
						String retTxt = "";
						try {
							// When an exception is given, its stack trace is appended after a
							// newline to the trimmed text.
							String complainPlain = StringUtils
									.trimToEmpty(complainPlainInput);
							if (complainException != null) {
								StringWriter sw = new StringWriter();
								PrintWriter pw = new PrintWriter(sw);
								complainException.printStackTrace(pw);
								complainPlain += "\n"
										+ sw.getBuffer().toString();
							}
							// Posts one form field, jsonParams, holding complainPlain and subject
							// as JSON, to the common host. Any failure leaves the reply as the
							// empty string, which callers treat as not sent.
							String url = BaseApplication.httpCommonHost()
									+ "/wb/mail/ajaxComplainMail";
							Map<String, Object> parameters = new HashMap<String, Object>();
							JSONObject json = new JSONObject();
							json.put("complainPlain", complainPlain);
							json.put("subject", subject);
							parameters.put("jsonParams", json.toString());
							retTxt = HcFactory.getGlobalHc().post(url,
									parameters, (Integer) null);
						} catch (Exception ex) {
							Log.e(getLogTag(), "synSendErrEmail", ex);
						}
						// Stored and counted down even after an exception, so a failed request
						// never makes the caller wait the full 10 seconds.
						retRet.put("ret", retTxt);
						c.countDown();
					}
				});
		try {
			c.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException ex) {
			Log.e(getLogTag(), "synSendErrEmail", ex);
		}
		return retRet.get("ret");
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate() {
		super.onCreate();
		Log.i(getLogTag(), this.getClass().getSimpleName() + " started");

		// Must run first: the code below uses baseApplication, bundleContext and the domain
		// lookups that depend on them.
		initCommon();

		if (bundleContext != null) {

		}

		// 非主程序包、插件模式或非主进程时从provider读取登录信息
		if (!(StringUtils.equals("com.zentevio.mobile", this.getPackageName())
				&& !this.isRunAsPlug() && StringUtils
				.equals("com.zentevio.mobile", getCurProcessName(this)))) {
			// 匹配provider到LoginUserInfo
			Uri uri = Uri
					.parse("content://com.zentevio.mobile.LoginInfoProvider/item");
			// The provider's single column holds JSON; the last row is read. GSESSIONID and
			// loginTicket are added for both the dotted and the bare domain, so requests to the
			// domain and its subdomains carry them.
			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(uri,
						new String[] { "longInfo" }, null, null, null);
				cursor.moveToLast();
				String loginInfoJson = cursor.getString(0);
				JSONObject o = new JSONObject(loginInfoJson);

				HcFactory.getGlobalHc().addCookie("GSESSIONID",
						o.optString("GSESSIONID"),
						"." + BaseApplication.getDomain());
				HcFactory.getGlobalHc().addCookie("loginTicket",
						o.optString("loginTicket"),
						"." + BaseApplication.getDomain());
				HcFactory.getGlobalHc().addCookie("GSESSIONID",
						o.optString("GSESSIONID"),
						BaseApplication.getDomain());
				HcFactory.getGlobalHc().addCookie("loginTicket",
						o.optString("loginTicket"),
						BaseApplication.getDomain());

				JSONObject userInfoJson = o.optJSONObject("userInfo");
				if (userInfoJson != null) {
					this.loginUserInfo = MobileJsonUtil.getGson().fromJson(
							userInfoJson.toString(), LoginUserInfo.class);
				}
			} catch (Exception ex) {
				// Any failure, including a null or empty cursor, leaves loginUserInfo null;
				// cookies added before the failure stay.
				this.loginUserInfo = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// 日志管理
		if (!isRunAsPlug(bundleContext)) {
			String pkgNameShort = LogcatHelper.getShortName(this);
			// start catch proc err
			Thread.UncaughtExceptionHandler exh = new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					Log.e(getLogTag(), "onCreate", ex);

					FileOutputStream fo = null;
					try {

						fo = openFileOutput(
								FrameworkConstants.LocalFiles.STACK_FILE,
								MODE_APPEND);
						// After the close broadcast, a crash is not reported, and the report left
						// by an earlier crash is deleted as well.
						if (!close) {
							fo.write(genErrContent(ex).getBytes("utf-8"));
							fo.flush();
							fo.close();
						} else {
							IOUtils.closeQuietly(fo);
							deleteFile(FrameworkConstants.LocalFiles.STACK_FILE);
						}
					} catch (Exception ex1) {
						ex1.printStackTrace();
					} finally {
						IOUtils.closeQuietly(fo);
					}

					try {
						// killProcess follows in case System.exit throws.
						System.exit(0);
					} catch (Exception ex2) {
						ex2.printStackTrace();
					}

					try {
						android.os.Process.killProcess(android.os.Process.myPid());
					} catch (Exception ex3) {
						ex3.printStackTrace();
					}
				}
			};
			Thread.setDefaultUncaughtExceptionHandler(exh);
			// Runs on each non-plugin start, after the handler is in place, so a report left by a
			// previous crash is retried until the server answers.
			trySendReport();
		}
	}

	public IGcontext getApplicationAsGcontext() {
		return gcontext;
	}

	/**
	 * Matches this process's pid against the running processes. Returns null when none match, and
	 * onCreate then treats the process as not the main one.
	 */
	private String getCurProcessName(Context context) {
		long start = System.currentTimeMillis();

		int pid = android.os.Process.myPid();

		ActivityManager mActivityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		long end = System.currentTimeMillis();
		Log.i(getLogTag(), "getCurProcessName need time:" + (end - start));
		return null;
	}

}
