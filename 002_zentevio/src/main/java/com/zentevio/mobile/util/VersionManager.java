/*
 * Process-wide update checker: checkAndDownload fetches a version JSON and optional release notes
 * on a background thread, compares the server version with the installed versionName, and on the
 * UI thread either shows an update dialog whose confirm button starts an ACTION_VIEW intent for
 * the APK link, or optionally a toast. The CheckedEndCb given to the full overload is called at
 * the end of every path, failures included, but on different threads: the UI thread after the
 * dialog closes or the toast shows, the worker thread otherwise.
 */
package com.zentevio.mobile.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zentevio.mobile.library.component.ConfirmDlg;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.PrivateOrderUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class VersionManager {
	/**
	 * One worker thread, so overlapping checks run one after another rather than in parallel.
	 */
	private ExecutorService executerService = Executors.newSingleThreadExecutor();

	private String getLogTag() {
		return "zentevio:" + this.getClass().getSimpleName();
	}

	private static VersionManager instance = null;

	private VersionManager() {
	}

	/**
	 * Compares dot-separated integer parts over the longer version's parts; a missing part counts as
	 * 0 and only a part's leading digits are compared. Example: "1.2.10" against "1.2.9"
	 * gives 1, because 10 > 9.
	 */
	private int versionCompare(String v1, String v2) {
		String[] subs1 = v1.split("\\.");
		String[] subs2 = v2.split("\\.");

		int ret = 0;
		for (int i = 0; i < Math.max(subs1.length, subs2.length); ++i) {
			int part1 = i < subs1.length ? parseVersionPart(subs1[i]) : 0;
			int part2 = i < subs2.length ? parseVersionPart(subs2[i]) : 0;
			if (part1 > part2) {
				ret = 1;
				break;
			} else if (part1 < part2) {
				ret = -1;
				break;
			}
		}

		return ret;
	}
	/**
	 * Keeps only leading digits: 3beta gives 3, rc1 gives 0, an empty part gives 0.
	 */
	private int parseVersionPart(String part) {
		String digits = part.replaceFirst("(?s)^(\\d*).*$", "$1");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
	private int googleVersionCompare(int c1,int c2){
		return c1==c2?0:c1<c2?-1:1;
	}

	public void checkAndDownload(final String versionUrl, final String _downloadUrl, final GActivity activity) {
		// Passes no news URL, no already-updated toast and no end callback.
		checkAndDownload(versionUrl, _downloadUrl, null, activity, false, null, null);
	}
	private void runCheckedEndCb(final CheckedEndCb checkedEndCb){
		if(checkedEndCb!=null){
			checkedEndCb.exe();
		}
	}

	public void checkAndDownload(final String versionUrl, final String _downloadUrl, final String newsUrl, final GActivity activity, final boolean showAlradyUpdatedInfo, final String pkgName) {
		checkAndDownload(versionUrl,_downloadUrl,newsUrl,activity,showAlradyUpdatedInfo,pkgName,null);
	}
	public void checkAndDownload(final String versionUrl, final String _downloadUrl, final String newsUrl, final GActivity activity, final boolean showAlradyUpdatedInfo, final String pkgName
		,final CheckedEndCb checkedEndCb) {

		// The random query makes each check's link distinct; the link depends on the download
		// host, the fixed software path and the APK name chosen for this activity.
		final String downloadUrl = BaseApplication.httpDownloadHost() + "/asset/platform/softwares/zentevioAndroid/" + PrivateOrderUtil.getDownloadApkName(activity) + "?v=" + Math.random();

		executerService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking GET on the worker thread; a network or JSON failure lands in the
					// catch below.
					final String retfilter = HcFactory.getGlobalHc().get(versionUrl, (Integer) null).replaceAll("\\n", "");
					Log.i(getLogTag(), "version.json: " + retfilter);

					PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
					final String version = packageInfo.versionName;


					// 获取版本号
					JSONObject retVerInfoJ = new JSONObject(retfilter);
					String newVersion = null;
					// Private-order builds compare against privateVersion instead of version; a
					// missing key reads as empty, which the isNotBlank test below treats as no
					// update.
					if (!PrivateOrderUtil.isPrivateOrder(activity)) {
						newVersion = retVerInfoJ.optString("version");
					} else {
						// 获得定制版本
						newVersion = retVerInfoJ.optString("privateVersion");
					}
					int versionCode = packageInfo.versionCode;
					int googleVersionCode = retVerInfoJ.optInt("googleVersionCode");
					Log.i(getLogTag(), "old version: " + version + "|new version:" + newVersion);

					String whatIsNewTmp = null;
					// The notes are fetched before comparing, so a failing notes URL aborts the
					// whole check through the catch.
					if (StringUtils.isNotEmpty(newsUrl)) {
						whatIsNewTmp = HcFactory.getGlobalHc().get(newsUrl, (Integer) null);
					}
					final String whatIsNew = whatIsNewTmp;

					//旧版本比较
					if (StringUtils.isNotBlank(newVersion) && versionCompare(newVersion, version) > 0) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								final ConfirmDlg dlg = ConfirmDlg.create(activity);
								// Private-order builds get the plain fixed prompt even when notes
								// were fetched.
								if (StringUtils.isNotEmpty(whatIsNew) && !PrivateOrderUtil.isPrivateOrder(activity)) {
									dlg.setTitle("").setRichContent(whatIsNew);
								} else {
									dlg.setTitle("检测到新版本:)").setContent("是否更新?");
								}
								dlg.setOkText("现在更新").setCancelText("下次再说").setOkListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent i = new Intent("android.intent.action.VIEW");
										i.setData(Uri.parse(downloadUrl));
										activity.startActivity(i);
										dlg.dismiss();
									}
								}).setCancelListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dlg.dismiss();
									}
								}).setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										Log.i(getLogTag(), "closebyDismiss");
										// Both buttons dismiss, so the end callback runs here once
										// the dialog closes by either button or any other way.
										runCheckedEndCb(checkedEndCb);
									}
								});
								dlg.show();
							}
						});
					} else {
						if (showAlradyUpdatedInfo) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast t = Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT);
									t.show();
									runCheckedEndCb(checkedEndCb);
								}
							});
						}else{
							// Runs on the worker thread, not the UI thread.
							runCheckedEndCb(checkedEndCb);
						}


					}
				} catch (Exception e) {
					Log.e(getLogTag(), "", e);
					// Any failure still signals the end, so a caller waiting on the callback is
					// not left hanging.
					runCheckedEndCb(checkedEndCb);
				}
			}
		});

	}




	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls share it.
	 */
	public static synchronized VersionManager init() {
		if (instance == null) {
			instance = new VersionManager();
		}

		return instance;
	}
	public static interface CheckedEndCb{
		void exe();
	}

	public static synchronized VersionManager getInstance() {
		return init();
	}
}
