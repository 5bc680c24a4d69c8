/*
 * Sets up a WebView to show an HTML fragment. The constructor builds the page from a raw header
 * resource, a padded container div, the caller's content and a raw script resource, then loads it
 * under a base URL. The page's script calls back through the object registered as "Android". Those
 * calls are posted to the main thread with BaseApplication.runInMain and then either forwarded to
 * the WebViewCb in Options or used to resize the WebView to the content height. Options is read at
 * construction and again inside every callback.
 */
package com.zentevio.mobile.library.component.detailview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zentevio.mobile.library.base.NotObscure;
import com.zentevio.mobile.library.base.R;
import com.zentevio.mobileapp.framework.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class DetailView {

	/**
	 * Paddings default to 13 px each, and a blank baseUrl falls back to a fixed placeholder host.
	 */
	public static class Options {
		public Activity activity;
		public WebView webView;
		public String initHtml;
		public WebViewCb webViewCb;
		public boolean zoom;
		public int bodyMarginTop;
		public int bodyMarginBottom;
		public int paddingLeft = 13;
		public int paddingRigth = 13;
		public String baseUrl = "";
	}

	private Options options;

	static String getLogTag() {
		return "vendor:DetailViewUtil:";
	}

	/**
	 * Options must be filled in before construction, because initWebView runs immediately and
	 * reads webView and activity.
	 */
	public DetailView(Options options) {
		this.options = options;
		initWebView(options.webView, options.activity, options.initHtml,
				options.webViewCb, options.zoom);
	}

	@SuppressLint("NewApi")
	public void initWebView(WebView webView, Activity activity,
			String contentHtml, WebViewCb webViewCb, boolean zoom) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setBlockNetworkLoads(false);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		// This reads options.zoom rather than the zoom argument. The constructor passes the same
		// value for both.
		if (options.zoom) {
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(false);
		}
		// setDisplayZoomControls exists from API 11. Setting it false hides the on-screen zoom
		// buttons while pinch zoom stays available.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setDisplayZoomControls(false);
		}

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				Log.e(getLogTag(), message + " -- From line " + lineNumber
						+ " of " + sourceID);
			}

		});
		InputStream jsinput = activity.getResources().openRawResource(
				R.raw.detailview);
		InputStream headinput = activity.getResources().openRawResource(
				R.raw.detailheader);

		// The object is registered before the page loads, so the script can call Android.ready and
		// the other annotated methods.
		webView.addJavascriptInterface(new WvInterface(), "Android");

		String js = "";
		String header = "";
		// A failed read is logged and leaves the string empty, so the page still loads without
		// that part.
		try {
			js = IOUtils.toString(jsinput, "utf-8");
		} catch (IOException e) {
			Log.e(getLogTag(), "", e);
		}
		try {
			header = IOUtils.toString(headinput, "utf-8");
		} catch (IOException e) {
			Log.e(getLogTag(), "", e);
		}
		IOUtils.closeQuietly(jsinput);
		IOUtils.closeQuietly(headinput);

		// The script comes after the content inside the div, so when it runs, the content elements
		// above it already exist.
		String finalHtml = "<html >" + header + "<div id='divContainer' "
				+ "style='padding-left:" + options.paddingLeft + "px;"
				+ "padding-right:" + options.paddingRigth + "px;"
				+ "margin-top: " + options.bodyMarginTop + "px;"
				+ "margin-bottom: " + options.bodyMarginBottom + "px'"
				+ ">" + contentHtml + js + "</div></html>";

		String baseUrl = this.options.baseUrl;
		if (StringUtils.isBlank(baseUrl)) {
			// The base URL resolves relative links and image paths in the content.
			baseUrl = "http://vendor.example";
		}

		if (Build.VERSION.SDK_INT >= 16) {
			webView.loadDataWithBaseURL(baseUrl, finalHtml, "text/html",
					"utf-8", null);
		} else {
			webView.loadDataWithBaseURL(baseUrl, finalHtml, "text/html",
					"utf-8", null);
		}
	}

	private void enableHTML5AppCache(WebView cwv, Activity activity) {
		cwv.getSettings().setDomStorageEnabled(true);

		// 1024 * 1024 * 8 bytes is 8 MB of application cache, stored under the app's data cache
		// directory.
		cwv.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);

		String appCachePath = "/data/data/" + activity.getPackageName()
				+ "/cache";
		cwv.getSettings().setAppCachePath(appCachePath);
		cwv.getSettings().setAllowFileAccess(true);
		cwv.getSettings().setAppCacheEnabled(true);
		cwv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	public WebView getWebView() {
		return options.webView;
	}

	public class WvInterface implements NotObscure {
		// callbackvalue is a comma separated list of name=value pairs
		@JavascriptInterface
		public void imgClick(final String callbackvalue) {
			Log.i(getLogTag(), "callbackvalue:" + callbackvalue);
			if (DetailView.this.options.webViewCb != null) {
				// Bridge methods run on a WebView background thread, so parsing and the callback
				// are posted to the main thread.
				BaseApplication.getApp().runInMain(
						new BaseApplication.IRunInMain() {
							@Override
							protected void exe() {
								// Example: "src=a.png,idx=2,=x,flag=,k=a=b" gives src to a.png,
								// idx to 2, flag to an empty string, and k to "a=b". "=x" is
								// dropped because its name is empty, and a repeated name keeps its
								// last value.
								String[] ps = callbackvalue.split(",");
								Map<String, String> attrs = new HashMap<String, String>();
								if (ps != null) {
									for (int i = 0; i < ps.length; i++) {
										if (StringUtils.isNotBlank(ps[i])) {
											int eidx = ps[i].indexOf("=");
											if (eidx > 0) {
												String name = ps[i].substring(
														0, eidx);
												String value = "";
												// This is true only when at least one character
												// follows the "=".
												if (eidx + 1 <= ps[i].length() - 1) {
													value = ps[i]
															.substring(eidx + 1);
												}
												attrs.put(name, value);
											}
										}
									}
								}
								DetailView.this.options.webViewCb.imgClick(
										DetailView.this, attrs);
							}
						});
			}
		}

		@JavascriptInterface
		public void ready() {
			BaseApplication.getApp().runInMain(
					new BaseApplication.IRunInMain() {
						@Override
						protected void exe() {
							Log.i(getLogTag(), "wv ---- ready");
							if (DetailView.this.options.webViewCb != null) {
								DetailView.this.options.webViewCb
										.ready(DetailView.this);
							}
						}
					});
		}

		@JavascriptInterface
		public void notifyHeight(final int offsetHeight) {
			Log.i(getLogTag(), "wv ---- notifyHeight:" + offsetHeight);
			BaseApplication.getApp().runInMain(
					new BaseApplication.IRunInMain() {
						@Override
						protected void exe() {
							// With zoom on, the layout decides the height. Otherwise the height is
							// set to offsetHeight + 10 CSS pixels scaled by density. For example,
							// 500 at density 2.0 gives 1020 px.
							if (DetailView.this.options.zoom) {
							} else {
								int val = offsetHeight + 10;
								ViewGroup.LayoutParams lp = DetailView.this.options.webView
										.getLayoutParams();
								lp.height = (int) ((val * DetailView.this.options.activity
										.getResources()
										.getDisplayMetrics().density));
								DetailView.this.options.webView
										.setLayoutParams(lp);
							}
						}
					});
		}

		@JavascriptInterface
		public void doRefresh() {
			BaseApplication.getApp().runInMain(
					new BaseApplication.IRunInMain() {
						@Override
						protected void exe() {
							if (DetailView.this.options.webViewCb != null) {
								DetailView.this.options.webViewCb.doRefresh();
							}
						}
					});
		}
	}
}
