/*
 * Installs the bundled exApps through ApkPlugManager and fetches newer APKs for them in the
 * background. Creating the singleton through init queues one task on a single-thread executor.
 * After an app versionName change, that task uninstalls every exApp, then installs from assets
 * those not yet installed and starts them all. It then records the current versionName in
 * SharedPreferences. Finally, for each installed bundle, it compares the bundle version with a
 * remote version.json and downloads a newer APK into the files directory. A close callback stops
 * the executor and clears the singleton so init can build a new one.
 */
package com.zentevio.mobile.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zentevio.mobile.ZentevioApplication;
import com.zentevio.mobile.Reg;
import com.zentevio.mobile.home.domain.BaseGapp;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.AppCloseCbRoster;
import com.zentevio.mobileapp.framework.BaseRunnalble;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.osgi.framework.Bundle;

/**
 * 负责检查exApp的新版，以决定是否自动更新
 */
public class ExAppAutoUpdateManager {

    private static String getLogTag() {
        return "zentevio:" + ExAppAutoUpdateManager.class.getSimpleName();
    }

    /**
     * One thread, so the startup task runs alone; shutdownNow in appCloseCb interrupts it.
     */
    private ExecutorService bg = Executors.newFixedThreadPool(1);
    private Context context;
    private ApkPlugManager apkPlugManager;

    /**
     * Preference key, in the apkPlug preferences, for the last app versionName the task handled.
     */
    private final String KEY_APP_VERSION = "KEY_APP_VERSION";

    private ExAppAutoUpdateManager(Context context, ApkPlugManager apkPlugManager) {
        this.context = context;
        this.apkPlugManager = apkPlugManager;
        this.innerInit();
    }

    /**
     * Runs on app close: it unregisters itself, interrupts the background task and clears
     * instance. After that, getInstance throws until init is called again.
     */
    private AppCloseCbRoster.AppCloseCb appCloseCb = new AppCloseCbRoster.AppCloseCb() {
        @Override
        public void execute() {
            try {
                AppCloseCbRoster.getInstance().removeCb(appCloseCb);
                bg.shutdownNow();
                ExAppAutoUpdateManager.instance = null;
            } catch (Exception e) {
                Log.e(getLogTag(), "", e);
            }
        }
    };

    private void innerInit() {
        AppCloseCbRoster.getInstance().addCb(appCloseCb);
        this.bg.execute(new BaseRunnalble() {
            @Override
            public void doRun() {
                // If the wait is interrupted, locked stays false and the install-and-start step
                // below is skipped, but the rest of the task still runs.
                boolean locked = false;
                try {
                    locked = apkPlugManager.lockManager();
                } catch (InterruptedException e) {
                    Log.e(getLogTag(), "", e);
                }
                final boolean finallocked = locked;

                SharedPreferences sharedata = context.getSharedPreferences("apkPlug", Context.MODE_PRIVATE);
                // Empty on the first run, so the versions differ and every exApp is uninstalled
                // before the fresh install.
                String oldVersion = sharedata.getString(KEY_APP_VERSION, "");

                PackageInfo packageInfo;
                try {
                    packageInfo = ZentevioApplication.getApp().getPackageManager()
                            .getPackageInfo(ZentevioApplication.getApp().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e1) {
                    // A failure to resolve the app's own package ends this task with an exception.
                    throw new RuntimeException("pkg not found!!", e1);
                }
                String curVersion = packageInfo.versionName;

                List<BaseGapp> exApps = Reg.getInstance().getAllExApps();

                Log.i(getLogTag(), "version:" + curVersion + "|" + oldVersion);

                // 如果版本号不等。就卸载所有exApp先。
                if (!curVersion.equals(oldVersion)) {
                    Log.i(getLogTag(), "curVersion not equal oldVersion");
                    for (BaseGapp app : exApps) {
                        try {
                            apkPlugManager.unInstallBundle(app.getSymbolicName());
                        } catch (Exception e) {
                            // 说明未安装
                            Log.i(getLogTag(), "not need unInstall");
                        }
                    }
                } else {
                    Log.i(getLogTag(), "curVersion equal oldVersion");
                }
                // 检查是否有app需要安装
                List<InputStream> needInstall = new ArrayList<InputStream>();
                for (BaseGapp app : exApps) {
                    if (!apkPlugManager.isInstalled(app.getSymbolicName())) {
                        try {
                            needInstall.add(context.getAssets().open(app.getApkName()));
                        } catch (IOException e) {
                            Log.i(getLogTag(), "", e);
                        }
                    }
                }
                // 并且安装并启动
                try {
                    if (finallocked) {
                        // Runs only under the lock, and then starts every exApp, including ones
                        // installed before this run.
                        apkPlugManager.batchInstall(needInstall);
                        // 并且启动
                        for (BaseGapp app : exApps) {
                            apkPlugManager.startBundle(app.getSymbolicName());
                        }
                    }
                } catch (Exception e) {
                    Log.e(getLogTag(), "", e);
                } finally {
                    if (finallocked) {
                        // Released only when it was taken, and before the asset streams are
                        // closed.
                        apkPlugManager.unlockManager();
                    }
                    for (InputStream in : needInstall) {
                        IOUtils.closeQuietly(in);
                    }
                }

                // 发布新版本
                try {
                    SharedPreferences.Editor edit = sharedata.edit();
                    // Saved whether or not installation succeeded, so the uninstall step runs
                    // again only when versionName next changes.
                    edit.putString(KEY_APP_VERSION, curVersion);
                    edit.commit();
                } catch (Exception e) {
                    Log.i(getLogTag(), "edit.commit fail!",e);
                }

                // 检查是否有新版
                for (BaseGapp app : exApps) {
                    Bundle bundle = apkPlugManager.getBundle(app.getSymbolicName());
                    if (bundle == null) {
                        Log.e(getLogTag(), "app:" + app.getSymbolicName() + " still not become a bundle");
                        continue;
                    }
                    File apkFile = new File(context.getFilesDir(), app.getApkName());
                    // An APK already in the files directory means a newer version was fetched
                    // earlier, so that app gets no further version check or download here.
                    if (!apkFile.exists()) {
                        try {
                            String retstr = HcFactory.getGlobalHc().get(app.getVersionUrl(), (Integer) null);
                            // Newlines are stripped so the response parses as one JSON object. A
                            // missing version field yields an empty string, which versionCompare
                            // treats as 0.
                            String retfilter = retstr.replaceAll("\\n", "");
                            Log.i(getLogTag(), "version.json: " + retfilter);
                            String version = bundle.getVersion();
                            JSONObject retVerInfoJ = new JSONObject(retfilter);
                            String newVersion = retVerInfoJ.optString("version");
                            if (versionCompare(newVersion, version) > 0) {
                                String apkTmp = app.getApkName() + ".tmp";
                                // Downloading into a .tmp file and renaming it afterwards keeps a
                                // partial download from ever sitting under the final APK name.
                                File tmpFile = new File(context.getFilesDir(), apkTmp);

                                OutputStream fo = new BufferedOutputStream(new FileOutputStream(tmpFile));
                                try {
                                    HcFactory.getGlobalHc().downloadSyn(app.getDownloadUrl(), fo);
                                } catch (Exception e) {
                                    IOUtils.closeQuietly(fo);
                                    // On failure the partial temp file is removed and the
                                    // exception is rethrown to the outer catch. That catch logs
                                    // it, and the loop moves on to the next app.
                                    tmpFile.delete();
                                    throw e;
                                }
                                IOUtils.closeQuietly(fo);
                                apkFile.delete();
                                tmpFile.renameTo(apkFile);
                                Log.i(getLogTag(), app.getApkName() + "download finish!");
                            }
                        } catch (Exception e) {
                            Log.e(getLogTag(), "", e);
                        }
                    } else {
                        Log.i(getLogTag(), "app:" + app.getApkName() + "已下载");
                    }
                }

            }
        });
    }

    /**
     * Compares dot-separated versions part by part as numbers, treating missing parts of the
     * shorter one as 0. For example, 1.10.2 against 1.9 gives 1 because 10 > 9, and 1.0 against 1
     * gives 0. Returns 1 when v1 is newer and -1 when v2 is newer.
     */
    private int versionCompare(String v1, String v2) {
        String[] subs1 = v1.split("\\.");
        String[] subs2 = v2.split("\\.");
        int ret = 0;
        for (int i = 0; i < Math.max(subs1.length, subs2.length); i++) {
            int tmp1 = i < subs1.length ? parseVersionPart(subs1[i]) : 0;
            int tmp2 = i < subs2.length ? parseVersionPart(subs2[i]) : 0;
            // version2 大，返回负数
            if (tmp1 > tmp2) {
                ret = 1;
                break;
            } else if (tmp1 < tmp2) {
                ret = -1;
                break;
            }
        }
        return ret;
    }

    /**
     * Keeps only a part's leading digits, so 3beta gives 3 and rc1 gives 0. Digits too large for
     * an int make Integer.parseInt throw NumberFormatException.
     */
    private int parseVersionPart(String part) {
        String digits = part.replaceFirst("(?s)^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static ExAppAutoUpdateManager instance;

    /**
     * Creates the singleton at most once; creating it immediately queues the update task.
     */
    public synchronized static void init(Context context, ApkPlugManager apkPlugManager) {
        if (null == instance) {
            instance = new ExAppAutoUpdateManager(context, apkPlugManager);
        }
    }

    /**
     * Throws until init has run, and again after the close callback clears the instance.
     */
    public static ExAppAutoUpdateManager getInstance() {
        if (null == instance) {
            throw new RuntimeException("not init");
        }
        return instance;
    }

}
