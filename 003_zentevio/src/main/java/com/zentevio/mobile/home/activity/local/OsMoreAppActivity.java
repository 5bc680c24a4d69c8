/*
 * Shows the extra apps known to the registry in two grids, installed and not installed, and opens
 * an app when its icon is tapped. doOnCreate sets the layout, adds the footer and header,
 * registers a package add/remove receiver and calls refreshApps. refreshApps waits for layout to
 * size the grids, then sorts apps into the two grids through addApp. addApp wires each icon:
 * enterprise apps go through a user-type check and an async brief-info lookup, other apps get the
 * session cookies in their message, and both call commonBeforeOpen to update or start the plugin
 * bundle first. askDownload runs APK downloads on executors that onDestroy shuts down along with
 * the receiver.
 */
package com.zentevio.mobile.home.activity.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.Reg;
import com.zentevio.mobile.activity.BaseLocalTopActivity;
import com.zentevio.mobile.compoment.TopPageFooterNav;
import com.zentevio.mobile.home.domain.BaseGapp;
import com.zentevio.mobile.home.domain.EtpApp;
import com.zentevio.mobile.home.domain.GinnerApp;
import com.zentevio.mobile.home.domain.UserAppBriefInfo;
import com.zentevio.mobile.home.model.AppModel;
import com.zentevio.mobile.library.base.ZentevioEnv;
import com.zentevio.mobile.library.component.ConfirmDlg;
import com.zentevio.mobile.platform.ApkPlugManager;
import com.zentevio.mobile.util.ZentevioRestapiRes;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

//more app
@Deprecated
public class OsMoreAppActivity extends BaseLocalTopActivity {
    /**
     * Footer fragment, created in initFooter and placed in the osMoreAppFooter container.
     */
    private TopPageFooterNav topPageBottomNav=null;
    /**
     * Plugin manager singleton taken in doOnCreate; refreshApps uses it to tell whether a bundle
     * is loaded, and commonBeforeOpen uses it to update and start bundles.
     */
    private ApkPlugManager apkPlugManager=null;


    /**
     * Holds the icon and label views of one inflated app tile; addApp makes a fresh holder per
     * app.
     */
    static class AppViewHolder{
        ImageView appBtn;
        TextView appName;
    }
    /**
     * Every executor made by genExecutorService is kept here, so onDestroy can call shutdownNow on
     * all of them, including downloads still running.
     */
    private List<ExecutorService> executorServices=new ArrayList<ExecutorService>();
    /**
     * One single-thread pool per download, so cancelling one download with shutdownNow interrupts
     * only that download's task.
     */
    private ExecutorService genExecutorService(){
        ExecutorService executorService= Executors.newFixedThreadPool(1);
        executorServices.add(executorService);
        return executorService;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState,String eventId,JSONObject messageBody) {
        // The layout must be set first, because initFooter, initOthers and refreshApps all look up
        // views by id in it.
        setContentView(R.layout.l_os_more_app);

        apkPlugManager=ApkPlugManager.getInstance();

        initFooter();
        initOthers();

        // The receiver is registered before the first refresh, so a package change from then on
        // triggers another rebuild of the grids.
        initListenrers();
        refreshApps();
    }
    /**
     * Both package actions are handled the same way: fire the refresh-all topic so other screens
     * update, then rebuild the grids so the app moves between the installed and not-installed
     * sections. Other actions are ignored.
     */
    private BroadcastReceiver installerReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
                Log.i(getLogTag(),"ACTION_PACKAGE_ADDED");
                gapiFireGlobalEvt(GlobalEvtConstants.MsgCenterMain.TOPIC_MSG_REFRESH_ALL, new JSONObject());
                refreshApps();
            }else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
                Log.i(getLogTag(),"ACTION_PACKAGE_REMOVED");
                gapiFireGlobalEvt(GlobalEvtConstants.MsgCenterMain.TOPIC_MSG_REFRESH_ALL, new JSONObject());
                refreshApps();
            }
        }
    };
    private void initListenrers(){
        // Package broadcasts carry package: URIs, so without addDataScheme("package") the filter
        // would match none of them. The single unregisterReceiver in onDestroy removes the
        // receiver for both filters.
        IntentFilter filter=new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        this.registerReceiver(installerReceiver, filter);

        filter=new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        this.registerReceiver(installerReceiver, filter);
    }

    private void initFooter(){
        Log.i(getLogTag(),"initFooter");
        topPageBottomNav=new TopPageFooterNav();
        // replace clears any fragment already in the footer container before adding this one.
        FragmentTransaction ft= getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.osMoreAppFooter, topPageBottomNav, "topPageBottomNav");
        ft.commit();
    }
    /**
     * Inflates one tile for the app, chooses its click behaviour by app type, and appends it to
     * the given grid. The tile is inflated without a parent and added to the container only at the
     * end.
     */
    private void addApp(BaseGapp app,GridLayout container){
        final AppViewHolder vh=new AppViewHolder();
        ViewGroup appview=(ViewGroup) LayoutInflater.from(OsMoreAppActivity.this).inflate(R.layout.l_os_more_app_appicon, null, false);
        vh.appBtn=gapiFindImageView(R.id.osMoreAppBtn,appview);
        vh.appName=gapiFindTextView(R.id.osMoreAppName,appview);

        // getAppIcon returns a drawable resource id, which is resolved here.
        vh.appBtn.setImageDrawable(getResources().getDrawable(app.getAppIcon()));
        vh.appName.setText(app.getName());
        if (app instanceof EtpApp){
            final EtpApp etpApp=(EtpApp)app;
            // user type 1 is a personal user
            if (1==gapiGetLoginCtx().getUserInfo().getUserType().byteValue()){
                // At half opacity the tile looks disabled for personal users; its click only shows
                // a toast and never opens the app.
                ViewHelper.setAlpha(vh.appBtn,0.5F);
                ViewHelper.setAlpha(vh.appName, 0.5F);

                vh.appBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast t=Toast.makeText(OsMoreAppActivity.this,"这是企业应用，个人用户无法安装",Toast.LENGTH_SHORT);
                        t.show();
                    }
                });
            }else{
                vh.appBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loading alert is shown before the async lookup. ok, ohterErr and
                        // statusCodeErr each hide it with the same TAG_LOAD key, so every
                        // completion path ends the alert.
                        gapiShowLoadingAlert(OsMoreAppActivity.TAG_LOAD);
                        AppModel.getInstance().appBriefInfoCacheGet(etpApp.getAppId(),new HcAsyncTaskPostExe<UserAppBriefInfo>(){
                            @Override
                            public void ok(UserAppBriefInfo userAppBriefInfo) {
                                // The cached brief info decides the outcome. If the app is open,
                                // the bundle is updated or started and a fade message with the
                                // process name is sent. Otherwise a toast says an administrator
                                // must first buy it on the PC side.
                                if (userAppBriefInfo.isOpen()){
                                    commonBeforeOpen(etpApp);
                                    if (etpApp.getGprocCtx()==Reg.getInstance().MORE_APP_KQ){
                                    }

                                    // Only the target process name is passed; enterprise apps get
                                    // no message body.
                                    gapiSendMsgToProcFade(new IGcontext.ProcParam(etpApp.getGprocCtx().pname, null, null, null, null));
                                }else{
                                    Toast t=Toast.makeText(OsMoreAppActivity.this,"此应用需管理员先在PC端购买",Toast.LENGTH_SHORT);
                                    t.show();
                                }
                                gapiHideLoadingAlert(OsMoreAppActivity.TAG_LOAD);
                            }
                            @Override
                            protected void ohterErr(int httpCode, Exception e) {
                                super.ohterErr(httpCode, e);
                                gapiHideLoadingAlert(OsMoreAppActivity.TAG_LOAD);
                            }
                            @Override
                            protected void statusCodeErr(ZentevioRestapiRes<UserAppBriefInfo> ret) {
                                super.statusCodeErr(ret);
                                gapiHideLoadingAlert(OsMoreAppActivity.TAG_LOAD);
                            }
                        });
                    }
                });
            }
        }else{
            final GinnerApp ginnerApp=(GinnerApp)app;
            vh.appBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This path is synchronous, so the loading alert is shown and hidden within
                    // the same click.
                    gapiShowLoadingAlert(OsMoreAppActivity.TAG_LOAD);

                    commonBeforeOpen(ginnerApp);
                    JSONObject messageBody=new JSONObject();
                    // Reads the GSESSIONID and loginTicket cookies for the app domain (with a
                    // leading dot) from the global HTTP client and puts them in the message body,
                    // so the opened process can reuse the session. Any exception while reading or
                    // putting them is logged and shown as a failure toast, and no message is sent.
                    List<Cookie> cs=HcFactory.getGlobalHc().getCookies();
                    Cookie c1=HcFactory.getGlobalHc().findCookie(cs,"GSESSIONID","."+ BaseApplication.getDomain());
                    Cookie c2=HcFactory.getGlobalHc().findCookie(cs,"loginTicket","."+BaseApplication.getDomain());
                    try {
                        messageBody.put("GSESSIONID",c1.getValue());
                        messageBody.put("loginTicket",c2.getValue());
                        gapiSendMsgToProcFade(new IGcontext.ProcParam(ginnerApp.getGprocCtx().pname, null, messageBody, null, null));
                    }catch(Exception e){
                        Log.e(getLogTag(),"",e);
                        Toast.makeText(OsMoreAppActivity.this,"应用打开失败",Toast.LENGTH_SHORT).show();
                    }
                    gapiHideLoadingAlert(OsMoreAppActivity.TAG_LOAD);
                }
            });
        }
        container.addView(appview);
    }
    /**
     * Updates and starts a plugin bundle, but only when the manager already has a bundle for the
     * app's symbolic name. An APK with the app's APK name in private files is treated as a pending
     * update: the bundle is uninstalled, reinstalled from that file, the file is deleted, and then
     * the bundle is started. The manager is unlocked only if lockManager returned true. Exceptions
     * are logged and swallowed, so callers go on to send their open message anyway.
     */
    private void commonBeforeOpen(BaseGapp app){
        boolean getLocked=false;
        try{
            getLocked=apkPlugManager.lockManager();
            if (apkPlugManager.getBundle(app.getSymbolicName())!=null){
                File installFile=new File(getFilesDir(),app.getApkName());
                if (installFile.exists()){
                    List<InputStream> nns=new ArrayList<InputStream>();
                    InputStream i=new BufferedInputStream(new FileInputStream(installFile));
                    nns.add(i);
                    try{
                        apkPlugManager.unInstallBundle(app.getSymbolicName());
                        apkPlugManager.batchInstall(nns);
                    }finally{
                        // The stream is closed whether or not the install succeeds. If
                        // batchInstall throws, control jumps to the outer catch before delete, so
                        // the file stays for the next attempt.
                        IOUtils.closeQuietly(i);
                    }
                    installFile.delete();

                    Log.i(getLogTag(),"update app before open!!");
                }
                apkPlugManager.startBundle(app.getSymbolicName());
            }
        }catch(Exception e){
            Log.e(getLogTag(),"",e);
        }finally{
            if (getLocked){
                apkPlugManager.unlockManager();
            }
        }
    }
    /**
     * Rebuilds both grids from the registry. The two local lists only record which section
     * received apps, to decide visibility afterwards.
     */
    private void refreshApps(){
        List<BaseGapp> installs=new ArrayList<BaseGapp>();
        List<BaseGapp>  notInstalls=new ArrayList<BaseGapp>();
        final GridLayout installGrid=(GridLayout)findViewById(R.id.osMoreInstallGrid);
        final GridLayout notInstallGrid=(GridLayout)findViewById(R.id.osMoreNotInstallGrid);
        // The grids are cleared right away, so repeated calls from the package receiver don't
        // stack duplicate tiles.
        installGrid.removeAllViews();
        notInstallGrid.removeAllViews();

        // Posting defers the work until the grid has been laid out, so the parent width read below
        // is the real measured width.
        installGrid.post(new Runnable() {
            @Override
            public void run() {
                // Column count is usable width divided by tile width. Example: parent 1080 px at
                // density 3 gives w = 1080 − 78 = 1002; a 144 px icon gives a tile of 144 + 60 =
                // 204; 1002 / 204 = 4 columns under integer division.
                int w=(int)(((View)installGrid.getParent()).getWidth()-26*getResources().getDisplayMetrics().density);
                Log.i(getLogTag(), "moreappwidth: total w:" +w);
                int imgw=getResources().getDrawable(R.drawable.more_ico_bpm).getIntrinsicWidth();
                Log.i(getLogTag(),"moreappwidth: img w:"+imgw);
                int aIconHolderWidth=(int)(imgw+20*getResources().getDisplayMetrics().density);
                Log.i(getLogTag(),"moreappwidth: aIconHolderWidth:"+aIconHolderWidth);
                int columnCount=w/aIconHolderWidth;
                Log.i(getLogTag(),"moreappwidth: columnCount:"+columnCount);
                installGrid.setColumnCount(columnCount);
                notInstallGrid.setColumnCount(columnCount);

                // An app counts as installed if its process is registered or its package is the
                // host package, or if the plugin manager holds its bundle; otherwise it goes to
                // the not-installed grid.
                for(BaseGapp app:Reg.getInstance().getAllExApps()){
                    if (Reg.getInstance().isGprocExist(app.getGprocCtx())||"com.zentevio.mobile".equals(app.getGprocCtx().pkgName)){
                        installs.add(app);
                        addApp(app,installGrid);
                    }else if (apkPlugManager.getBundle(app.getSymbolicName())!=null){
                        installs.add(app);
                        addApp(app,installGrid);
                    }else{
                        notInstalls.add(app);
                        addApp(app,notInstallGrid);
                    }
                }
                // Empty sections are hidden; the not-installed label is shown only together with
                // its grid.
                if (installs.size()>0){
                    installGrid.setVisibility(View.VISIBLE);
                }else{
                    installGrid.setVisibility(View.GONE);
                }
                if (notInstalls.size()>0){
                    notInstallGrid.setVisibility(View.VISIBLE);
                    findViewById(R.id.osMoreNotInstallLbl).setVisibility(View.VISIBLE);
                }else{
                    notInstallGrid.setVisibility(View.GONE);
                    findViewById(R.id.osMoreNotInstallLbl).setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Configures the shared header. The left buttons and title arrow become INVISIBLE rather than
     * GONE, so they keep their space and the title stays in place. The right button opens the
     * settings screen.
     */
    private void initOthers(){
        ImageButton leftBtn0=gapiFindImageButton(R.id.compomentHeaderLeftBtn, null);
        Button leftBtn1=gapiFindButton(R.id.compomentHeaderLeftBtnText, null);
        TextView title=gapiFindTextView(R.id.compomentHeaderTitle,null);
        ImageView titleArrow=gapiFindImageView(R.id.ui_title_arrow,null);
        Button rightBtn=gapiFindButton(R.id.compomentHeaderRightBtn,null);

        leftBtn0.setVisibility(View.INVISIBLE);
        leftBtn1.setVisibility(View.INVISIBLE);
        title.setText("更多应用");
        titleArrow.setVisibility(View.INVISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("设置");

        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen is addressed by its activity class name as the process name.
                gapiSendMsgToProc(new IGcontext.ProcParam(OsSettingActivity.class.getName(), null, null, null, null));
            }
        });
    }
    /**
     * Asks whether to download the app's APK. On OK it covers the tile with a mask and progress
     * bar, then downloads on a new single-thread executor, with a cancel button. After a
     * successful download it hands the APK to the system installer.
     */
    private void askDownload(final ViewGroup appPane,final String appName, final String downloadUrl) {
        final ConfirmDlg dlg=ConfirmDlg.create(OsMoreAppActivity.this);
        dlg.setOkText("安装").setContent("此应用需安装才可使用，\n是否下载安装？").setOkListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

                final ImageView osMoreDlMask=gapiFindImageView(R.id.osMoreDlMask, appPane);
                final ProgressBar osMoreDlBar=(ProgressBar)appPane.findViewById(R.id.osMoreDlBar);
                final ImageView osMoreDlCancel=gapiFindImageView(R.id.osMoreDlCancel, appPane);
                // The empty listener makes the mask consume taps, so the tile under it can't be
                // clicked during the download.
                osMoreDlMask.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                osMoreDlMask.setVisibility(View.VISIBLE);

                final ExecutorService executorService=genExecutorService();
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Data goes to a .apk.tmp file in the public downloads directory. The
                            // file is deleted and recreated to drop any stale partial copy, and it
                            // is renamed to .apk only after a successful transfer.
                            final File dir= ZentevioEnv.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            final String fileName=appName+".apk";
                            String fileNameTmp=appName+".apk.tmp";
                            final File dlFile=new File(dir,fileNameTmp);
                            dlFile.delete();
                            dlFile.createNewFile();

                            HcFactory.getGlobalHc().download(downloadUrl,dlFile,new DlListener(){
                                // Progress is posted to the UI at most once every 2000 ms. For
                                // example, with the last notice at t = 0, callbacks at 1500 ms and
                                // 2100 ms update the bar only at 2100 ms.
                                long lastNotify=System.currentTimeMillis();
                                @Override
                                public void transferStart(long total,final HttpGet httpGet) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The total byte count is cast to int as the bar
                                            // maximum, matching the int progress values set in
                                            // transferring.
                                            osMoreDlBar.setMax((int) total);
                                            osMoreDlBar.setProgress(0);
                                            osMoreDlBar.setVisibility(View.VISIBLE);
                                            osMoreDlCancel.setVisibility(View.VISIBLE);
                                            osMoreDlCancel.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The confirm dialog opens only when
                                                    // gapiLockAndChkBtn returns true for the cancel
                                                    // button.
                                                    if (gapiLockAndChkBtn(v)){
                                                        final ConfirmDlg dlg=ConfirmDlg.create(OsMoreAppActivity.this);
                                                        dlg.setCancelListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dlg.dismiss();
                                                            }
                                                        }).setCancelText("取消").setContent("确认取消下载？").setOkText("确定").setOkListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Cancelling interrupts the executor, hides the
                                                                // overlay and aborts the HttpGet passed to
                                                                // transferStart, which stops the network transfer
                                                                // itself.
                                                                executorService.shutdownNow();
                                                                osMoreDlMask.setVisibility(View.GONE);
                                                                osMoreDlBar.setVisibility(View.GONE);
                                                                osMoreDlCancel.setVisibility(View.GONE);
                                                                httpGet.abort();
                                                                dlg.dismiss();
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
                                    long now=System.currentTimeMillis();
                                    if (now-lastNotify>2000){
                                        lastNotify=now;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                osMoreDlBar.setProgress((int) num);
                                            }
                                        });
                                    }
                                }
                                @Override
                                public void transferFin(final Exception e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            osMoreDlMask.setVisibility(View.GONE);
                                            osMoreDlBar.setVisibility(View.GONE);
                                            osMoreDlCancel.setVisibility(View.GONE);

                                            // On a failed transfer the partial temp file is
                                            // removed and no install is started.
                                            if (e!=null){
                                                Log.e(getLogTag(),"",e);
                                                dlFile.delete();
                                                return;
                                            }

                                            // Any older .apk of the same name is deleted first, so
                                            // the rename of the temp file can take its place.
                                            File newPath=new File(dir,fileName);

                                            newPath.delete();
                                            dlFile.renameTo(newPath);

                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setDataAndType(Uri.parse("file://" + newPath.getAbsolutePath()), "application/vnd.android.package-archive");
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(i);
                                        }
                                    });
                                }
                            });
                        }catch(Exception e){
                            // Reached when creating the temp file or starting the download throws.
                            // The executor is shut down and the overlay is hidden on the UI
                            // thread.
                            Log.e(getLogTag(),"",e);
                            executorService.shutdownNow();
                            runOnUiThread(new Runnable() {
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
    @Override
    protected void onDestroy() {
        // All download executors are stopped first, and any exception from that is ignored, so the
        // receiver is still unregistered and super.onDestroy still runs.
        try{
            for(ExecutorService s:executorServices){
                s.shutdownNow();
            }
        }catch(Exception e){}

        try{
            unregisterReceiver(installerReceiver);
        }catch(Exception e){
            Log.e(getLogTag(),"",e);
        }
        super.onDestroy();
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i(getLogTag(),"onRestoreInstanceState");
    }
    /**
     * Key shared by every show and hide call for the loading alert, so each hide matches its show.
     */
    public static final String TAG_LOAD="loading";
}
