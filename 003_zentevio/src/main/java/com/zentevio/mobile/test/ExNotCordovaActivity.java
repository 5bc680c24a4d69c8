/*
 * Test screen that shows a downloaded web page in a plain WebView with JavaScript enabled and a
 * bridge object named "Android". A background thread fetches the page through the shared HTTP
 * client and swaps a fixed marker text. It then posts the result to the UI thread to load.
 * onCreate also logs several storage directory paths and whether a device ID is present. Page
 * scripts can call the bridge to set the WebView's network-available flag.
 */
package com.zentevio.mobile.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentevio.mobile.R;
import com.zentevio.mobile.util.HcFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class ExNotCordovaActivity extends Activity{
	/**
	 * Set in onCreate before the fetch thread or the bridge can use it; both touch it only from
	 * the UI thread.
	 */
	WebView myWebView = null;
	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ex_not_cordova);
		myWebView = (WebView)findViewById(R.id.exNotCordovaView);
		WebSettings settings = myWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Registered before any content is loaded, so the page loaded later sees the bridge
		// object.
		myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
		
		// The network call runs off the main thread, because Android rejects network access on the
		// main thread.
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					// The cast gives the null argument the type Integer, which picks the get
					// overload that takes an Integer. A null result makes indexOf throw, and the
					// last catch handles that.
					String lastRet = HcFactory.getGlobalHc().get("http://www.baidu.com", (Integer) null);
					String flag = "更多";
					int idx = lastRet.indexOf(flag);
					// A match at index 0 is skipped, so a page that starts with the marker is left
					// unchanged. replaceAll reads the marker as a regex, and this marker has no
					// special characters.
					if(idx > 0) {
						lastRet = lastRet.replaceAll(flag,"hack!!");
					}
					final String page = lastRet;
					ExNotCordovaActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					// Relative links in the page resolve against the base URL; a null MIME type
					// means the default text/html.
					myWebView.loadDataWithBaseURL("http://www.baidu.com", page, null, "utf-8", null);
					myWebView.setWebViewClient(new WebViewClient() {
						
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
							view.loadUrl(urlNewString);
							return true;
						}

						@Override
						public WebResourceResponse shouldInterceptRequest(
								WebView view, String url) {
							// Returning null lets the WebView fetch every resource itself.
							return null;
						}
					});
					}
					});
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}).start();
		
		Log.w(this.getClass().getSimpleName(),Environment.getDataDirectory().getAbsolutePath());
		Log.w(this.getClass().getSimpleName(),Environment.getDownloadCacheDirectory().getAbsolutePath());
		Log.w(this.getClass().getSimpleName(),Environment.getExternalStorageDirectory().getAbsolutePath());
		Log.w(this.getClass().getSimpleName(),Environment.getRootDirectory().getAbsolutePath());
		
		Log.w(this.getClass().getSimpleName(),Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getAbsolutePath());
		Log.w(this.getClass().getSimpleName(),Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
		Log.w(this.getClass().getSimpleName(),Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
		Log.w(this.getClass().getSimpleName(),Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());
		Log.w(this.getClass().getSimpleName(),Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());
		Log.w(this.getClass().getSimpleName(),Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).getAbsolutePath());
		Log.w(this.getClass().getSimpleName(),Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
		Log.w(this.getClass().getSimpleName(),Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getAbsolutePath());
		Log.w(this.getClass().getSimpleName(),Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getAbsolutePath());
		
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the phone-state permission; without it the call throws. Only whether the ID is
		// null is logged, never its value.
		String emei = telephonyManager.getDeviceId();
		Log.w("","DeviceId:"+(emei != null ? "available" : "null"));
	}
	
	/**
	 * 递归查找目录
	 * @param result 只探测包含有非目录文件的目录
	 */
	private void findAllAlbum(File root, FilenameFilter filter, List<File> result) {
		// Pre-order walk that adds a directory once if the filter lists at least one non-directory
		// in it, then recurses into every subdirectory. Example: root has a.jpg and sub/b.jpg, and
		// the filter matches jpg; the result is [root, root/sub].
		if(root != null) {
			// listFiles returns null when root is not a readable directory.
			File[] piclist = root.listFiles(filter);
			if(piclist != null) {
				for(File f : piclist){
					if(!f.isDirectory()) {
						result.add(root);
						// Stop after the first file so the directory is added only once.
						break;
					}
				}
			}
			File[] files = root.listFiles();
			for(File f : files){
				if(f.isDirectory()){
					findAllAlbum(f,filter,result);
				}
			}
		}
	}
	
	// 在java和js中同步网络状态
	public class WebAppInterface {
	    Context mContext;
	    WebAppInterface(Context c) {
	        mContext = c;
	    }
	    // 通知WebView网络可用
	    @JavascriptInterface
	    public void networkUp() {
	    	// Bridge methods run on a WebView background thread, so the WebView is reached through
	    	// the UI thread.
	    	ExNotCordovaActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.w("","networkUp in java");
					// Changes the page's navigator.onLine value and fires its online event.
					myWebView.setNetworkAvailable(true);
				}
			});
	    }
	    // 通知WebView网络不可用
	    @JavascriptInterface
	    public void networkDown() {
	    	ExNotCordovaActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.w("","networkDown in java");
					myWebView.setNetworkAvailable(false);
				}
			});
	    }
	}
}
