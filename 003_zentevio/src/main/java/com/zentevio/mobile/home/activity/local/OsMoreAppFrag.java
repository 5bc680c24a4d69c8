/*
 * Builds the "more apps" screen, a fragment that lays app icons out in two grids (installed and
 * not installed) and opens an app's process when its icon is tapped. After the activity is
 * created, refreshApps measures the screen to pick a column count, then chains three server calls
 * (inner-app mapping, the user's active app ids, per-app status) and adds an icon for each app
 * that passes those checks. Each tap first runs commonBeforeOpen, which installs any pending
 * plugin update under the ApkPlugManager lock, then sends a message to the app's process.
 * askDownload fetches an APK on a per-download single-thread executor with a progress overlay and
 * hands the file to the system installer. onDestroy stops every executor created here.
 */
package com.zentevio.mobile.home.activity.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.Reg;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.home.domain.BaseGapp;
import com.zentevio.mobile.home.domain.EtpApp;
import com.zentevio.mobile.home.domain.GinnerApp;
import com.zentevio.mobile.home.model.AppModel;
import com.zentevio.mobile.home.model.OsModel;
import com.zentevio.mobile.library.base.ZentevioEnv;
import com.zentevio.mobile.library.component.ConfirmDlg;
import com.zentevio.mobile.platform.ApkPlugManager;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.util.DlListener;
import com.nineoldandroids.view.ViewHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class OsMoreAppFrag extends BaseFragment implements IOsMainCtFrag {

    /**
     * Tag that pairs each gapiShowLoadingAlert call with its gapiHideLoadingAlert call in the
     * click handlers.
     */
    public static final String TAG_LOAD = "loading";

    /**
     * Holds the root view inflated in gapiOnCreateView; refreshApps, commonShowGrid and initOthers
     * look up child views through it, so they depend on gapiOnCreateView having run.
     */
    ViewHolder vh = new ViewHolder();
    /**
     * Set in gapiOnActivityCreated; the handlers and callbacks below use it, so they must run
     * after that point.
     */
    BaseLocalActivity activity = null;

    private ApkPlugManager apkPlugManager = null;

    /**
     * Every executor made by genExecutorService is kept here so onDestroy can interrupt downloads
     * still running.
     */
    private List<ExecutorService> executorServices = new ArrayList<ExecutorService>();
    /**
     * On a package added or removed broadcast, fires a global refresh-all event and rebuilds both
     * grids, so the icons follow what is installed on the device.
     */
    private BroadcastReceiver installerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED == intent.getAction()) {
                Log.i(getLogTag(), "ACTION_PACKAGE_ADDED");
                activity.gapiFireGlobalEvt(GlobalEvtConstants.MsgCenterMain.TOPIC_MSG_REFRESH_ALL, new JSONObject());
                refreshApps();
            } else if (Intent.ACTION_PACKAGE_REMOVED == intent.getAction()) {
                Log.i(getLogTag(), "ACTION_PACKAGE_REMOVED");
                activity.gapiFireGlobalEvt(GlobalEvtConstants.MsgCenterMain.TOPIC_MSG_REFRESH_ALL, new JSONObject());
                refreshApps();
            }
        }
    };

    /**
     * Gives each download its own one-thread pool and records it. A cancel can then shut down one
     * download with shutdownNow without touching the others, and onDestroy still reaches all of
     * them.
     */
    private ExecutorService genExecutorService() {
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        executorServices.add(executorService);
        return executorService;
    }

    @Override
    public View gapiOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vh.root = (ViewGroup) inflater.inflate(R.layout.l_os_more_app_frag, container, false);
        return vh.root;
    }

    @Override
    public void gapiOnActivityCreated(Bundle savedInstanceState) {
        // The activity and plugin manager are fetched before initOthers and refreshApps, since
        // both of those use them.
        activity = getLocalActivity();
        apkPlugManager = ApkPlugManager.getInstance();
        initOthers();
        refreshApps();
    }

    /**
     * Per-icon holder for the icon image and label inside one inflated tile.
     */
    static class AppViewHolder {
        ImageView appBtn;
        TextView appName;
    }

    /**
     * Inflates one icon tile, binds the icon and name, attaches a click handler chosen by the
     * app's type, and appends the tile to the given grid. Any app that is not an EtpApp is cast to
     * GinnerApp, so only those two types are expected here.
     */
    private void addApp(BaseGapp app, GridLayout container) {
        AppViewHolder vh = new AppViewHolder();
        ViewGroup appview = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.l_os_more_app_appicon, null,
                false);
        vh.appBtn = activity.gapiFindImageView(R.id.osMoreAppBtn, appview);
        vh.appName = activity.gapiFindTextView(R.id.osMoreAppName, appview);

        vh.appBtn.setImageDrawable(getResources().getDrawable(app.getAppIcon()));
        vh.appName.setText(app.getName());

        if (app instanceof EtpApp) {
            final EtpApp etpApp = (EtpApp) app;
            // A user type byte of 1 makes an EtpApp unusable: its tile is drawn at half opacity
            // and a tap shows a toast instead of opening the app.
            if (1 == activity.gapiGetLoginCtx().getUserInfo().getUserType().byteValue()) {
                ViewHelper.setAlpha(vh.appBtn, .5f);
                ViewHelper.setAlpha(vh.appName, .5f);
                vh.appBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast t = Toast.makeText(activity, R.string.os_personCantInstallEtpApp, Toast.LENGTH_SHORT);
                        t.show();
                    }
                });
            } else {
                vh.appBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs on the UI thread. The alert is shown and hidden within the same
                        // call, around the synchronous plugin update and the message send.
                        activity.gapiShowLoadingAlert(TAG_LOAD);
                        commonBeforeOpen(etpApp);

                        if (etpApp.getGprocCtx() == Reg.getInstance().MORE_APP_KQ) {

                        }

                        // The app is opened by sending a message addressed to the process name
                        // from its GprocCtx, with no message body.
                        gapiSendMsgToProcFade(new IGcontext.ProcParam(etpApp.getGprocCtx().pname, null, null, null, null));
                        activity.gapiHideLoadingAlert(TAG_LOAD);
                    }
                });
            }
        } else {
            // A GinnerApp receives the current session in its open message: GSESSIONID and
            // loginTicket cookies are looked up for the domain with a leading dot.
            final GinnerApp ginnerApp = (GinnerApp) app;
            vh.appBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.gapiShowLoadingAlert(TAG_LOAD);
                    commonBeforeOpen(ginnerApp);

                    JSONObject messageBody = new JSONObject();
                    List<Cookie> cs = HcFactory.getGlobalHc().getCookies();
                    Cookie c1 = HcFactory.getGlobalHc().findCookie(cs, "GSESSIONID", "." + BaseApplication.getDomain());
                    Cookie c2 = HcFactory.getGlobalHc().findCookie(cs, "loginTicket", "." + BaseApplication.getDomain());

                    // Any exception while reading the cookie values or sending the message is
                    // logged and shown to the user as a short failure toast. The loading alert is
                    // then still hidden below.
                    try {
                        messageBody.put("GSESSIONID", c1.getValue());
                        messageBody.put("loginTicket", c2.getValue());
                        gapiSendMsgToProcFade(new IGcontext.ProcParam(ginnerApp.getGprocCtx().pname, null, messageBody,
                                null, null));
                    } catch (Exception e) {
                        Log.e(getLogTag(), "", e);
                        Toast.makeText(activity, "应用打开失败", Toast.LENGTH_SHORT).show();
                    }
                    activity.gapiHideLoadingAlert(TAG_LOAD);
                }
            });
        }

        // The tile is added only after its listener is set, so it is never visible without a click
        // handler.
        container.addView(appview);
    }

    // Installs a pending plugin update from the files dir, if any, and starts the bundle.
    private void commonBeforeOpen(BaseGapp app) {
        // Records whether the lock was taken, so the finally block releases only a lock this call
        // holds.
        boolean getLocked = false;
        try {
            getLocked = apkPlugManager.lockManager();
            // Runs only for a symbolic name the manager already knows. A file named after the
            // app's APK in the app's private files dir counts as a pending update: the old bundle
            // is uninstalled, the file is batch-installed, then deleted so the update is applied
            // once.
            if (apkPlugManager.getBundle(app.getSymbolicName()) != null) {
                File installFile = new File(activity.getFilesDir(), app.getApkName());
                if (installFile.exists()) {
                    List<InputStream> streams = new ArrayList<InputStream>();
                    InputStream installStream = new BufferedInputStream(new FileInputStream(installFile));
                    streams.add(installStream);
                    try {
                        apkPlugManager.unInstallBundle(app.getSymbolicName());
                        apkPlugManager.batchInstall(streams);
                    } finally {
                        // The stream is closed even when uninstall or install throws. The file is
                        // deleted only when both succeed, so a failed update is tried again on the
                        // next tap.
                        IOUtils.closeQuietly(installStream);
                    }
                    installFile.delete();
                    Log.i(getLogTag(), "update app before open!!");
                }
                // The bundle is started whether or not an update was applied.
                apkPlugManager.startBundle(app.getSymbolicName());
            }
        } catch (Exception e) {
            Log.e(getLogTag(), "", e);
        } finally {
            if (getLocked) {
                apkPlugManager.unlockManager();
            }
        }
    }

    /**
     * Hides a grid with no entries. The not-installed section label follows the not-installed
     * grid.
     */
    private void commonShowGrid(List<BaseGapp> installs, List<BaseGapp> notInstalls, GridLayout installGrid,
            GridLayout notInstallGrid) {
        if (installs.size() > 0) {
            installGrid.setVisibility(View.VISIBLE);
        } else {
            installGrid.setVisibility(View.GONE);
        }

        if (notInstalls.size() > 0) {
            notInstallGrid.setVisibility(View.VISIBLE);
            vh.root.findViewById(R.id.osMoreNotInstallLbl).setVisibility(View.VISIBLE);
        } else {
            notInstallGrid.setVisibility(View.GONE);
            vh.root.findViewById(R.id.osMoreNotInstallLbl).setVisibility(View.GONE);
        }
    }

    /**
     * Clears both grids and then rebuilds them asynchronously. Each call starts from empty lists,
     * so repeated refreshes from the broadcast receiver do not stack duplicate tiles.
     */
    private void refreshApps() {
        final List<BaseGapp> installs = new ArrayList<BaseGapp>();
        final List<BaseGapp> notInstalls = new ArrayList<BaseGapp>();
        final GridLayout installGrid = (GridLayout) vh.root.findViewById(R.id.osMoreInstallGrid);
        final GridLayout notInstallGrid = (GridLayout) vh.root.findViewById(R.id.osMoreNotInstallGrid);

        installGrid.removeAllViews();
        notInstallGrid.removeAllViews();

        // Deferred with post so the grid's parent has been laid out and reports a real width;
        // before layout getWidth returns 0.
        installGrid.post(new Runnable() {
            @Override
            public void run() {
                // Column count equals usable width divided by icon width plus 20dp of padding.
                // Example: parent 1080px at density 3 gives w = 1080 - 78 = 1002; a 144px icon
                // gives 144 + 60 = 204; 1002 / 204 = 4 columns by integer division.
                int w = (int) (((View) installGrid.getParent()).getWidth() - 26 * getResources().getDisplayMetrics().density);
                Log.i(getLogTag(), "moreappwidth: total w:" + w);
                int imgw = getResources().getDrawable(R.drawable.more_ico_bpm).getIntrinsicWidth();
                Log.i(getLogTag(), "moreappwidth: img w:" + imgw);
                int aIconHolderWidth = (int) (imgw + 20 * getResources().getDisplayMetrics().density);
                Log.i(getLogTag(), "moreappwidth: aIconHolderWidth:" + aIconHolderWidth);
                int columnCount = w / aIconHolderWidth;
                Log.i(getLogTag(), "moreappwidth: columnCount:" + columnCount);
                installGrid.setColumnCount(columnCount);
                notInstallGrid.setColumnCount(columnCount);

                // Collects the global names of all registered EtpApps so the server can report
                // which of them map to inner apps.
                List<String> osPkgs = new ArrayList<String>();
                for (BaseGapp app : Reg.getInstance().getAllExApps()) {
                    if (app instanceof EtpApp) {
                        osPkgs.add(((EtpApp) app).genOsGlobalName());
                    }
                }

                OsModel.getInstance().osTurnedInnerApps(osPkgs, new HcAsyncTaskPostExe<Map<String, String>>() {
                    @Override
                    protected void ok(final Map<String, String> ternedInnerAppsMap) {
                        AppModel.getInstance().userActiveAppIdsGet(new HcAsyncTaskPostExe<List<Long>>() {

                            @Override
                            protected void ok(List<Long> installedIds) {
                                // The calendar entry is added first in every refresh, so the
                                // installed list is never empty and the installed grid stays
                                // visible.
                                installs.add(Reg.getInstance().MORE_APP_CALENDAR_GAPP);
                                addApp(Reg.getInstance().MORE_APP_CALENDAR_GAPP, installGrid);

                                final List<Long> avaAppIds = new ArrayList<Long>();
                                final List<EtpApp> avaApps = new ArrayList<EtpApp>();
                                // An EtpApp stays a candidate if the server mapped its global name
                                // to a non-blank value or the user's active ids contain its app
                                // id. All others are dropped before the status query.
                                for (BaseGapp app : Reg.getInstance().getAllExApps()) {
                                    if (app instanceof EtpApp) {
                                        boolean notBlank = StringUtils.isNotBlank(ternedInnerAppsMap.get(((EtpApp) app)
                                                .genOsGlobalName()));
                                        if (!notBlank && !installedIds.contains(((EtpApp) app).getAppId())) {
                                            continue;
                                        }

                                        avaAppIds.add(((EtpApp) app).getAppId());
                                        avaApps.add((EtpApp) app);
                                    }
                                }

                                // The status call is skipped when no candidates remain, which
                                // avoids a request with an empty id list.
                                if (avaAppIds.size() > 0) {
                                    OsModel.getInstance().osUserAppStatus(
                                            LoginManager.getInstance().getLoginCtx().getUid(), avaAppIds,
                                            new HcAsyncTaskPostExe<Map<String, String>>() {
                                                @Override
                                                protected void ok(Map<String, String> data) {
                                                    // A candidate gets a tile when its status for the
                                                    // user is the string "1" or its inner-app mapping is
                                                    // non-blank. Example: an app in installedIds with
                                                    // status "0" and no mapping is skipped; a mapped app
                                                    // is shown whatever its status.
                                                    for (EtpApp etpApp : avaApps) {
                                                        boolean notBlank = StringUtils.isNotBlank(ternedInnerAppsMap
                                                                .get(etpApp.genOsGlobalName()));
                                                        if (!"1".equals(data.get(etpApp.getAppId().toString()))
                                                                && !notBlank) {
                                                            continue;
                                                        }
                                                        installs.add(etpApp);
                                                        addApp(etpApp, installGrid);
                                                    }
                                                }
                                            });
                                }
                                // Runs right after the status request is issued, not inside its
                                // callback, so grid visibility is set before those tiles arrive.
                                // The installed grid is visible anyway because of the calendar
                                // entry.
                                commonShowGrid(installs, notInstalls, installGrid, notInstallGrid);
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Configures the shared header for this screen: both left buttons and the title arrow are
     * hidden, the title is set, and the right button becomes a settings button.
     */
    private void initOthers() {
        View leftIconBtn = vh.root.findViewById(R.id.compomentHeaderLeftBtn);
        Button leftTextBtn = activity.gapiFindButton(R.id.compomentHeaderLeftBtnText, vh.root);
        TextView title = activity.gapiFindTextView(R.id.compomentHeaderTitle, vh.root);
        ImageView titleArrow = activity.gapiFindImageView(R.id.ui_title_arrow, vh.root);
        Button rightBtn = activity.gapiFindButton(R.id.compomentHeaderRightBtn, vh.root);

        leftIconBtn.setVisibility(View.INVISIBLE);
        leftTextBtn.setVisibility(View.INVISIBLE);
        title.setText(R.string.os_moreApp);
        titleArrow.setVisibility(View.INVISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.os_setting);

        title.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        rightBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens settings by sending a process message addressed to OsSettingActivity's
                // class name.
                gapiSendMsgToProc(new IGcontext.ProcParam(OsSettingActivity.class.getName(), null, null, null, null));
            }
        });
    }

    /**
     * Asks for confirmation, then downloads the APK for the given app name from the URL into the
     * public Downloads directory, drawing progress on the mask, bar and cancel views inside
     * appPane. On success it hands the file to the system package installer.
     */
    private void askDownload(final ViewGroup appPane, final String appName, final String downloadUrl) {
        final ConfirmDlg dlg = ConfirmDlg.create(activity);
        dlg.setOkText("安装").setContent("此应用需安装才可使用，\n是否下载安装？").setOkListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

                final ImageView osMoreDlMask = activity.gapiFindImageView(R.id.osMoreDlMask, appPane);
                final ProgressBar osMoreDlBar = (ProgressBar) appPane.findViewById(R.id.osMoreDlBar);
                final ImageView osMoreDlCancel = activity.gapiFindImageView(R.id.osMoreDlCancel, appPane);

                // The listener does nothing, but it makes the mask consume taps, so the tile under
                // it cannot be opened during a download.
                osMoreDlMask.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                osMoreDlMask.setVisibility(View.VISIBLE);

                // The download runs off the UI thread. Every view change below is sent back
                // through runOnUiThread.
                final ExecutorService executorService = genExecutorService();
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final File dir = ZentevioEnv
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            final String fileName = appName + ".apk";
                            // Data is written to a .tmp name and renamed only on success, so a
                            // finished .apk file never holds a partial download.
                            final String fileNameTmp = appName + ".apk.tmp";

                            final File dlFile = new File(dir, fileNameTmp);
                            // Deleting and recreating the file starts each download from an empty
                            // file, which drops leftovers from an earlier failed or cancelled run.
                            dlFile.delete();
                            dlFile.createNewFile();

                            HcFactory.getGlobalHc().download(downloadUrl, dlFile, new DlListener() {
                                // Starts at listener creation, so the first progress update comes
                                // at least 2 seconds after the download starts.
                                long lastNotify = System.currentTimeMillis();

                                @Override
                                public void transferStart(final long total, final HttpGet httpGet) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The bar's maximum is the total byte count cast to
                                            // int, and progress below is in the same units.
                                            osMoreDlBar.setMax((int) total);
                                            osMoreDlBar.setProgress(0);
                                            osMoreDlBar.setVisibility(View.VISIBLE);
                                            osMoreDlCancel.setVisibility(View.VISIBLE);
                                            osMoreDlCancel.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // gapiLockAndChkBtn guards the button, so rapid
                                                    // repeated taps do not stack confirmation dialogs.
                                                    if (activity.gapiLockAndChkBtn(v)) {
                                                        final ConfirmDlg dlg2 = ConfirmDlg.create(activity);
                                                        dlg2.setCancelListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dlg2.dismiss();
                                                            }
                                                        }).setCancelText("取消").setContent("确认取消下载？")
                                                                .setOkText("确定").setOkListener(new OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // Cancelling interrupts this download's executor,
                                                                        // hides the overlay and aborts the HTTP request.
                                                                        executorService.shutdownNow();
                                                                        osMoreDlMask.setVisibility(View.GONE);
                                                                        osMoreDlBar.setVisibility(View.GONE);
                                                                        osMoreDlCancel.setVisibility(View.GONE);
                                                                        httpGet.abort();
                                                                        dlg2.dismiss();
                                                                    }
                                                                }).show();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void transferring(final long num) {
                                    long now = System.currentTimeMillis();
                                    // Progress reaches the UI at most once per 2000 ms, which
                                    // keeps runOnUiThread posts off every transferred chunk. The
                                    // last partial interval may not be drawn before transferFin
                                    // hides the bar.
                                    if (now - lastNotify > 2000) {
                                        lastNotify = now;
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                osMoreDlBar.setProgress((int) num);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void transferFin(final Exception e) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The overlay is hidden on success and on failure
                                            // alike.
                                            osMoreDlMask.setVisibility(View.GONE);
                                            osMoreDlBar.setVisibility(View.GONE);
                                            osMoreDlCancel.setVisibility(View.GONE);

                                            // On any error the temporary file is deleted and no
                                            // install is attempted.
                                            if (e != null) {
                                                Log.e(getLogTag(), "", e);
                                                dlFile.delete();
                                                return;
                                            }

                                            // Any existing .apk of the same name is removed first,
                                            // so renameTo has a free target.
                                            File newPath = new File(dir, fileName);
                                            newPath.delete();
                                            dlFile.renameTo(newPath);

                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setDataAndType(Uri.parse("file://" + newPath.getAbsolutePath()),
                                                    "application/vnd.android.package-archive");
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(i);

                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            Log.e(getLogTag(), "", e);
                            executorService.shutdownNow();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    osMoreDlMask.setVisibility(View.GONE);
                                    osMoreDlBar.setVisibility(View.GONE);
                                    osMoreDlCancel.setVisibility(View.GONE);
                                }
                            });
                        }

                    }
                });
            }
        }).setCancelListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        }).show();
    }

    /**
     * Interrupts every executor created by genExecutorService before the fragment is destroyed.
     * Exceptions from shutdown are ignored so super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        try {
            for (ExecutorService s : executorServices) {
                s.shutdownNow();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onSelfMsg(Intent intent) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Holds the fragment's inflated root view.
     */
    static class ViewHolder {
        ViewGroup root;
    }
}
