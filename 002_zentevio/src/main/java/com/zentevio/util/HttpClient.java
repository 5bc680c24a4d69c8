/*
 * Wraps one Apache HttpClient, backed by a thread-safe pooled connection manager, to send
 * form-encoded and multipart POSTs, GETs and file downloads, and to manage its cookie store.
 * Synchronous methods build a request, execute it on the shared client and read the body as UTF-8;
 * typed variants then parse that text with the shared Gson from MobileJsonUtil. Asynchronous
 * variants run the synchronous ones on a cached thread pool and pass results back through
 * commonHandler, which runs each CommonCb on the Looper thread that constructed this object.
 * Cookies from responses or from addCookie stay in the client's store, are sent on later requests
 * and feed addAuthParam2Url.
 */
package com.zentevio.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcSyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/*
 * 泛型方法的使用：
 * 1 需要返回类型的地方，直接使用泛型方法
 * public <T> T a(String a){}
 * 2 无需返回类型的地方，需要在泛型方法名前加上泛型声明，
 * public <T> void a(String a){}
 */
@SuppressWarnings("all")
public class HttpClient {
	private static final String TAG_PREFIX = "zentevio:httpclient";
	/**
	 * Gates the cookie-name and timing logs in the timeout post and the status log in
	 * postReturnHttpCode; the other methods log request data and response bodies regardless of
	 * this flag.
	 */
	private static final boolean DEBUG = true;
	/**
	 * Shared by every request from this instance, so its cookie store holds the session for all of
	 * them.
	 */
	private DefaultHttpClient client;
	private Handler commonHandler = null;
	/**
	 * A cached pool starts threads on demand and reuses idle ones, so concurrent async calls do
	 * not queue behind each other.
	 */
	public final ExecutorService THREADPOOL_EXECUTOR = Executors
			.newCachedThreadPool();

	/**
	 * Yields the prefix followed by "HttpClient".
	 */
	private String getLogTag() {
		return TAG_PREFIX + HttpClient.class.getSimpleName();
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must be constructed on
	 * a thread that has one; every callback posted through commonHandler later runs there.
	 */
	public HttpClient() {
		commonHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Every message sent in this class is built with obtainMessage(0, CommonCb), so
				// the cast holds; returning true marks the message handled.
				CommonCb cb = (CommonCb) msg.obj;
				cb.runExe();
				return true;
			}

		});
		// The total and per-route limits are both 100, so requests to one host can use the whole
		// pool; both timeouts are 60 000 ms.
		HttpParams params = new BasicHttpParams();
		// 设置最大连接数
		ConnManagerParams.setMaxTotalConnections(params, 100);
		// 设置每个路由最大连接数
		ConnManagerParams.setMaxConnectionsPerRoute(params,
				new ConnPerRouteBean(100));
		// HTTP协议的版本,1.1/1.0/0.9
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// 设置用户代理
		HttpProtocolParams.setUserAgent(params, "Zentevio-Client");
		// 设置内容字符集
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// 设置Http元素字符集
		HttpProtocolParams.setHttpElementCharset(params, "UTF-8");
		// 关于是否关闭expectContinue
		HttpProtocolParams.setUseExpectContinue(params, false);
		// /连接超时
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		// 请求超时
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);

		// Only the plain http scheme is registered, on port 80.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		// The thread-safe manager lets the pool threads execute requests on this one client at the
		// same time.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		this.client = new DefaultHttpClient(cm, params);
	}

	/**
	 * Writes into the client's shared params, so the value is seen by all callers of this
	 * instance; zero or negative values are rejected before anything changes.
	 */
	public void setMaxConnectionsPerRoute(int maxConnectionPerRoute) {
		if (maxConnectionPerRoute <= 0) {
			throw new IllegalArgumentException("maxConnectionPerRoute = "
					+ maxConnectionPerRoute);
		}
		HttpParams httpParameters = client.getParams();
		ConnManagerParams.setMaxConnectionsPerRoute(httpParameters,
				new ConnPerRouteBean(maxConnectionPerRoute));
	}

	public void setMaxTotalConnections(int maxTotalConnections) {
		if (maxTotalConnections <= 0) {
			throw new IllegalArgumentException("maxTotalConnections = "
					+ maxTotalConnections);
		}
		HttpParams httpParameters = client.getParams();
		ConnManagerParams.setMaxTotalConnections(httpParameters,
				maxTotalConnections);
	}

	/**
	 * Timeout is in milliseconds and must be positive; it bounds waiting for data on an open
	 * socket.
	 */
	public void setSocketTimeout(int timeout) {
		if (timeout <= 0) {
			throw new IllegalArgumentException("timeout = " + timeout);
		}
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setSoTimeout(httpParameters, timeout);
	}

	/**
	 * Timeout is in milliseconds and must be positive; it bounds establishing the connection.
	 */
	public void setConnectTimeout(int timeout) {
		if (timeout <= 0) {
			throw new IllegalArgumentException("timeout = " + timeout);
		}
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
	}

	/**
	 * Only the status code is returned; the body is never read.
	 */
	public int postReturnHttpCode(String url, Map<String, Object> parameters)
			throws ClientProtocolException, IOException {
		HttpPost httppost = new HttpPost(url);
		try {
			List<NameValuePair> data = buildPostData(parameters);
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(data, "UTF-8");
			e.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			httppost.setEntity(e);
			HttpResponse httpResponse = client.execute(httppost);
			int ret = httpResponse.getStatusLine().getStatusCode();
			if (DEBUG) {
				Log.i(TAG_PREFIX + "httpclient log", "url=" + url + ", data=" + data
						+ " , response=" + ret);
			}
			return ret;
		} finally {
			// Aborting in finally releases the connection even though the entity was left unread,
			// and also runs when execute throws.
			httppost.abort();
		}
	}

	public <T> T post(String url, Map<String, Object> parameters,
			CallBack<T> callback) throws ClientProtocolException, IOException {
		// Casting null to Integer selects the timeout overload; a bare null would be ambiguous
		// with the HttpPostSetCallback overload. A null timeout keeps the client-wide defaults.
		String ret = post(url, parameters, (Integer) null);
		return callback.call(ret);
	}

	public <T> T post(String url, Map<String, Object> parameters,
			final TypeToken<T> t) throws ClientProtocolException, IOException {
		String ret = post(url, parameters, (Integer) null);
		Type type1 = t.getType();
		long b = System.currentTimeMillis();
		// Parse failures from Gson propagate to the caller, as do the IO exceptions from the
		// request.
		T retfinal = (T) MobileJsonUtil.getGson().fromJson(ret, type1);
		long e = System.currentTimeMillis();
		return retfinal;
	}

	/**
	 * Never throws for request or parse failures: the callback always receives either the parsed
	 * result or an empty result carrying the exception and httpCode 500. It runs on the calling
	 * thread, and the parameters map must be mutable because the retry marker is put into it.
	 */
	public <D> void post(final String url,
			final Map<String, Object> parameters,
			final TypeToken<? extends ZentevioRestapiRes<D>> t,
			final HcSyncTaskPostExe<D> hcSyncTaskPostExe) {
		ZentevioRestapiRes<D> finalret = null;
		boolean isRetry = false;
		try {
			String ret = post(url, parameters, (Integer) null);
			Type type = t.getType();
			finalret = MobileJsonUtil.getGson().fromJson(ret, type);
		} catch (NoHttpResponseException e) {
			Log.e(getLogTag(), "post hcSyncTaskPostExe");
			Object object = parameters.get("androidretry");
			if (object == null) {
				// retry once, marking the parameters so the retry is not repeated
				Log.e(getLogTag(), "post hcSyncTaskPostExe retry");
				// The marker stays in the caller's map and, as an ordinary parameter, is also sent
				// as a form field on the retry; its presence makes a second
				// NoHttpResponseException end in the failure result.
				parameters.put("androidretry", "androidretry");
				post(url, parameters, t, hcSyncTaskPostExe);
				// The retry call invokes the callback itself, so returning here keeps it to one
				// invocation.
				return;
			} else {
				Log.e(getLogTag(), url + "|" + parameters, e);
				// isRetry stays false throughout, so a fresh result is always created before the
				// exception and code are set.
				if (!isRetry) {
					finalret = new ZentevioRestapiRes<D>();
				}
				finalret.setException(e);
				finalret.setHttpCode(500);
			}
		} catch (Exception e) {
			Log.e(getLogTag(), url + "|" + parameters, e);
			if (!isRetry) {
				finalret = new ZentevioRestapiRes<D>();
			}
			finalret.setException(e);
			finalret.setHttpCode(500);
		}

		hcSyncTaskPostExe.runExecute(finalret);
	}

	/**
	 * Any failure is only logged, so the callback then receives null instead of an error result; a
	 * null callback is allowed.
	 */
	public <T> void postAsyn2(final String url,
			final Map<String, Object> parameters, final TypeToken<T> t,
			final AsyncTaskPostExe<T> asyncTaskPostExe) {

		THREADPOOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				T result = null;
				try {
					String ret = post(url, parameters, (Integer) null);
					Type type1 = t.getType();
					result = (T) MobileJsonUtil.getGson().fromJson(ret, type1);
				} catch (Exception e) {
					Log.e(getLogTag(), url + "|" + parameters, e);
				}
				final T resultFinal = result;

				// Posting through commonHandler moves the callback from the pool thread onto the
				// constructing Looper thread.
				commonHandler.obtainMessage(0, new CommonCb() {
					@Override
					protected void exe() {
						if (asyncTaskPostExe != null)
							asyncTaskPostExe.runExecute(resultFinal);
					}
				}).sendToTarget();

			}
		});
	}

	/**
	 * Same retry and failure handling as the synchronous variant, but with the marker key "retry"
	 * and on a pool thread; the callback runs on the handler thread and may be null.
	 */
	public <D> void postAsyn(final String url,
			final Map<String, Object> parameters,
			final TypeToken<? extends ZentevioRestapiRes<D>> t,
			final AsyncTaskPostExe<ZentevioRestapiRes<D>> asyncTaskPostExe) {

		THREADPOOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				ZentevioRestapiRes<D> finalret = null;
				boolean isRetry = false;
				try {
					String ret = post(url, parameters, (Integer) null);

					Type type1 = t.getType();
					finalret = MobileJsonUtil.getGson().fromJson(ret, type1);
				} catch (NoHttpResponseException e) {
					Object object = parameters.get("retry");
					if (object == null) {
						parameters.put("retry", "retry");
						// The retry re-enters postAsyn and queues a new pool task instead of
						// looping here; this task returns without posting, so the callback still
						// fires once.
						postAsyn(url, parameters, t, asyncTaskPostExe);
						return;
					}
					Log.e(getLogTag(), url + "|" + parameters, e);
					if (!isRetry) {
						finalret = new ZentevioRestapiRes<D>();
					}
					finalret.setException(e);
					finalret.setHttpCode(500);
				} catch (Exception e) {
					Log.e(getLogTag(), url + "|" + parameters, e);
					if (!isRetry) {
						finalret = new ZentevioRestapiRes<D>();
					}
					finalret.setException(e);
					finalret.setHttpCode(500);
				}

				final ZentevioRestapiRes<D> finalret2 = finalret;

				commonHandler.obtainMessage(0, new CommonCb() {
					@Override
					protected void exe() {
						if (asyncTaskPostExe != null)
							asyncTaskPostExe.runExecute(finalret2);
					}
				}).sendToTarget();

			}
		});
	}

	/**
	 * Adapts a list of OnFetchListener into an HcAsyncTaskPostExe, tagging successful data with
	 * posttype and optionally showing toasts before the listeners are told about failures.
	 */
	public <D> void postAsyn(final int posttype, final String url,
			final boolean notShowMsg, final Map<String, Object> parameters,
			final TypeToken<? extends ZentevioRestapiRes<D>> t,
			final List<OnFetchListener> onFetches) {

		HcAsyncTaskPostExe<D> asyncTaskPostExe = new HcAsyncTaskPostExe<D>() {
			@Override
			public void ok(D obj) {
				// Every listener receives the same object, in list order.
				for (OnFetchListener onFetch : onFetches) {
					onFetch.onFetch(posttype, obj);
				}
			}

			@Override
			public void ohterErr(int httpCode, Exception e) {
				// A toast is shown when the code is not 200 or an exception exists, unless
				// notShowMsg is set.
				if (httpCode != 200 || e != null) {
					if (!notShowMsg) {
						Toast t = Toast.makeText(BaseApplication.getApp(),
								"网络异常", Toast.LENGTH_SHORT);
						t.show();
					}
				}
				// Replacing a null exception means listeners never receive null here.
				if (e == null)
					e = new Exception("exception is null");

				for (OnFetchListener onFetch : onFetches) {
					onFetch.ohterErr(httpCode, e);
				}

			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				// A toast appears only for a non-null, non-zero status; the text joins the
				// description, the result's own string form and, when present, the message.
				if (ret.getStatus() != null && ret.getStatus().intValue() != 0
						&& !notShowMsg) {
					String tip = "业务异常：" + ret.getDescription() + ret;
					if (ret.getMsg() != null) {
						tip += ret.getMsg();
					}
					Toast t = Toast.makeText(BaseApplication.getApp(), tip,
							Toast.LENGTH_SHORT);
					t.show();
				}

				for (OnFetchListener onFetch : onFetches) {
					onFetch.statusCodeErr(ret);
				}
			}

		};
		postAsyn(url, parameters, t, asyncTaskPostExe);

	}

	/**
	 * Defaults notShowMsg to false, so failure toasts are shown.
	 */
	public <D> void postAsyn(final int posttype, final String url,
			final Map<String, Object> parameters,
			final TypeToken<? extends ZentevioRestapiRes<D>> t,
			final List<OnFetchListener> onFetches) {
		postAsyn(posttype, url, false, parameters, t, onFetches);
	}

	/**
	 * Unlike postAsyn, request and parse exceptions propagate to the caller.
	 */
	public <D> ZentevioRestapiRes<D> postMultiPart(String url,
			Map<String, Object> parameters, final TypeToken<ZentevioRestapiRes<D>> t)
			throws Exception {

		String ret = postMultiPart(url, parameters);
		Type type1 = t.getType();

		return MobileJsonUtil.getGson().fromJson(ret,
				type1);
	}

	public <T> T postMultiPart(String url, Map<String, Object> parameters,
			CallBack<T> callback) throws ClientProtocolException, IOException {
		String ret = postMultiPart(url, parameters);
		return callback.call(ret);
	}

	/**
	 * Passing no listener makes postMultiPartProgress use a plain MultipartEntity, and no callback
	 * means the request object is never exposed.
	 */
	public String postMultiPart(String url, Map<String, Object> parameters)
			throws ClientProtocolException, IOException {
		return postMultiPartProgress(url, parameters, null, null);
	}

	/**
	 * Receives upload lifecycle events on the handler thread; the HttpPost it holds is captured
	 * before sending so each callback can pass it on, for example to abort the upload.
	 */
	public static abstract class UploadListenter<D> {
		public abstract void transferred(
				org.apache.http.client.methods.HttpPost post, int percent);

		public abstract void start(
				org.apache.http.client.methods.HttpPost post);

		public abstract void end(org.apache.http.client.methods.HttpPost post,
				ZentevioRestapiRes<D> result);

		private HttpPost httpPost;

		void setHttpPost(HttpPost h) {
			this.httpPost = h;
		}

		HttpPost getHttpPost() {
			return this.httpPost;
		}

	}

	/**
	 * No retry here: any failure, including parse errors, becomes an empty result with the
	 * exception and httpCode 500, delivered on the handler thread.
	 */
	public <D> void postMultiPartAsyn(final String url,
			final Map<String, Object> parameters,
			final TypeToken<ZentevioRestapiRes<D>> t,
			final AsyncTaskPostExe<ZentevioRestapiRes<D>> asyncTaskPostExe) {
		THREADPOOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				ZentevioRestapiRes<D> finalret = null;
				boolean isRetry = false;
				try {
					String ret = postMultiPart(url, parameters);

					Type type1 = t.getType();
					finalret = MobileJsonUtil.getGson().fromJson(ret, type1);
				} catch (Exception e) {
					Log.e(getLogTag(), "", e);
					if (!isRetry) {
						finalret = new ZentevioRestapiRes<D>();
					}
					finalret.setException(e);
					finalret.setHttpCode(500);
				}

				final ZentevioRestapiRes<D> finalret2 = finalret;

				commonHandler.obtainMessage(0, new CommonCb() {
					@Override
					protected void exe() {
						if (asyncTaskPostExe != null)
							asyncTaskPostExe.runExecute(finalret2);
					}
				}).sendToTarget();
			}
		});
	}

	/**
	 * Event order is start, zero or more transferred, then exactly one end; all are posted to the
	 * same handler with no delay, so they run in the order sent.
	 */
	public <D> void postMultiPartAsyn(final String url,
			final Map<String, Object> parameters,
			final TypeToken<ZentevioRestapiRes<D>> t,
			final UploadListenter<D> uploadListenter) {

		THREADPOOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String ret = postMultiPartProgress(url, parameters,
							new CustomMultipartEntity.ProgressListener() {
								// Starts at listener creation, so the first progress report comes
								// only after more than 500 ms of upload; a short upload may report
								// only start and end.
								private long lastNotify = System
										.currentTimeMillis();

								public void transferred(long num, final long total) {
									final long now = System.currentTimeMillis();
									// notify progress at most every 500 ms
									if (now - this.lastNotify > 500) {
										this.lastNotify = now;
										// The 1.0 forces floating-point division: num 250 of total
										// 1000 gives 100*250*1.0/1000 = 25.0, cast to 25. A total
										// of 0 would yield Infinity or NaN, which the cast turns
										// into Integer.MAX_VALUE or 0.
										final int percent = (int) (100
												* num * 1.0 / total);
										commonHandler
												.obtainMessage(
														0,
														new CommonCb() {
															@Override
															protected void exe() {
																uploadListenter
																		.transferred(
																				uploadListenter
																						.getHttpPost(),
																				percent);
															}
														}).sendToTarget();
									}
								}
							}, new HttpPostSetCallback() {
								@Override
								public void setHttpPost(HttpPost h) {
									// The post is stored before start is posted, so start and
									// every later callback receive it.
									uploadListenter.setHttpPost(h);
									commonHandler.obtainMessage(0,
											new CommonCb() {
												@Override
												protected void exe() {
													uploadListenter
															.start(uploadListenter
																	.getHttpPost());
												}
											}).sendToTarget();
								}
							});

					Type type1 = t.getType();
					final ZentevioRestapiRes<D> finalret = MobileJsonUtil
							.getGson().fromJson(ret, type1);

					commonHandler.obtainMessage(0, new CommonCb() {
						@Override
						protected void exe() {
							uploadListenter.end(uploadListenter.getHttpPost(),
									finalret);
						}
					}).sendToTarget();

				} catch (Exception e) {
					// Also reached when Gson fails to parse, so end still fires exactly once with
					// a 500 result.
					Log.e(getLogTag(), "", e);
					final ZentevioRestapiRes<D> finalret = new ZentevioRestapiRes<D>();
					finalret.setException(e);
					finalret.setHttpCode(500);

					commonHandler.obtainMessage(0, new CommonCb() {
						@Override
						protected void exe() {
							uploadListenter.end(uploadListenter.getHttpPost(),
									finalret);
						}
					}).sendToTarget();
				}
			}
		});

	}

	/**
	 * Builds the body in two passes over the map so all text fields precede file and stream parts
	 * whatever the map order; null values are skipped in both passes.
	 */
	public String postMultiPartProgress(String url,
			Map<String, Object> parameters,
			CustomMultipartEntity.ProgressListener listener,
			HttpPostSetCallback httpPostSetCallback)
			throws ClientProtocolException, IOException {
		HttpPost httppost = new HttpPost(url);
		if (httpPostSetCallback != null) {
			// The callback gets the request before execution, so another thread can abort an
			// upload in progress.
			httpPostSetCallback.setHttpPost(httppost);
		}
		try {
			MultipartEntity reqEntity = null;
			if (listener != null) {
				reqEntity = new CustomMultipartEntity(listener);
			} else {
				reqEntity = new MultipartEntity();
			}
			for (Iterator<String> ki = parameters.keySet().iterator(); ki
					.hasNext();) {
				String k = ki.next();
				Object v = parameters.get(k);
				// Files and streams are deferred to the second pass; everything else becomes a
				// text part from toString.
				if (v != null && !(v instanceof File) && !(v instanceof InputStream)) {
					String sv = v.toString();
					if (v instanceof Date) {
						// Dates become "yyyy-MM-dd HH:mm:ss" text, and this part is built without
						// the explicit UTF-8 charset given to other values.
						sv = DateUtil.getStringFromDate((Date) v,
								"yyyy-MM-dd HH:mm:ss");
						reqEntity.addPart(k, new StringBody(sv));
					} else {
						sv = v.toString();
						reqEntity.addPart(k, new StringBody(sv, Charset
								.forName("utf-8")));
					}
				}
			}

			for (Iterator<String> kii = parameters.keySet().iterator(); kii
					.hasNext();) {
				String k = kii.next();
				Object v = parameters.get(k);
				if (v != null) {
					if (v instanceof File) {
						File f = (File) v;
						FileBody fb = new FileBody(f);
						reqEntity.addPart(k, fb);
					} else if (v instanceof InputStream) {
						// The length passed is available(), which for many streams is only the
						// number of bytes readable without blocking, not the full size.
						InputStreamBody fb = new ZentevioInputStreamBody(
								(InputStream) v, "",
								((InputStream) v).available());
						reqEntity.addPart(k, fb);
					}
				}
			}
			httppost.setEntity(reqEntity);
			HttpResponse response = client.execute(httppost);
			// The body is read completely before the finally block aborts the request.
			String ret = EntityUtils.toString(response.getEntity(), "UTF-8");
			Log.i(TAG_PREFIX + "httpclient log", "url=" + url + ", para=" + parameters
					+ " , response=" + ret);
			return ret;
		} finally {
			httppost.abort();
		}
	}

	/**
	 * 
	 * @param url
	 * @param parameters
	 * @param timeoutms
	 *            only set by number
	 */
	public String post(String url, Map<String, Object> parameters,
			Integer timeoutms) throws ClientProtocolException, IOException {
		// Timing runs from here until after the body is read and is logged only when DEBUG is on.
		long start = System.currentTimeMillis();
		HttpPost httppost = new HttpPost(url);
		// A non-null timeout sets both connect and socket timeouts on this request alone; 5000
		// means 5 s for each, while other requests keep the client defaults.
		if (timeoutms != null) {
			HttpParams httpParams = httppost.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutms);
			HttpConnectionParams.setSoTimeout(httpParams, timeoutms);
			httppost.setParams(httpParams);
		}

		/*
		 * add referer,Referer is HttpHeader,Referrer is from English word
		 */
		String httpCommonHost = BaseApplication.httpCommonHost();
		// Only this overload adds the Referer header; the other post methods do not.
		httppost.addHeader("Referer", httpCommonHost);

		try {
			List<NameValuePair> data = buildPostData(parameters);
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(data, "UTF-8");
			e.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			httppost.setEntity(e);
			HttpResponse httpResponse = client.execute(httppost);
			String ret = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			long end = System.currentTimeMillis();

			if (DEBUG) {
				// only cookie names are logged, values are session secrets
				List<String> cookieNames = new ArrayList<String>();
				for (Cookie c : client.getCookieStore().getCookies()) {
					cookieNames.add(c.getName());
				}
				Log.i(TAG_PREFIX + "httpclient log", "url=" + url + "|cookies:"
						+ cookieNames);

				Log.i(TAG_PREFIX + "httpclient log", "need time:" + (end - start)
						+ " url=" + url);
			}
			return ret;
		} catch (Exception e) {
			// Checked types are rethrown unchanged after logging, so NoHttpResponseException still
			// reaches the retry logic in the callers; anything else is wrapped in a
			// RuntimeException.
			Log.e(getLogTag(), url + "|" + parameters, e);
			if (e instanceof ClientProtocolException) {
				throw (ClientProtocolException) e;
			} else if (e instanceof IOException) {
				throw (IOException) e;
			}
			throw new RuntimeException("", e);
		} finally {
			httppost.abort();
		}
	}

	/**
	 * Same form post without the Referer header, exposing the request through the callback before
	 * it executes.
	 */
	public String post(String url, Map<String, Object> parameters,
			HttpPostSetCallback httpPostSetCallback)
			throws ClientProtocolException, IOException {
		HttpPost httppost = new HttpPost(url);
		if (httpPostSetCallback != null) {
			httpPostSetCallback.setHttpPost(httppost);
		}
		try {
			List<NameValuePair> data = buildPostData(parameters);
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(data, "UTF-8");
			// This overload also sends a Content-Encoding header with the value UTF-8.
			e.setContentEncoding("UTF-8");
			e.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			httppost.setEntity(e);
			HttpResponse httpResponse = client.execute(httppost);
			String ret = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Log.i(TAG_PREFIX + "httpclient log", "url=" + url + ", data=" + data
					+ " , response=" + ret);
			return ret;
		} finally {
			httppost.abort();
		}
	}

	public <T> T get(String url, CallBack<T> callback)
			throws ClientProtocolException, IOException {
		// Uses the client-wide timeouts; the response is logged here and again inside get.
		String ret = get(url, (Integer) null);
		Log.i(TAG_PREFIX + "httpclient log", "url=" + url + ", " + " , response=" + ret);
		return callback.call(ret);
	}

	/**
	 * The body is never read; aborting in finally releases the connection.
	 */
	public int getReturnHttpCode(String url) throws ClientProtocolException,
			IOException {
		HttpGet httpget = new HttpGet(url);
		try {
			HttpResponse httpResponse = client.execute(httpget);
			int ret = httpResponse.getStatusLine().getStatusCode();
			Log.i(TAG_PREFIX + "httpclient log", "url=" + url + ", " + " , response="
					+ ret);
			return ret;
		} finally {
			httpget.abort();
		}

	}

	public String get(String url, Integer timeoutms)
			throws ClientProtocolException, IOException {
		HttpGet httpget = new HttpGet(url);
		// getParams returns the request's own params, so setting values on it affects this request
		// without a setParams call.
		if (timeoutms != null) {
			HttpParams httpParams = httpget.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutms);
			HttpConnectionParams.setSoTimeout(httpParams, timeoutms);
		}

		try {
			HttpResponse httpResponse = client.execute(httpget);
			String ret = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Log.i(TAG_PREFIX + "httpclient log", "url=" + url + ", " + " , response="
					+ ret);
			return ret;
		} finally {
			httpget.abort();
		}

	}

	/**
	 * Turns the map into form pairs in its key-iteration order, dropping entries whose key or
	 * value is null; a null or empty map yields an empty list, so an empty form body is sent.
	 */
	private List<NameValuePair> buildPostData(Map<String, Object> para) {
		List<NameValuePair> ret = null;
		if (para == null || para.size() == 0) {
			ret = new ArrayList<NameValuePair>(0);
		} else {
			ret = new ArrayList<NameValuePair>(para.size());
			for (String key : para.keySet()) {
				Object p = para.get(key);
				if (p == null || key == null) {
					continue;
				}
				String v = p.toString();
				// Dates are formatted as "yyyy-MM-dd HH:mm:ss" rather than Date.toString, matching
				// postMultiPartProgress.
				if (p instanceof Date) {
					v = DateUtil.getStringFromDate((Date) p,
							"yyyy-MM-dd HH:mm:ss");
				}
				if (key != null && p != null) {
					ret.add(new BasicNameValuePair(key, v));
				}
			}
		}
		return ret;
	}

	/**
	 * Drops all cookies, including the session ones read by addAuthParam2Url.
	 */
	public void clearCookies() {
		client.getCookieStore().clear();
	}

	public List<Cookie> getCookies() {
		return client.getCookieStore().getCookies();
	}

	public void addCookie(String key, String value, String domain) {
		addCookie(key, value, domain, null);
	}

	public void addCookie(String key, String value, String domain,
			Date expiryDate) {
		BasicClientCookie cookie = new BasicClientCookie(key, value);
		// A null domain falls back to a fixed default domain.
		cookie.setDomain(domain == null ? "app.example" : domain);
		// marks it a domain cookie, so that httpclient 4.5 sends it to the domain's hosts too
		cookie.setAttribute(ClientCookie.DOMAIN_ATTR, cookie.getDomain());
		// Path "/" makes the cookie apply to every path on the domain; without an expiry date it
		// has none set.
		cookie.setPath("/");
		if (expiryDate != null) {
			cookie.setExpiryDate(expiryDate);
		}
		client.getCookieStore().addCookie(cookie);
	}

	/**
	 * Sends the pairs as given, keeping their order and any duplicate names that a map could not
	 * hold.
	 */
	public String post(String url, List<NameValuePair> nameValuePairList)
			throws ClientProtocolException, IOException {
		HttpPost httppost = new HttpPost(url);
		try {
			UrlEncodedFormEntity e = new UrlEncodedFormEntity(nameValuePairList,
					"UTF-8");
			e.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			httppost.setEntity(e);
			HttpResponse httpResponse = client.execute(httppost);
			String ret = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Log.i(TAG_PREFIX + "httpclient log", "url=" + url + ", para="
					+ nameValuePairList + " , response=" + ret);
			return ret;
		} finally {
			httppost.abort();
		}
	}

	/**
	 * Failures are reported with transferFin(e) on the pool thread, not through commonHandler; the
	 * listener must handle that thread itself.
	 */
	@Deprecated
	public void downloadAsyn(final String url, final File file,
			final DlListener dlListener) {

		THREADPOOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					download(url, file, dlListener);
				} catch (Exception e) {
					Log.e(getLogTag(), "", e);
					dlListener.transferFin(e);
				}
			}
		});
	}

	@Deprecated
	public void download(String url, final File file, final DlListener dlListener)
			throws ClientProtocolException, IOException, Exception {
		final org.apache.http.client.methods.HttpGet hGet = new org.apache.http.client.methods.HttpGet(
				url);
		HttpResponse response = client.execute(hGet);
		HttpEntity entity = response.getEntity();
		// A missing status line or any status other than 200 aborts the request and throws before
		// any file is opened.
		if (response.getStatusLine() == null
				|| response.getStatusLine().getStatusCode() != 200) {
			hGet.abort();
			throw new Exception("StatusCode not 200");
		}
		if (entity != null) {
			// A single-thread pool runs tasks in submission order, so transferFin, queued after
			// the write loop, runs after every task submitted to bg earlier.
			final ExecutorService bg = Executors.newFixedThreadPool(1);
			// Content length is -1 when the server does not declare it, and that value is passed
			// to transferStart as is.
			long fileseiz = entity.getContentLength();
			dlListener.transferStart(fileseiz, hGet);
			FileOutputStream ori = new FileOutputStream(file);
			DlOutputStream dlo = new DlOutputStream(ori, dlListener, bg);

			try {
				InputStream input = entity.getContent();
				byte[] b = new byte[1024];
				int j = 0;
				while ((j = input.read(b)) != -1) {
					dlo.write(b, 0, j);
				}
				dlo.flush();
				dlo.close();
			} catch (Exception e) {
				// On a failed write the file is closed, the connection aborted and bg stopped with
				// shutdownNow before rethrowing, so transferFin is not queued on this path.
				IOUtils.closeQuietly(ori);
				hGet.abort();
				bg.shutdownNow();
				throw e;
			}
			Log.w(getLogTag(),
					"download perfomance end time:" + System.currentTimeMillis());
			bg.execute(new Runnable() {
				public void run() {
					dlListener.transferFin(null);
					Log.w(getLogTag(), "download perfomance transferFin time:"
							+ System.currentTimeMillis());
				}
			});
			try {
				long start = System.currentTimeMillis();
				// shutdown lets queued tasks finish; waiting up to 60 s keeps download from
				// returning before transferFin has run.
				bg.shutdown();
				bg.awaitTermination(60, TimeUnit.SECONDS);
				long use = System.currentTimeMillis() - start;
				Log.w(getLogTag(), " bg.shutdown use: " + use);
			} catch (Exception e) {
				Log.e(getLogTag(), e.getMessage(), e);
			}
		}
		if (entity != null) {
			// Consuming the rest of the entity returns the connection to the pool; a null entity
			// means no file is written and no listener is called.
			entity.consumeContent();
		}
	}

	@Deprecated
	public DlSynRet downloadSyn(String url, final File file,
			final DlSynListener dlSynListener) throws Exception {
		final org.apache.http.client.methods.HttpGet hGet = new org.apache.http.client.methods.HttpGet(
				url);
		HttpResponse response = client.execute(hGet);
		StatusLine line = response.getStatusLine();
		if (line.getStatusCode() != 200) {
			hGet.abort();
			throw new Exception("HttpStatus not ok");
		}
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			throw new Exception("entity null");
		}
		final DlSynRet ret = new HttpClient.DlSynRet();
		ret.status = DlSynRet.STATUS_OK;
		final long fileseiz = entity.getContentLength();
		// Reporting 0 of the total before writing acts as the start notification.
		dlSynListener.transfer(0, fileseiz);
		FileOutputStream ori = new FileOutputStream(file);
		DlListener dlListener = new DlListener() {

			public void transferring(long num) {
				// the listener returns true to cancel the download
				boolean status = dlSynListener.transfer(num, fileseiz);
				if (status) {
					hGet.abort();
					ret.status = DlSynRet.STATUS_CANCEL;
				}
			}

			public void transferStart(long total, HttpGet httpGet) {
			}

			public void transferFin(Exception exception) {
			}

		};
		// A null executor is passed, unlike download, which supplies its own single-thread pool.
		DlOutputStream dlo = new DlOutputStream(ori, dlListener, null);

		InputStream input = entity.getContent();
		byte[] b = new byte[1024];
		int j = 0;
		try {
			while ((j = input.read(b)) != -1) {
				dlo.write(b, 0, j);
			}
		} catch (Exception e) {
			// A read failure after cancellation is expected because abort closes the stream, so it
			// is swallowed; any other failure closes the file, aborts and rethrows.
			if (ret.status != DlSynRet.STATUS_CANCEL) {
				IOUtils.closeQuietly(ori);
				hGet.abort();
				throw e;
			}
		}
		try {
			dlo.flush();
			dlo.close();
		} catch (Exception e) {
			IOUtils.closeQuietly(ori);
			throw e;
		}
		// A cancelled download still reaches here with the file flushed and closed, holding only
		// the bytes written before abort.
		if (ret.status != DlSynRet.STATUS_CANCEL) {
			ret.status = DlSynRet.STATUS_OK;
		}
		return ret;
	}

	/**
	 * Copies the body into a caller-owned stream; only the network input is closed here, so the
	 * caller must close the output.
	 */
	public void downloadSyn(String url, OutputStream outputStream)
			throws Exception {
		BufferedInputStream input = null;
		try {
			org.apache.http.client.methods.HttpGet hGet = new org.apache.http.client.methods.HttpGet(
					url);
			HttpResponse response = client.execute(hGet);
			StatusLine line = response.getStatusLine();
			if (line.getStatusCode() != 200) {
				hGet.abort();
				throw new Exception("HttpStatus not ok");
			}
			HttpEntity entity = response.getEntity();
			input = new BufferedInputStream(entity.getContent());
			byte[] b = new byte[1024];
			int j = 0;
			while ((j = input.read(b)) != -1) {
				outputStream.write(b, 0, j);
			}
		} finally {
			IOUtils.closeQuietly(input);
		}
	}

	public static class DlSynRet {
		public static final int STATUS_OK = 0;
		public static final int STATUS_CANCEL = 1;
		public int status = STATUS_OK;
	}

	/**
	 * The response is returned unread; the connection stays leased until the caller consumes or
	 * aborts its entity.
	 */
	public HttpResponse getResponse(String url) throws IOException {
		HttpGet httpget = new HttpGet(url);
		return client.execute(httpget);
	}

	/**
	 * Builds the same form body as the other posts but leaves the response unread, so the caller
	 * must release the connection.
	 */
	public HttpResponse postResponse(String url,
			Map<String, Object> parameters) throws IOException {

		HttpPost httppost = new HttpPost(url);
		List<NameValuePair> data = buildPostData(parameters);
		UrlEncodedFormEntity e = new UrlEncodedFormEntity(data, "UTF-8");
		e.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		httppost.setEntity(e);
		return client.execute(httppost);
	}

	/**
	 * Exposes the shared client, so changes to its params or cookies affect every caller of this
	 * instance.
	 */
	public DefaultHttpClient getHttpClient() {
		return this.client;
	}

	/**
	 * An inner class so runExe can use getLogTag; catching in runExe keeps a throwing callback
	 * from escaping handleMessage.
	 */
	abstract private class CommonCb {
		protected abstract void exe();

		public final void runExe() {
			try {
				this.exe();
			} catch (Exception e) {
				Log.e(getLogTag(), "", e);
			}
		}
	}

	public interface ExecuteCb<T> {
		public void onPostExecute(T result);

	}

	public Cookie findCookie(List<Cookie> cookies, String name) {
		return findCookie(cookies, name, null);
	}

	/**
	 * Matches names exactly and, when a domain is given, also compares domains with
	 * StringUtils.equals, which accepts null; cookies named a on ".x" and on "x" both match with
	 * no domain, and the first in list order is returned.
	 */
	public Cookie findCookie(List<Cookie> cookies, String name, String domain) {
		List<Cookie> ret = new ArrayList<Cookie>();
		if (cookies != null) {
			if (domain == null) {
				for (Cookie c : cookies) {
					if (c.getName().equals(name)) {
						ret.add(c);
					}
				}
			} else {
				for (Cookie c : cookies) {
					if (c.getName().equals(name)
							&& StringUtils.equals(c.getDomain(), domain)) {
						ret.add(c);
					}
				}
			}

		}
		// Several matches are logged as an error, yet the first one is still returned; no match
		// gives null.
		if (ret.size() > 1) {
			Log.e(getLogTag(), "cookie err:" + name + " has multi values");
			return ret.get(0);
		} else if (ret.size() == 1) {
			return ret.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 使用会话登录后，调用服务端接口要把会话参数写在url后面
	 * 
	 * @param urlInput
	 * @return
	 */
	public String addAuthParam2Url(String urlInput) {
		List<Cookie> cookies = getCookies();
		// Only cookies stored under the leading-dot form of the domain match; a cookie stored
		// without the dot is not found.
		Cookie s = findCookie(cookies, "GSESSIONID", "." + BaseApplication.getDomain());
		Cookie l = findCookie(cookies, "loginTicket", "." + BaseApplication.getDomain());
		String returl = urlInput;
		// The test is a plain substring search, so a name appearing anywhere in the URL, even in
		// its path, suppresses the append.
		if (s != null && urlInput.indexOf("GSESSIONID") == -1) {
			if (urlInput.indexOf('?') != -1) {
				// With an existing query the pair is joined with "&", otherwise with "?"; for
				// example "/p" becomes "/p?GSESSIONID=v" and then "/p?GSESSIONID=v&loginTicket=w".
				returl = urlInput + "&" + s.getName() + "=" + s.getValue();
			} else {
				returl = urlInput + "?" + s.getName() + "=" + s.getValue();
			}
		}
		if (l != null && returl.indexOf("loginTicket") == -1) {
			// Checks returl rather than urlInput so the separator accounts for a session parameter
			// appended just above.
			if (returl.indexOf("?") != -1) {
				returl = returl + "&" + l.getName() + "=" + l.getValue();
			} else {
				returl = returl + "?" + l.getName() + "=" + l.getValue();
			}
		}
		return returl;
	}

}
