/*
 * Shows the upload and download transfer queues, each split into waiting-plus-running, failed and
 * finished sections, plus an optional album-backup row. On start a background thread asks both
 * transfer services for their lists through internal broadcasts. Once both replies are counted,
 * the main thread rebuilds the eight lists and inflates one row per item. Later changes arrive as
 * Bundles holding an "operation" name and an item as JSON. The refresh methods then move or edit
 * the row whose plain tag is that item's uuid, keep the matching list in step, and recompute up
 * icons and section visibility from the list sizes.
 */
package com.zentevio.mobile.gcd2.components.transfer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.gcd2.activity.GcdTransferActivity;
import com.zentevio.mobile.gcd2.domain.DownloadItem;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.domain.UploadItem;
import com.zentevio.mobile.gcd2.model.FileShareModel;
import com.zentevio.mobile.gcd2.service.AlbumBackupService;
import com.zentevio.mobile.gcd2.service.DownloadService;
import com.zentevio.mobile.gcd2.service.UploadService;
import com.zentevio.mobile.gcd2.util.ExtensionUtil;
import com.zentevio.mobile.gcd2.util.ImageUtil;
import com.zentevio.mobile.gcd2.util.LocalOpenUtil;
import com.zentevio.mobile.gcd2.util.SizeUtil;
import com.zentevio.mobile.gcd2.util.android.DySharedPreferences;
import com.zentevio.mobile.library.network.NetWorkUtil;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.JSONObjectAble;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment hosted only by GcdTransferActivity, because onAttach casts to it. The bound
 * UploadService and DownloadService carry out the delete, move-to-top, retry and clear actions the
 * rows offer, while the fragment mirrors their state in its own lists and views.
 */
public class GcdTransferListFrag extends BaseFragment {

    /**
     * TAG doubles as the key of the loading alert: onStart shows the alert under this name and
     * genComponents hides it under the same name.
     */
    public static final String TAG = GcdTransferListFrag.class.getSimpleName();
    /**
     * Row states stored under the gcd2UploadServiceItemType view tag key. Upload delete handlers
     * act only when the stored state still equals the one they were set up for, so a handler left
     * over from an earlier section does not remove a row that has since moved on.
     */
    public static final String UPLOAD_ITEM_TYPE_WAITTING = "waitForUpload";
    public static final String UPLOAD_ITEM_TYPE_UPLOADING = "uploading";
    public static final String UPLOAD_ITEM_TYPE_ERROR = "uploadFail";
    /**
     * Download counterparts of the upload row states, stored under the gcd2DownloadServiceItemType
     * key. Only the delete handler set up in refreshWaitForDownloadView compares them; the other
     * download delete handlers remove without checking.
     */
    public static final String DOWNLOAD_ITEM_TYPE_WAITTING = "waitForDownload";
    public static final String DOWNLOAD_ITEM_TYPE_DOWNLOADING = "downloading";
    public static final String DOWNLOAD_ITEM_TYPE_ERROR = "downloadFail";

    /**
     * Saved in onCreateView and used for the page layout and, through addItemViewToParentView, for
     * every row, so no row can be built before onCreateView has run.
     */
    private LayoutInflater inflater = null;

    /**
     * resultView holds every section and is also the search root when an update must find a row by
     * uuid in whichever section it sits; refreshArea swaps it with noResultView when the current
     * tab has nothing to show.
     */
    private View resultView = null;
    private View noResultView = null;

    /**
     * Section wrappers whose visibility is toggled as a whole by showUpload, showDownload and
     * refreshArea. The backup row view and its holder are built once and then reused by
     * refreshAutoBackupView.
     */
    private View autoBackupParentView = null;
    private View autoBackupItemView = null;
    private ViewHolder autoBackupItemViewHolder = null;
    private View uploadingParentView = null;
    private View uploadFailParentView = null;
    private View uploadedParentView = null;
    private View downloadingParentView = null;
    private View downloadFailParentView = null;
    private View downloadedParentView = null;

    /**
     * Containers that hold the actual rows. Most methods fetch them again by findViewById on their
     * section before use; rows inside carry the item uuid as their plain tag, which is how every
     * update locates them.
     */
    private LinearLayout uploadingItemParentView = null;
    private LinearLayout waitForUploadItemParentView = null;
    private LinearLayout uploadFailItemParentView = null;
    private LinearLayout uploadedItemParentView = null;
    private LinearLayout downloadingItemParentView = null;
    private LinearLayout waitForDownloadItemParentView = null;
    private LinearLayout downloadFailItemParentView = null;
    private LinearLayout downloadedItemParentView = null;

    /**
     * Found in initComponents and wired in configEvent; the null checks there let a layout without
     * one of these buttons still load.
     */
    private Button uploadTryAllBtn = null;
    private Button uploadClearBtn = null;
    private Button downloadTryAllBtn = null;
    private Button downloadClearBtn = null;

    /**
     * Created in onActivityCreated; holds the Wi-Fi-only and album-backup preferences and the raw
     * maps parsed from the two service replies.
     */
    private TransferListFragData data = null;
    /**
     * Either "upload" or "download". Set from the "type" argument, switched by showUpload and
     * showDownload, and read by refreshArea to decide which tab's sections and empty view apply.
     */
    private String type = "upload"; // upload or download

    /**
     * These stay null until rebuildData runs, and refreshArea reads their sizes, so calling it
     * earlier can throw a NullPointerException. Items are matched through indexOf and remove,
     * which rely on how UploadItem defines equals.
     */
    private List<UploadItem> uploadingList = null; // 上传中的文件列表
    private List<UploadItem> uploadWaitingList = null; // 等待上传的文件列表
    private List<UploadItem> uploadErrorList = null; // 上传失败的文件列表
    private List<UploadItem> uploadSuccessList = null; // 上传完成的文件列表

    /**
     * Download counterparts, filled by rebuildData from the download reply and matched by
     * DownloadItem equality in indexOf and remove.
     */
    private List<DownloadItem> downloadingList = null; // 下载中的文件列表
    private List<DownloadItem> downloadWaitingList = null; // 等待下载的文件列表
    private List<DownloadItem> downloadErrorList = null; // 下载失败的文件列表
    private List<DownloadItem> downloadSuccessList = null; // 下载完成的文件列表

    /**
     * Set asynchronously in onServiceConnected, so it stays null until the binding completes;
     * click handlers call it directly and therefore rely on the binding having finished by the
     * time a user taps.
     */
    private UploadService uploadService = null;
    private ServiceConnection uploadServiceConn = null;

    /**
     * The download service and its connection, kept the same way; both connections are held so
     * onDestroy can unbind them.
     */
    private DownloadService downloadService = null;
    private ServiceConnection downloadServiceConn = null;

    /**
     * The host activity, stored in onAttach; used after loading to mark it ready and to switch its
     * header fragment's tab.
     */
    private GcdTransferActivity parentActivity = null;
    private Context context = null;
    
    /**
     * Number of service replies received since the last onStart; loading completes when it reaches
     * exactly 2, whichever reply comes first.
     */
    private Integer countForSyn = 0;

    /**
     * Download-action address prefix: a file id is appended and the result passes through
     * addAuthParam2Url before ThumbnailUtil loads it as a preview image.
     */
    private final String ICON_URL = BaseApplication.httpDownloadHost() + "/gcd/fileshare/downloadFileAction.json?fid=";

    public GcdTransferListFrag() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other host activity.
        parentActivity = (GcdTransferActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, or without a "type" string, the tab stays "upload".
        if (getArguments() != null) {
            Bundle param = getArguments();
            if (param.getString("type") != null) {
                this.type = param.getString("type");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.inflater = inflater;

        // initComponents must come first, since configEvent wires the buttons it found; the
        // returned layout becomes the fragment's root view.
        View v = this.initComponents();
        this.configEvent();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // data is created here rather than as a field initializer because its constructor reads
        // preferences through getLocalActivity, which needs the attached activity.
        context = this.getLocalActivity();
        data = new TransferListFragData();

        // Bind uploading service.
        Intent intent = new Intent(getLocalActivity(), UploadService.class);
        // bindService returns at once, and uploadService is set only when onServiceConnected runs
        // later; onServiceDisconnected only logs and leaves the old reference in place.
        uploadServiceConn = new ServiceConnection() {

            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.e(getLogTag(), "UploadService connected");
                uploadService = ((UploadService.UploadServiceBinder) service).getUploadService();
            }

            public void onServiceDisconnected(ComponentName name) {
                Log.e(getLogTag(), "UploadService disconnected");
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running; this binding lasts until
        // onDestroy unbinds it.
        getLocalActivity().bindService(intent, uploadServiceConn, Context.BIND_AUTO_CREATE);

        // Bind downloading service.
        Intent intent1 = new Intent(getLocalActivity(), DownloadService.class);
        downloadServiceConn = new ServiceConnection() {

            public void onServiceDisconnected(ComponentName name) {
                Log.e(getLogTag(), "DownloadService disconnected");
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.e(getLogTag(), "DownloadService connected");
                downloadService = ((DownloadService.DownloadServiceBinder) service).getDownloadService();
            }
        };
        // The download service is bound the same way and released in onDestroy.
        getLocalActivity().bindService(intent1, downloadServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The loading alert appears only when a network is available, and genComponents hides it
        // once data is shown; cancelling it only dismisses the dialog and does not stop loading.
        if (NetWorkUtil.checkNewWork(this.getLocalActivity())) {
            getLocalActivity().gapiShowLoadingAlert(TAG, new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
        
        // Reset so each start waits for two fresh replies; without it a second start would begin
        // counting above zero and never hit exactly 2.
        countForSyn = 0;
        loadDataThenGenComponents();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Each connection is non-null only after onActivityCreated bound it, so these checks skip
        // unbinding when that never happened.
        if (uploadServiceConn != null) {
            getLocalActivity().unbindService(uploadServiceConn);
        }
        if (downloadServiceConn != null) {
            getLocalActivity().unbindService(downloadServiceConn);
        }

        super.onDestroy();
    }
    
    /**
     * Called when transfer settings change. Missing keys read as -1 here, unlike the constructor's
     * defaults of 1 and 0, and refreshArea treats only albumBackup == 0 as backup off when
     * choosing the empty view. When backup is on, the row is redrawn in its idle state and the
     * backup service started.
     */
    public void doTransferSettingChange(){
        data.justWifi = DySharedPreferences.getInt(this.getLocalActivity(), "gcd", "justWifi", -1);
        data.albumBackup = DySharedPreferences.getInt(this.getLocalActivity(), "gcd", "albumBackup", -1);
        
        Log.i(this.getLogTag(), "doTransferSettingChange() | justWifi : " + data.justWifi + " | albumBackup : " + data.albumBackup);
        if(this.toggleAutoBackupView()){
            this.refreshAutoBackupView(null);
            this.doStartAlbumBackupService();
        }
    }
    
    /**
     * Shows all three upload sections and hides the download ones; refreshArea then hides the
     * upload sections whose lists are empty, so that call must stay last. Needs the views from
     * onCreateView and the lists from rebuildData.
     */
    public void showUpload() {
        Log.i(this.getLogTag(), "showUpload()");
        type = "upload";
        uploadingParentView.setVisibility(View.VISIBLE);
        uploadFailParentView.setVisibility(View.VISIBLE);
        uploadedParentView.setVisibility(View.VISIBLE);
        this.toggleAutoBackupView();
            
        downloadingParentView.setVisibility(View.GONE);
        downloadFailParentView.setVisibility(View.GONE);
        downloadedParentView.setVisibility(View.GONE);
        
        refreshArea();
    }
    
    /**
     * Mirror of showUpload for downloads; the backup row is always hidden on this tab.
     */
    public void showDownload() {
        Log.i(this.getLogTag(), "showDownload()");
        type = "download";
        downloadingParentView.setVisibility(View.VISIBLE);
        downloadFailParentView.setVisibility(View.VISIBLE);
        downloadedParentView.setVisibility(View.VISIBLE);
        autoBackupParentView.setVisibility(View.GONE);
        uploadingParentView.setVisibility(View.GONE);
        uploadFailParentView.setVisibility(View.GONE);
        uploadedParentView.setVisibility(View.GONE);
        
        refreshArea();
    }
    
    /**
     * Only albumBackup == 1 starts AlbumBackupService; startService on an already running service
     * just delivers another start command to it.
     */
    public void doStartAlbumBackupService(){
        Log.i(this.getLogTag(),"doStartBackupService()");
        if(1 == data.albumBackup){
            Intent intent = new Intent(getLocalActivity(), AlbumBackupService.class);
            getLocalActivity().startService(intent);
        }
    }
    
    /**
     * With a null param it draws the idle row: backup icon, title, and a text that depends only on
     * whether Wi-Fi is connected now. With a param it applies a status update from "status",
     * "progress" and "errorMsg". Nothing happens unless albumBackup is 1.
     */
    public void refreshAutoBackupView(Bundle param){
        Log.i(this.getLogTag(),"refreshAutoBackupView()");
        if(1 == data.albumBackup){ // 如果自动相册备份并没有打开，不动作
            if(param == null){ // 根据参数是否为空确认用户是否更改过设置
                
                RelativeLayout autoBackupItemParentView = 
                        (RelativeLayout)autoBackupParentView.findViewById(R.id.gcd2TransferBackup);
                
                // The row is added again when none exists yet or the container was emptied; it is
                // added with no tag, so the uuid lookups used for transfer rows never find it.
                if(autoBackupItemView == null || autoBackupItemParentView.getChildCount() <= 0){ // add view
                    autoBackupItemView = this.addItemViewToParentView(autoBackupItemParentView, null, null, null);  
                }
                
                if(autoBackupItemViewHolder == null){ // init holder 
                    autoBackupItemViewHolder = new ViewHolder(autoBackupItemView);
                }
                
                autoBackupItemViewHolder.imagePreview.setImageDrawable(
                        getResources().getDrawable(R.drawable.backup));
                autoBackupItemViewHolder.title.setText(
                        getString(R.string.gcd2_transferList_album_backup));
                
                // This checks the current connection, not the Wi-Fi-only preference held in
                // data.justWifi.
                if(!NetWorkUtil.checkWifiNetWork(this.getLocalActivity())){ //如果不是wifi网络，显示为等待wifi中
                    Log.i(this.getLogTag(), "refreshAutoBackupView() | 等待wifi中");
                    autoBackupItemViewHolder.text.setText(
                            getString(R.string.gcd2_transferList_wait_for_wifi));
                }else{  //如果是wifi网络，正常显示
                    Log.i(this.getLogTag(), "refreshAutoBackupView() | 备份中");
                    autoBackupItemViewHolder.text.setText(
                            getString(R.string.gcd2_transferList_backuping));
                }
                
                autoBackupItemViewHolder.text.setVisibility(View.VISIBLE);
                autoBackupItemViewHolder.progressBar.setVisibility(View.GONE);
            }else{
                // Bundle.getInt returns 0 for a missing key, so an update without "progress"
                // counts as zero percent.
                int progress = param.getInt("progress");
                String status = param.getString("status");
                // Covers an update arriving before the idle row was drawn: the row is created here
                // and its icon and title set directly.
                if(autoBackupItemView == null){ // 兜底
                    RelativeLayout autoBackupItemParentView = 
                            (RelativeLayout)autoBackupParentView.findViewById(R.id.gcd2TransferBackup);
                    autoBackupItemView = this.addItemViewToParentView(autoBackupItemParentView, null, null, null);  
                    ((ImageView)autoBackupItemView.findViewById(R.id.gcd2TransferListItemImage)).setImageDrawable(
                            getResources().getDrawable(R.drawable.backup));
                    ((TextView)autoBackupItemView.findViewById(R.id.gcd2TransferListItemTitle)).setText(
                            getString(R.string.gcd2_transferList_album_backup));
                }
                
                if(autoBackupItemViewHolder == null){
                    autoBackupItemViewHolder = new ViewHolder(autoBackupItemView);
                }
                
                // For "succeed": progress 40 hides the text and shows the bar at 40; progress 100
                // hides the bar and shows the completed text; a value above 100 changes nothing.
                // Any status other than the three handled leaves the row as it was.
                if ("succeed".equals(status)) {
                    
                    if(100 > progress){ // 正在备份过程中
                        Log.i(this.getLogTag(),"refreshAutoBackupView() | 备份过程中");
                        autoBackupItemViewHolder.text.setVisibility(View.GONE);
                        autoBackupItemViewHolder.progressBar.setProgress(progress);
                        autoBackupItemViewHolder.progressBar.setVisibility(View.VISIBLE);
                    }else if(100 == progress){ // 结束
                        Log.i(this.getLogTag(),"refreshAutoBackupView() | 备份结束");
                        autoBackupItemViewHolder.progressBar.setVisibility(View.GONE);
                        autoBackupItemViewHolder.text.setText(
                                getString(R.string.gcd2_transferList_backup_completed));
                        autoBackupItemViewHolder.text.setVisibility(View.VISIBLE);
                    }
                }else if("error".equals(status)){ // 备份过程出错
                    Log.i(this.getLogTag(),"refreshAutoBackupView() | 备份过程发生错误");
                    autoBackupItemViewHolder.progressBar.setVisibility(View.GONE);
                    // The message passed in "errorMsg" is preferred; the fixed failure text is
                    // used only when it is absent.
                    String errMsg = param.getString("errorMsg");
                    if(errMsg != null){
                        autoBackupItemViewHolder.text.setText(errMsg);
                    }else {
                        autoBackupItemViewHolder.text.setText(
                                getString(R.string.gcd2_transferList_backup_fail));
                    }
                    autoBackupItemViewHolder.text.setVisibility(View.VISIBLE);
                }else if("waitForWifi".equals(status)){ // 备份过程Wifi断掉，等待Wifi
                    Log.i(this.getLogTag(),"refreshAutoBackupView() | 备份过程Wifi断掉，等待Wifi过程中");
                    autoBackupItemViewHolder.progressBar.setVisibility(View.GONE);
                    autoBackupItemViewHolder.text.setText(
                            getString(R.string.gcd2_transferList_wait_for_wifi));
                    autoBackupItemViewHolder.text.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 从Service实时更新UI使用，每次只刷新当前条目
     * @param param
     */
    public void refreshUploadItemView(Bundle param) {
        Log.i(this.getLogTag(), this + " | refreshUploadItemView()");

        // Routes one upload update to the refresh method for its section by the "operation"
        // string; unmatched operations only get logged, and each target parses "data" again on its
        // own.
        String operation = param.getString("operation");
        String dataJson = param.getString("data"); 
        Log.i(this.getLogTag(), "refreshUploadItemView() | operation : "
                + operation + " | uploadItem : " + dataJson);

        if ("OPERATION_ADD_WAITING_ITEM".equals(operation)
                || "OPERATION_DELETE_WAITING_ITEM"
                        .equals(operation)) {
            refreshWaitForUploadView(param);
            
        } else if ("OPERATION_ADD_UPLOADING_ITEM".equals(operation)
                || "OPERATION_DELETE_UPLOADING_ITEM"
                .equals(operation)
                || "OPERATION_PROGRESS".equals(operation)
                || "OPERATION_ADD_TAG".equals(operation)
                || "OPERATION_WAIT_FOR_NETWORK".equals(operation)
                || "OPERATION_WAIT_FOR_WIFI".equals(operation)) {
            // Progress, fid tagging and the two waiting states all concern a running upload, so
            // they share refreshUploadingView with the add and delete of running items.
            refreshUploadingView(param);
            
        } else if ("OPERATION_ADD_SUCCEEDED_ITEM".equals(operation)
                || "OPERATION_REMOVE_SUCCEEDED_ITEM"
                .equals(operation)) {
            refreshUploadSuccessView(param);
            
        } else if ("OPERATION_ADD_ERROR_ITEM"
                .equals(operation)
                || "OPERATION_DELETE_ERROR_ITEM"
                .equals(operation)) {
            refreshUploadErrorView(param);
        }
    }
    
    /**
     * 等待上传view内，新增删除操作 有自动删除,手动删除,手动置顶三种行为交互
     * @param param
     */
    public void refreshWaitForUploadView(Bundle param){
        // Adds or removes a waiting upload. The item is parsed from the "data" JSON with Gson, the
        // anonymous TypeToken subclass carrying the target type. Ends with refreshUpButton and
        // refreshArea whichever branch ran, including an unmatched operation.
        String operation = param.getString("operation");
        String tempJson = param.getString("data");
        final UploadItem uploadItem = 
            MobileJsonUtil.getGson().fromJson(tempJson, new TypeToken<UploadItem>(){}.getType());
        Log.e(getLogTag(), "refreshWaitForUploadView() | operation : " + operation + " | data : " + tempJson);

        if ("OPERATION_ADD_WAITING_ITEM".equals(operation)) { // 新增到等待上传列表
            
            // 如果是上传不成功,重试进来的 删除原来的上传fail记录.
            int index = uploadErrorList.indexOf(uploadItem);
            // A retry reuses the failed item: indexOf finds it by UploadItem equality, and the
            // failed row is removed by its uuid tag before the new waiting row is added, so the
            // item does not show in both sections.
            if (-1 != index) {
                Log.e(getLogTag(), "refreshWaitForUploadView() | 上传失败重试! Go! " + uploadItem.getName());
                uploadErrorList.remove(index);
                uploadFailItemParentView.removeView(uploadFailItemParentView
                        .findViewWithTag(uploadItem.getUuid()));
            }

            // The waiting container sits inside the uploading section, which is why it is fetched
            // from uploadingParentView.
            waitForUploadItemParentView = (LinearLayout) uploadingParentView
                    .findViewById(R.id.gcd2TransferWaitForUpload);
            
            final View waitForUploadItemView;
            // Ordinary items are appended to both list and container. Special items go after the
            // leading special items: with waiting list [S1, S2, N1], insertSpecialItem returns 2,
            // the list becomes [S1, S2, new, N1], and the row is inserted at child index 2, which
            // matches list order only while rows and list were already in the same order.
            if (!uploadItem.isSpecial()) { // 普通的上传
                Log.e(getLogTag(), "refreshWaitForUploadView() | 非特殊上传");
                uploadWaitingList.add(uploadItem);
                waitForUploadItemView = addItemViewToParentView(
                        waitForUploadItemParentView, null, null, uploadItem.getUuid());
            } else {
                Log.e(getLogTag(), "refreshWaitForUploadView() | 特殊上传");
                int position = insertSpecialItem(uploadWaitingList, uploadItem);
                waitForUploadItemView = addItemViewToParentView(
                        waitForUploadItemParentView,
                        position, null, uploadItem.getUuid());
            }      
            // Marks the row as waiting; refreshUploadingView and refreshUploadErrorView overwrite
            // this key as the row moves on.
            waitForUploadItemView.setTag(R.id.gcd2UploadServiceItemType,
                    UPLOAD_ITEM_TYPE_WAITTING);

            ViewHolder viewHolder = new ViewHolder(waitForUploadItemView);
            viewHolder.title.setText(uploadItem.getName());
            viewHolder.imagePreview.setImageDrawable(getResources()
                    .getDrawable(
                            ImageUtil.getIcon(ExtensionUtil.getExt(uploadItem
                                    .getName()))));
            viewHolder.text.setText(getString(R.string.gcd2_transferList_waiting));
            viewHolder.text.setVisibility(View.VISIBLE);
            
            viewHolder.imageDel.setOnClickListener(new OnClickListener() { // 绑定删除
                @Override
                public void onClick(View v) {
                    // Removes the row, asks the service to drop the item and removes it from the
                    // list by equality; when the stored state is no longer waiting, only the two
                    // refreshes run.
                    String itemType = (String) waitForUploadItemView
                            .getTag(R.id.gcd2UploadServiceItemType);
                    if (UPLOAD_ITEM_TYPE_WAITTING.equals(itemType)) {
                                                  
                        Log.e(getLogTag(), 
                                "refreshWaitForUploadView() | 手动删除等待上传记录:" + uploadItem.getName());
                        waitForUploadItemParentView.removeView(waitForUploadItemView);
                        uploadService.deleteWaitingItem(uploadItem);
                        uploadWaitingList.remove(uploadItem);
                    }
                    refreshUpButton();
                    refreshArea();
                }
            });
            viewHolder.imageDel.setVisibility(View.VISIBLE); // 显示删除
            
            // Moves the row to the top of its container and asks the service to do the same, while
            // uploadWaitingList keeps its order. refreshUpButton then hides this row's up icon,
            // since it is now first.
            viewHolder.imageUp.setOnClickListener(new OnClickListener() { // 绑定向上移动

                @Override
                public void onClick(View v) {
                    
                    Log.e(getLogTag(), "refreshWaitForUploadView() | 手动置顶等待上传记录:"+uploadItem.getName());
                    waitForUploadItemParentView.removeView(waitForUploadItemView);
                    waitForUploadItemParentView.addView(waitForUploadItemView, 0);
                    uploadService.setWaitingItemToTop(uploadItem);
                    refreshUpButton();
                    refreshArea();
                }
            });
            
        }else if("OPERATION_DELETE_WAITING_ITEM".equals(operation)){
            // The service dropped the item on its own: the row is looked up by uuid in the waiting
            // container and the list entry removed only if present.
            Log.e(getLogTag(), "refreshWaitForUploadView() | 自动删除等待上传记录:" + uploadItem.getName());
            waitForUploadItemParentView.removeView(waitForUploadItemParentView
                    .findViewWithTag(uploadItem.getUuid()));
            int index = uploadWaitingList.indexOf(uploadItem);
            if(-1 != index){
                uploadWaitingList.remove(index);
            }
        }
        // Runs for every operation so the up icons and section visibility match the new list
        // sizes.
        refreshUpButton();
        refreshArea();
    }
    
    /**
     * 上传成功view内，新增或删除成功上传记录
     * 
     * @param param
     */
    public void refreshUploadSuccessView(Bundle param) {

        // Adds or removes a finished upload; the add branch turns the existing running row into a
        // finished row instead of creating a new one.
        String operation = param.getString("operation");
        String tempJson = param.getString("data");
        final UploadItem uploadItem = MobileJsonUtil.getGson().fromJson(
                tempJson, new TypeToken<UploadItem>() {
                }.getType());
        Log.e(getLogTag(), "refreshUploadSuccessView() | operation : "
                        + operation + " | data : " + tempJson);

        if ("OPERATION_ADD_SUCCEEDED_ITEM".equals(operation)) {
            // The add branch expects the payload's data to include the uploaded file; its type,
            // id, name and size describe the finished row.
            File file = uploadItem.getData().getFile();
            
            // The item leaves uploadingList and joins uploadSuccessList even when no row is found
            // below.
            int index = uploadingList.indexOf(uploadItem);
            if(-1 != index){
                uploadingList.remove(index);
            }
            
            uploadSuccessList.add(uploadItem);
            Log.e(getLogTag(), 
                    "refreshUploadSuccessView() | 新增成功上传记录:" + uploadItem.getName());
            // Only the uploading container is searched. When the row is not there, no row moves
            // and the refresh calls are skipped, so section visibility waits for the next refresh.
            final View uploadingItemView = uploadingItemParentView.findViewWithTag(uploadItem.getUuid());
            if(uploadingItemView != null){
                
                ((ProgressBar)uploadingItemView.findViewById(R.id.gcd2TransferListItemPB)).setProgress(100);
                uploadingItemParentView.removeView(uploadingItemView);

                uploadedItemParentView = (LinearLayout) uploadedParentView
                        .findViewById(R.id.gcd2TransferUploaded);
                uploadedItemParentView.addView(uploadingItemView);
                
                // Opening goes through LocalOpenUtil on the item's local path: status 1 shows the
                // no-app message, status 2 the missing-file message, any other status nothing. A
                // click on a row with no local path does nothing.
                uploadingItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uploadItem.getFullPath() != null) {
                            try {
                                JSONObject tempMessage = 
                                        LocalOpenUtil.openFile(
                                                uploadItem.getFullPath(),
                                                getLocalActivity());
                                if (1 == tempMessage.getInt("status")) {
                                    Toast.makeText(getLocalActivity(),
                                            getString(R.string.gcd2_transferList_no_opening_manner_found),
                                            Toast.LENGTH_SHORT).show();
                                } else if (2 == tempMessage.getInt("status")) {
                                    Toast.makeText(getLocalActivity(),
                                            getString(R.string.gcd2_transferList_no_file_found),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Log.e(getLogTag(),
                                        "open uploaded file error");
                            }
                        }
                    }
                });
                
                // The row keeps its uuid tag and its item-type tag from the running section; only
                // the bar and delete icon are hidden here, and refreshUpButton hides the up icon
                // in this container.
                ViewHolder viewHolder = new ViewHolder(uploadingItemView);               
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.imageDel.setVisibility(View.GONE);              

                // A thumbnail is loaded only for a plain file whose name has an image extension,
                // from ICON_URL plus the file id passed through addAuthParam2Url; other rows get
                // the extension's stock icon.
                if (File.FILE == file.getType().byteValue()
                        && ImageUtil.isImage(ExtensionUtil.getExt(file.getName()))) {                  
                  
                    String iconUrl = HcFactory.getGlobalHc().addAuthParam2Url(
                            ICON_URL + file.getId());
                    ThumbnailUtil.getInstance().loadImageByUrl(iconUrl, viewHolder.imagePreview);
                } else {
                    viewHolder.imagePreview.setImageDrawable(
                            getResources().getDrawable(ImageUtil.getIcon(ExtensionUtil.getExt(uploadItem.getName()))));
                }
                viewHolder.text.setText(SizeUtil.formatSize(file.getSize()));
                viewHolder.text.setVisibility(View.VISIBLE);

                this.refreshUpButton();
                this.refreshArea();
            }
            
        } else if ("OPERATION_REMOVE_SUCCEEDED_ITEM".equals(operation)) {
            // 移除uploadedItemParentView中的显示和uploadSuccessList中的entity
            uploadedItemParentView.removeView(uploadedItemParentView.findViewWithTag(uploadItem.getUuid()));
            Log.e(getLogTag(), "refreshUploadSuccessView() | 自动删除成功上传记录:" + uploadItem.getName());
            // The refreshes run only when the item was actually in uploadSuccessList.
            int index = uploadSuccessList.indexOf(uploadItem);
            if(-1 != index){
                uploadSuccessList.remove(index);
                this.refreshUpButton();
                this.refreshArea();
            }
        }
    }
    
    /**
     * uploading view内刷新
     * @param param
     */
    public void refreshUploadingView(Bundle param) {     
       
        // Handles every change to a running upload. Add moves the waiting row here and delete
        // removes it; the Wi-Fi, network and tag operations search all of resultView by uuid,
        // while progress searches only the uploading container.
        String operation = param.getString("operation");
        
        String tempJson = param.getString("data");
        final UploadItem uploadItem =
            MobileJsonUtil.getGson().fromJson(tempJson, new TypeToken<UploadItem>(){}.getType());
       
        Log.e(getLogTag(), "refreshUploadingView() | operation : " + operation + " | data : " + tempJson);

        if ("OPERATION_ADD_UPLOADING_ITEM".equals(operation)) { // 从等待上传移到上传中
            // The list change happens before the row lookup below, so the item changes lists even
            // when no row is found.
            int index = uploadWaitingList.indexOf(uploadItem);
            if (-1 != index) {
                uploadWaitingList.remove(index);
            }
            uploadingList.add(uploadItem);
            Log.e(getLogTag(), 
                    "refreshUploadingView() | 新增上传中记录:" + uploadItem.getName());
            // The row is looked up in the waiting container by uuid. When it is missing, the item
            // is still added to uploadingList but no row is shown for it.
            View waitForUploadItemView = waitForUploadItemParentView.findViewWithTag(uploadItem.getUuid());
            if (waitForUploadItemView == null) {
                return;
            }
            waitForUploadItemParentView.removeView(waitForUploadItemView);
            
            // The same view object is moved rather than rebuilt, keeping its uuid tag, title and
            // icon; its old up-icon listener stays attached but the icon is hidden.
            uploadingItemParentView = (LinearLayout) uploadingParentView.findViewById(R.id.gcd2TransferUploading);
            uploadingItemParentView.addView(waitForUploadItemView);
          
            final View uploadingItemView = waitForUploadItemView;
            waitForUploadItemView.setTag(R.id.gcd2UploadServiceItemType, UPLOAD_ITEM_TYPE_UPLOADING);
            ViewHolder viewHolder = new ViewHolder(uploadingItemView);
            viewHolder.text.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.imageUp.setVisibility(View.GONE);
                // Replaces the waiting-section delete listener. The file id comes from the
                // gcd2UploadServiceFid tag stored by OPERATION_ADD_TAG; when present the server is
                // asked to delete the partly uploaded file, and the empty callback means the
                // result is not used. That request is sent even when the row's state is no longer
                // uploading.
                viewHolder.imageDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                        Long fid = null;
                        if(uploadingItemView.getTag(R.id.gcd2UploadServiceFid) != null){
                            fid = (Long)uploadingItemView.getTag(R.id.gcd2UploadServiceFid);
                        }
                        String itemType = (String)uploadingItemView.getTag(R.id.gcd2UploadServiceItemType);
                        if(UPLOAD_ITEM_TYPE_UPLOADING.equals(itemType)){
                            Log.e(getLogTag(), 
                                    "refreshUploadingView() | 手动删除上传中记录:" +  uploadItem.getName());
                            uploadingItemParentView.removeView(uploadingItemView);
                            uploadService.deleteUploadingItem(uploadItem);
                            uploadingList.remove(uploadItem);
                        }
                        if(fid != null){
                            Log.e(getLogTag(), 
                                    "refreshUploadingView() | 通知服务器删除上传未完文件:"+ uploadItem.getName());
                            FileShareModel.getInstance().deleteFiles(String.valueOf(fid), new HcAsyncTaskPostExe<Map<String, Object>>(){});
                        }
                        refreshUpButton();
                        refreshArea();
                    }
                });
                
            // The preview uses the fid carried in this payload, not the fid tag stored on the row.
            if(ImageUtil.isImage(ExtensionUtil.getExt(uploadItem.getName()))) {             
                String iconUrl = HcFactory.getGlobalHc().addAuthParam2Url(
                        ICON_URL + uploadItem.getFid());
                ThumbnailUtil.getInstance().loadImageByUrl(iconUrl, viewHolder.imagePreview);
            } else {
                viewHolder.imagePreview.setImageDrawable(
                        getResources().getDrawable(ImageUtil.getIcon(ExtensionUtil.getExt(uploadItem.getName()))));
            }
                
            this.refreshUpButton();
            this.refreshArea();
           
            
        }else if("OPERATION_DELETE_UPLOADING_ITEM".equals(operation)){
            // The service removed a running upload itself; only the row and list entry are
            // dropped, with no refresh of up icons or section visibility.
            Log.e(getLogTag(), 
                    "refreshUploadingView() | UploadService通知删除上传中文件:" + uploadItem.getName());
            uploadingItemParentView.removeView(uploadingItemParentView.
                    findViewWithTag(uploadItem.getUuid()));
            int index = uploadingList.indexOf(uploadItem);
            if(-1 != index){
                uploadingList.remove(index);
            }
            
        }else if("OPERATION_WAIT_FOR_WIFI".equals(operation)){
            // Searches the whole result view, so the status text changes wherever the row
            // currently sits; the bar stays hidden until the next progress update shows it again.
            View uploadingItemView = resultView.findViewWithTag(uploadItem.getUuid());
            Log.e(getLogTag(), "refreshUploadingView() | 上传等待Wifi中:" + uploadItem.getName());
            if(uploadingItemView != null){
                ViewHolder viewHolder = new ViewHolder(uploadingItemView);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.text.setVisibility(View.VISIBLE);
                viewHolder.text.setText(getString(R.string.gcd2_transferList_wait_for_wifi));
            }
        }else if("OPERATION_WAIT_FOR_NETWORK".equals(operation)){
            View uploadingItemView = resultView.findViewWithTag(uploadItem.getUuid());
            Log.e(getLogTag(), "refreshUploadingView() | 上传等待Network中:" + uploadItem.getName());
            if(uploadingItemView != null){
                ViewHolder viewHolder = new ViewHolder(uploadingItemView);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.text.setVisibility(View.VISIBLE);
                viewHolder.text.setText(
                        getString(R.string.gcd2_transferList_no_available_network));
            }
        }else if("OPERATION_ADD_TAG".equals(operation)){ 
            // Stores the server file id on the row for the delete listener and retitles the row
            // with the file name from the payload's data.
            Log.e(getLogTag(), "refreshUploadingView() | UploadService通知:" + uploadItem.getName()
                    +" set gcd2UploadServiceFid:"+uploadItem.getFid());
            View uploadingItemView = resultView.findViewWithTag(uploadItem.getUuid());
            
            if(uploadingItemView != null){
                
                uploadingItemView.setTag(R.id.gcd2UploadServiceFid, uploadItem.getFid());
                
                ViewHolder viewHolder = new ViewHolder(uploadingItemView);
                viewHolder.title.setText(uploadItem.getData().getFile().getName());
            }     
                      
        }else if("OPERATION_PROGRESS".equals(operation)){
            View uploadingItemView = uploadingItemParentView.
                    findViewWithTag(uploadItem.getUuid());
            if(uploadingItemView != null){
               
                ViewHolder viewHolder = new ViewHolder(uploadingItemView); 
                
                viewHolder.text.setVisibility(View.GONE);
                // Progress is breakPoint / size * 100, truncated: 3,500,000 of 10,000,000 bytes
                // gives 35. Both values are unboxed, so both must be non-null, and a size of 0
                // gives NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                int progress = (int) (((double) uploadItem.getBreakPoint() / (double) uploadItem
                        .getSize()) * 100);
                viewHolder.progressBar.setProgress(progress);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                Log.e(getLogTag(), 
                        "refreshUploadingView() | 刷新上传中记录:" + uploadItem.getName() + " 进度:" + progress);
            }
        }   
    }

    /**
     * 失败列表刷新
     * @param param
     */
    public void refreshUploadErrorView(Bundle param) {
        
        // Moves a failed upload from the uploading section to the failed section, or removes a
        // failed row on the service's request.
        String operation = param.getString("operation");
        String tempJson = param.getString("data");
        final UploadItem uploadItem = 
                MobileJsonUtil.getGson().fromJson(tempJson, new TypeToken<UploadItem>(){}.getType());
        
        Log.e(getLogTag(), "refreshUploadErrorView() | operation : " 
                        + operation + " | data : " + tempJson);
        
        if("OPERATION_ADD_ERROR_ITEM".equals(operation)){
            
            // List bookkeeping comes first, so the item lands in uploadErrorList even when its row
            // is not in the uploading container; in that case there is no toast and no refresh.
            int index = uploadingList.indexOf(uploadItem);
            if(-1 != index){
                uploadingList.remove(index);
            }
            uploadErrorList.add(uploadItem);
            
            Log.e(getLogTag(), "refreshUploadErrorView() | 新增上传失败记录:" + uploadItem.getName());
             
            final View uploadingItemView = uploadingItemParentView.findViewWithTag(uploadItem.getUuid());
            if(uploadingItemView != null){
                
                uploadingItemParentView.removeView(uploadingItemView);            
                
                uploadFailItemParentView = (LinearLayout) uploadFailParentView
                        .findViewById(R.id.gcd2TransferUploadFail);
                uploadFailItemParentView.addView(uploadingItemView);
                
                // The error state is what the delete listener set just below checks before it
                // removes anything.
                uploadingItemView.setTag(R.id.gcd2UploadServiceItemType, UPLOAD_ITEM_TYPE_ERROR);
                
                ViewHolder viewHolder = new ViewHolder(uploadingItemView);
                viewHolder.progressBar.setVisibility(View.GONE);
                // The service's error message becomes the row text; the up icon stays hidden as
                // the running section left it.
                viewHolder.text.setText(uploadItem.getErrorMsg());
                viewHolder.text.setVisibility(View.VISIBLE);
                
                viewHolder.imageDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String itemType = (String) uploadingItemView
                                .getTag(R.id.gcd2UploadServiceItemType);
                        if (UPLOAD_ITEM_TYPE_ERROR.equals(itemType)) {
                            Log.e(getLogTag(), 
                                    "refreshUploadErrorView() | 手动删除上传失败记录:" + uploadItem.getName());
                            uploadFailItemParentView.removeView(uploadingItemView);
                            uploadService.deleteErrorItem(uploadItem);
                            uploadErrorList.remove(uploadItem);
                        }
                        refreshUpButton();
                        refreshArea();
                    }
                });
                
                // The failure toast appears once per failed upload whose row was actually moved.
                Toast.makeText(getLocalActivity(), 
                        getString(R.string.gcd2_transferList_upload_fail)
                        , Toast.LENGTH_SHORT).show();
               
                this.refreshUpButton();
                this.refreshArea();
            }
            
        }else if("OPERATION_DELETE_ERROR_ITEM".equals(operation)){
            // Removal on the service's request drops the row and the list entry without refreshing
            // section visibility.
            Log.e(getLogTag(), "refreshUploadErrorView() | UploadService通知删除上传失败记录:" + uploadItem.getName());
            uploadFailItemParentView.removeView(uploadFailItemParentView.
                    findViewWithTag(uploadItem.getUuid()));
            int index = uploadErrorList.indexOf(uploadItem);
            if(-1 != index){
                uploadErrorList.remove(index);
            }
        }
    }
    
    /**
     * 从Service实时更新UI使用，每次只刷新当前条目
     * @param param
     */
    public void refreshDownloadItemView(Bundle param) {
        // Download counterpart of refreshUploadItemView, with some different operation names:
        // finished items are removed with OPERATION_DELETE_SUCCEEDED_ITEM, and the Wi-Fi, network,
        // refresh and local-name updates go to refreshDownloadItem instead of the running-section
        // method.
        Log.i(this.getLogTag(), this + " | refreshDownloadItemView()");

        String operation = param.getString("operation");
        String dataJson = param.getString("data");
        Log.i(this.getLogTag(), "refreshDownloadItemView() | operation : "
                + operation + " | downloadItem : " + dataJson);

        if ("OPERATION_ADD_WAITING_ITEM".equals(operation)
                || "OPERATION_DELETE_WAITING_ITEM"
                        .equals(operation)) {
            refreshWaitForDownloadView(param);

        } else if ("OPERATION_ADD_DOWNLOADING_ITEM".equals(operation)
                || "OPERATION_DELETE_DOWNLOADING_ITEM"
                .equals(operation)
                || "OPERATION_PROGRESS".equals(operation)
                || "OPERATION_PROGRESS".equals(operation)) {
            refreshDownloadingView(param);

        } else if ("OPERATION_ADD_SUCCEEDED_ITEM".equals(operation)
                || "OPERATION_DELETE_SUCCEEDED_ITEM"
                .equals(operation)) {
            refreshDownloadSuccessView(param);

        } else if ("OPERATION_ADD_ERROR_ITEM"
                .equals(operation)
                || "OPERATION_DELETE_ERROR_ITEM"
                .equals(operation)) {
            refreshDownloadErrorView(param);

        } else if ("OPERATION_REFRESH_ITEM"
                .equals(operation)
                || "OPERATION_SET_LOCAL_NAME".equals(operation)
                || "OPERATION_WAIT_FOR_WIFI".equals(operation)
                || "OPERATION_WAIT_FOR_NETWORK".equals(operation)) {
            refreshDownloadItem(param);
        }
    }
    
    /**
     * 等待下载view内，新增删除操作
     * 
     * @param param
     */
    public void refreshWaitForDownloadView(Bundle param){
       
        // Adds or removes a waiting download. Through refreshDownloadItemView only the two waiting
        // operations arrive here; the OPERATION_ADD_ERROR_ITEM branch is reached when the method
        // is called directly.
        String operation = param.getString("operation");
        
        String tempJson = param.getString("data");
        final DownloadItem downloadItem = 
            MobileJsonUtil.getGson().fromJson(tempJson, new TypeToken<DownloadItem>(){}.getType());  
        
        Log.e(getLogTag(), "refreshWaitForDownloadView() | operation : " + operation + " | downloadItem : " + tempJson);
        
        if ("OPERATION_ADD_WAITING_ITEM".equals(operation) 
                || "OPERATION_ADD_ERROR_ITEM".equals(operation)) {
            
            // 1. 如果是下载不成功,重试进来的 删除原来的下载失败记录.
            int index = downloadErrorList.indexOf(downloadItem);
            // As for uploads, a retried download replaces its failed row: the failed entry is
            // found by DownloadItem equality and its row by uuid.
            if (-1 != index) {
                Log.e(getLogTag(), "refreshWaitForDownloadView() | 下载失败重试! Go! " + downloadItem.getName());
                downloadErrorList.remove(index);
                downloadFailItemParentView.removeView(downloadFailItemParentView
                        .findViewWithTag(downloadItem.getUuid()));
            }
            
            // Downloads have no special priority: the item is always appended to the list and its
            // row to the end of the container.
            downloadWaitingList.add(downloadItem);
            
            // 2. 追加到等待下载view内
            waitForDownloadItemParentView = (LinearLayout) downloadingParentView
                    .findViewById(R.id.gcd2TransferWaitForDownload);
            final View waitForDownloadItemView = addItemViewToParentView(
                    waitForDownloadItemParentView, null, null, downloadItem.getUuid());
            waitForDownloadItemView.setTag(R.id.gcd2DownloadServiceItemType, DOWNLOAD_ITEM_TYPE_WAITTING);
            ViewHolder viewHolder = new ViewHolder(waitForDownloadItemView);
            if("OPERATION_ADD_WAITING_ITEM".equals(operation)){
                Log.e(getLogTag(), "refreshWaitForDownloadView() | 新增等待下载记录: " + downloadItem.getName());
                viewHolder.title.setText(downloadItem.getName());
                viewHolder.imagePreview.setImageDrawable(getResources()
                        .getDrawable(
                                ImageUtil.getIcon(ExtensionUtil.getExt(downloadItem 
                                        .getName()))));
            }else if("OPERATION_ADD_ERROR_ITEM".equals(operation)){
                Log.e(getLogTag(), "refreshWaitForDownloadView() | 新增下载失败记录");
                viewHolder.title.setText(getString(R.string.gcd2_transferList_unknown_name));
                viewHolder.imagePreview.setImageDrawable(getResources()
                        .getDrawable(ImageUtil.getIcon(".xx")));
            }
            
            viewHolder.text.setText(getString(R.string.gcd2_transferList_waiting));
            viewHolder.text.setVisibility(View.VISIBLE);
            
            viewHolder.imageDel.setVisibility(View.VISIBLE);
            // This listener checks the stored waiting state, then removes the row, tells the
            // service and drops the list entry; the refreshes run either way.
            viewHolder.imageDel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String itemType = (String) waitForDownloadItemView
                            .getTag(R.id.gcd2DownloadServiceItemType);
                    if (DOWNLOAD_ITEM_TYPE_WAITTING.equals(itemType)) {
                        Log.e(getLogTag(), 
                                "refreshWaitForDownloadView() | 手动删除等待下载记录: " + downloadItem.getName());                       
                        waitForDownloadItemParentView.removeView(waitForDownloadItemView);
                        downloadService.deleteWaitingItem(downloadItem);
                        downloadWaitingList.remove(downloadItem);
                    }
                    refreshUpButton();
                    refreshArea();
                }
            });
            // The up icon's visibility is left to refreshUpButton at the end, which hides it on
            // the first row and shows it on the rest.
            viewHolder.imageUp.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e(getLogTag(), 
                            "refreshWaitForDownloadView() | 置顶等待下载记录: " + downloadItem.getName());
                    waitForDownloadItemParentView.removeView(waitForDownloadItemView);
                    waitForDownloadItemParentView.addView(waitForDownloadItemView, 0);
                    downloadService.setWaitingItemToTop(downloadItem);
                    refreshUpButton();
                    refreshArea();
                }
            });
            
        }else if("OPERATION_DELETE_WAITING_ITEM".equals(operation)){ // 从wait for download view 内自动删除
            Log.e(getLogTag(), "refreshWaitForDownloadView() | DownloadService通知删除等待下载记录: "
                            + downloadItem.getName());
            waitForDownloadItemParentView.removeView(waitForDownloadItemParentView.findViewWithTag(downloadItem.getUuid()));
            // The list entry is dropped only if present, so a repeated delete notice changes
            // nothing more.
            int index = downloadWaitingList.indexOf(downloadItem);
            if(-1 != index){
                downloadWaitingList.remove(index);
            }
        }
        
        refreshUpButton();
        refreshArea();
    }
    
    /**
     * 下载成功view内，新增或删除成功下载记录
     * 
     * @param param
     */
    public void refreshDownloadSuccessView(Bundle param) {
        // Adds or removes a finished download, reusing the downloading row as the finished row.
        String operation = param.getString("operation");
        
        String tempJson = param.getString("data");
        final DownloadItem downloadItem = MobileJsonUtil.getGson().fromJson(
                tempJson, new TypeToken<DownloadItem>() {
                }.getType());
        
        Log.e(getLogTag(), "refreshDownloadSuccessView() | operation : "
                + operation + " | downloadItem : " + tempJson);

        if ("OPERATION_ADD_SUCCEEDED_ITEM".equals(operation)) {
            // The item changes lists before the row lookup; if its row is not in the downloading
            // container, no row moves and no toast or refresh follows.
            int index = downloadingList.indexOf(downloadItem);
            if(-1 != index){
                downloadingList.remove(index);
            }            
            downloadSuccessList.add(downloadItem);           
            Log.e(getLogTag(), "refreshDownloadSuccessView() | 新增下载成功记录: "
                    + downloadItem.getName());
            
            View downloadingItemView = downloadingItemParentView.findViewWithTag(downloadItem.getUuid());
            if(downloadingItemView != null){
                
                downloadingItemParentView.removeView(downloadingItemView);          

                downloadedItemParentView = (LinearLayout) downloadedParentView
                        .findViewById(R.id.gcd2TransferDownloaded);
                downloadedItemParentView.addView(downloadingItemView);
                
                // Same opening rules as finished uploads: status 1 and 2 from LocalOpenUtil
                // produce their toasts, other values nothing, and a null full path makes the click
                // do nothing.
                downloadingItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (downloadItem.getFullPath() != null) {
                            try {
                                JSONObject tempMessage = 
                                        LocalOpenUtil.openFile(
                                                downloadItem.getFullPath(),
                                                getLocalActivity());
                                if (1 == tempMessage.getInt("status")) {
                                    Toast.makeText(getLocalActivity(),
                                            getString(R.string.gcd2_transferList_no_opening_manner_found), 
                                            Toast.LENGTH_SHORT).show();
                                } else if (2 == tempMessage.getInt("status")) {
                                    Toast.makeText(getLocalActivity(), 
                                            getString(R.string.gcd2_transferList_no_file_found), 
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } catch (JSONException e) {
                                Log.e(getLogTag(),
                                        "open uploaded file error");
                            }
                        }
                    }
                });
                
                // Finished downloads keep the icon from the downloading row, with no thumbnail,
                // and the size comes from the download item itself rather than a nested file.
                ViewHolder viewHolder = new ViewHolder(downloadingItemView);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.imageDel.setVisibility(View.GONE);
                viewHolder.text.setText(SizeUtil.formatSize(downloadItem.getSize()));
                viewHolder.text.setVisibility(View.VISIBLE);
                
                // 成功提示
                Toast.makeText(getLocalActivity(), 
                        String.format(getString(R.string.gcd2_transferList_has_saved_to_somewhere), 
                                downloadItem.getFullPath()),
                        Toast.LENGTH_SHORT).show();
                
                this.refreshUpButton();
                this.refreshArea();
            }
            
        } else if ("OPERATION_DELETE_SUCCEEDED_ITEM".equals(operation)) {
            Log.e(getLogTag(), 
                    "refreshDownloadSuccessView() | DownloadService通知删除下载成功记录: " + downloadItem.getName());
            downloadedItemParentView.removeView(downloadedItemParentView.
                    findViewWithTag(downloadItem.getUuid()));
            // The refreshes run only when the item was in downloadSuccessList.
            int index = downloadSuccessList.indexOf(downloadItem);
            if(-1 != index){
                downloadSuccessList.remove(index);
                this.refreshUpButton();
                this.refreshArea();
            }
        }
    }
    
    /**
     * downloading view内刷新
     * @param param
     */
    public void refreshDownloadingView(Bundle param) {     
        // Handles a download entering the running section, its progress updates, and its removal
        // by the service.
        String operation = param.getString("operation");
        
        String tempJson = param.getString("data");
        final DownloadItem downloadItem =
            MobileJsonUtil.getGson().fromJson(tempJson, new TypeToken<DownloadItem>(){}.getType());
        
        Log.i(this.getLogTag(), "refreshDownloadingView() | operation : " + operation + " | downloadItem : " + tempJson);
        
        if ("OPERATION_ADD_DOWNLOADING_ITEM".equals(operation)) { // 从等待下载移到下载中
            int index = downloadWaitingList.indexOf(downloadItem);
            if (-1 != index) {
                downloadWaitingList.remove(index);
            }
            
            downloadingList.add(downloadItem);
            
            Log.i(this.getLogTag(), "refreshDownloadingView() | 新增下载中记录: "
                    + downloadItem.getName());
            
            // The waiting row is reused as the running row; when it is missing, the item is still
            // in downloadingList but no row moves and nothing is refreshed.
            final View waitForDownloadItemView = waitForDownloadItemParentView.findViewWithTag(downloadItem.getUuid());
            if(waitForDownloadItemView != null){
                
                waitForDownloadItemParentView.removeView(waitForDownloadItemView);
                
                downloadingItemParentView = (LinearLayout) downloadingParentView
                        .findViewById(R.id.gcd2TransferDownloading);
                downloadingItemParentView.addView(waitForDownloadItemView);
                
                waitForDownloadItemView.setTag(R.id.gcd2DownloadServiceItemType, DOWNLOAD_ITEM_TYPE_DOWNLOADING);
                
                ViewHolder viewHolder = new ViewHolder(waitForDownloadItemView);
                viewHolder.text.setVisibility(View.GONE);
                viewHolder.imageUp.setVisibility(View.GONE);
                // The bar starts at 0 because the row arrives from the waiting section with no
                // progress shown.
                viewHolder.progressBar.setProgress(0);
                viewHolder.progressBar.setVisibility(View.VISIBLE);         
                // Unlike the upload version, this delete neither checks the row's state nor sends
                // a server deletion; it removes the row, tells the service and drops the list
                // entry.
                viewHolder.imageDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(getLogTag(), 
                                "refreshDownloadingView() | 手动删除下载中记录: " + downloadItem.getName());
                        downloadingItemParentView.removeView(waitForDownloadItemView);
                        downloadService.deleteDownloadingItem(downloadItem);
                        downloadingList.remove(downloadItem);
                        refreshUpButton();
                        refreshArea();
                    }
                });
                viewHolder.imageDel.setVisibility(View.VISIBLE);
                   
                this.refreshUpButton();
                this.refreshArea();
            }
            
        }else if("OPERATION_PROGRESS".equals(operation)){
            View downloadingItemView = downloadingItemParentView.
                    findViewWithTag(downloadItem.getUuid());
            if(downloadingItemView != null){
               
                ViewHolder viewHolder = new ViewHolder(downloadingItemView); 
                
                viewHolder.text.setVisibility(View.GONE);
                // Same percentage rule as uploads: 512 of 2048 bytes gives 25. The unboxed values
                // must be non-null, and a size of 0 becomes 0 or Integer.MAX_VALUE through the
                // cast.
                int progress = (int) (((double) downloadItem.getBreakPoint() / (double) downloadItem
                        .getSize()) * 100);
                viewHolder.progressBar.setProgress(progress);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                Log.i(this.getLogTag(), 
                        "refreshDownloadingView() | DownloadService通知: " + downloadItem.getName() + " 进度: " + progress);
            }
            
        }else if("OPERATION_DELETE_DOWNLOADING_ITEM".equals(operation)){ // 从downloading view内删除
            Log.i(this.getLogTag(), "refreshDownloadingView() | DownloadService通知删除下载中记录: "
                    + downloadItem.getName());
            // Removal on the service's request; no refresh of up icons or visibility follows.
            downloadingItemParentView.removeView(downloadingItemParentView.findViewWithTag(downloadItem.getUuid()));
            int index = downloadingList.indexOf(downloadItem);
            if(-1 != index){
                downloadingList.remove(index);
            }
        }
    }

    /**
     * 下载失败view内刷新
     * @param param
     */
    public void refreshDownloadErrorView(Bundle param) {
        
        // Moves a failed download into the failed section from either the waiting or the
        // downloading section, or removes a failed row on request.
        String operation = param.getString("operation");
        String tempJson = param.getString("data");
        final DownloadItem downloadItem = 
                MobileJsonUtil.getGson().fromJson(tempJson, new TypeToken<DownloadItem>(){}.getType());
        
        Log.i(this.getLogTag(), "refreshDownloadErrorView() | operation : " 
                + operation + " | downloadItem : " + tempJson);
        
        if("OPERATION_ADD_ERROR_ITEM".equals(operation)){
                
            // The item leaves the first list that holds it, checked in the order waiting,
            // downloading, failed; removing an existing failed entry keeps a repeated failure from
            // being listed twice.
            if(-1 != downloadWaitingList.indexOf(downloadItem)){
                downloadWaitingList.remove(downloadWaitingList.indexOf(downloadItem));
            }else if(-1 != downloadingList.indexOf(downloadItem)){
                downloadingList.remove(downloadingList.indexOf(downloadItem));
            }else if(-1 != downloadErrorList.indexOf(downloadItem)){
                downloadErrorList.remove(downloadErrorList.indexOf(downloadItem));
            }
            
            // A status of 4 keeps the item out of the failed list, but its row is still moved and
            // shown below.
            if(4 != downloadItem.getStatus()){ // 只保留未被删除的文件
                downloadErrorList.add(downloadItem);
            }           
            
            View tempView = null;
            // The row is looked up in the waiting container first, then in the downloading
            // container; each inner null check repeats the lookup just made.
            if(waitForDownloadItemParentView.findViewWithTag(downloadItem.getUuid()) != null){ // 检查是否从等待下载trigger    
                tempView = waitForDownloadItemParentView.findViewWithTag(downloadItem.getUuid());
                if(tempView == null){ // 如果view跑掉，瞎操作可能导致糟糕的结果...cancel
                    return;
                }
                waitForDownloadItemParentView.removeView(tempView);
            }else if(downloadingItemParentView.findViewWithTag(downloadItem.getUuid()) != null){ // 检查是否从下载中trigger    
                tempView = downloadingItemParentView.findViewWithTag(downloadItem.getUuid());
                if(tempView == null){ // 如果view跑掉，瞎操作可能导致糟糕的结果...cancel
                    return;
                }
                downloadingItemParentView.removeView(tempView);
            }
            
            // When the row is in neither of the two containers, nothing is moved.
            if (tempView == null) {
                return;
            }
            final View itemView = tempView;
            
            downloadFailItemParentView = (LinearLayout) downloadFailParentView
                    .findViewById(R.id.gcd2TransferDownloadFail);
            downloadFailItemParentView.addView(itemView);
            
            // The error state is set on the row, though the delete listener added below removes
            // without reading it.
            itemView.setTag(R.id.gcd2DownloadServiceItemType, DOWNLOAD_ITEM_TYPE_ERROR);
            
            ViewHolder viewHolder = new ViewHolder(itemView);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.text.setText(downloadItem.getErrorMsg());
            viewHolder.text.setVisibility(View.VISIBLE);
            
            viewHolder.imageDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(getLogTag(), 
                            "refreshDownloadErrorView() | 手动删除下载失败记录: " + downloadItem.getName());
                    downloadFailItemParentView.removeView(itemView);
                    downloadService.deleteErrorItem(downloadItem);
                    downloadErrorList.remove(downloadItem);
                    refreshUpButton();
                    refreshArea();
                }
            });
            
            viewHolder.imageDel.setVisibility(View.VISIBLE);
            
            Toast.makeText(getLocalActivity(), 
                    getString(R.string.gcd2_transferList_download_fail)
                    , Toast.LENGTH_SHORT).show();
           
            this.refreshUpButton();
            this.refreshArea();
        }else if("OPERATION_DELETE_ERROR_ITEM".equals(operation)){
            Log.i(this.getLogTag(), "refreshDownloadErrorView() | DownloadService通知删除下载失败记录: " + downloadItem.getName());
            downloadFailItemParentView.removeView(downloadFailItemParentView
                    .findViewWithTag(downloadItem.getUuid()));
            int index = downloadErrorList.indexOf(downloadItem);
            if(-1 != index){
                downloadErrorList.remove(index);
            }
        }
    }

    /**
     * 刷新单项目
     * @param param
     */
    public void refreshDownloadItem(Bundle param) {
        
        // Applies name and network-state updates to a download row wherever it sits, found by uuid
        // across the whole result view; nothing happens when no row has that uuid.
        String operation = param.getString("operation");
        String tempJson = param.getString("data");
        final DownloadItem downloadItem = 
                MobileJsonUtil.getGson().fromJson(tempJson, new TypeToken<DownloadItem>(){}.getType());
        
        View downloadItemView = resultView.findViewWithTag(downloadItem.getUuid());   
        if (downloadItemView != null) { 
            ViewHolder viewHolder = new ViewHolder(downloadItemView);
            Log.e(getLogTag(), "refreshDownloadItem() | operation : " + operation + " | downloadItem : " + tempJson
                    + " | downloadItemView" + downloadItemView);
            // A refresh sets the name and its matching icon, and a local-name update changes only
            // the title; the two waiting states hide the bar and show a status text until a
            // progress update brings the bar back.
            if ("OPERATION_REFRESH_ITEM".equals(operation)) {
                Log.e(getLogTag(), "refreshDownloadItem() | 设置下载记录名称: " + downloadItem.getName());
                viewHolder.title.setText(downloadItem.getName());
                viewHolder.imagePreview.setImageDrawable(getResources()
                        .getDrawable(
                                ImageUtil.getIcon(ExtensionUtil
                                        .getExt(downloadItem.getName()))));
                this.refreshUpButton();
                this.refreshArea();
            } else if ("OPERATION_WAIT_FOR_WIFI"
                    .equals(operation)) {
                Log.e(getLogTag(), "refreshDownloadItem() | 下载记录: "
                        + downloadItem.getName() + " 等待Wifi中");
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.text.setText(getString(R.string.gcd2_transferList_wait_for_wifi));
                viewHolder.text.setVisibility(View.VISIBLE);
            } else if ("OPERATION_WAIT_FOR_NETWORK"
                    .equals(operation)) {
                Log.e(getLogTag(), "refreshDownloadItem() | 下载记录: "
                        + downloadItem.getName() + " 无可用网络");
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.text.setText(
                        getString(R.string.gcd2_transferList_no_available_network));
                viewHolder.text.setVisibility(View.VISIBLE);
            } else if ("OPERATION_SET_LOCAL_NAME"
                    .equals(operation)) {
                Log.e(getLogTag(), "refreshDownloadItem() | 下载记录: "
                        + downloadItem.getName() + " 设置本地名称: "
                        + downloadItem.getLocalName());
                viewHolder.title.setText(downloadItem.getLocalName());
                this.refreshUpButton();
                this.refreshArea();
            }
        }        
    }

    /**
     * 初始化组件
     */
    private View initComponents() {
        // Inflated with a null root, so the inflater creates no layout parameters for the page
        // root; every section, container and button reference is captured here once and later
        // lookups by the same ids return these views.
        FrameLayout layout = (FrameLayout) inflater.inflate(
                R.layout.l_gcd2_transfer_list, null);

        resultView = layout.findViewById(R.id.gcd2TransferListResult); 
        noResultView = layout.findViewById(R.id.gcd2TransferListFragNoResult);
        
        // 自动相册备份        
        autoBackupParentView = layout.findViewById(R.id.gcd2TransferAutoBackupP);
        
        // 上传    
        uploadingParentView = layout.findViewById(R.id.gcd2TransferUploadingP);
        // The waiting container is taken from the page root here; other methods fetch it from
        // uploadingParentView.
        uploadingItemParentView = (LinearLayout)layout.findViewById(R.id.gcd2TransferUploading);
        waitForUploadItemParentView = (LinearLayout)layout.findViewById(R.id.gcd2TransferWaitForUpload);
          
        uploadFailParentView = layout.findViewById(R.id.gcd2TransferUploadFailP);
        uploadFailItemParentView = (LinearLayout)layout.findViewById(R.id.gcd2TransferUploadFail);
     
        uploadedParentView = layout.findViewById(R.id.gcd2TransferUploadedP);
        uploadedItemParentView = (LinearLayout)layout.findViewById(R.id.gcd2TransferUploaded);
                   
        uploadTryAllBtn = (Button)layout.findViewById(R.id.gcd2TransferUploadBtnTryAll);
        uploadClearBtn = (Button)layout.findViewById(R.id.gcd2TransferUploadBtnClear);
        
        // 下载
        downloadingParentView = layout.findViewById(R.id.gcd2TransferDownloadingP);
        downloadingItemParentView = (LinearLayout)layout.findViewById(R.id.gcd2TransferDownloading);
        waitForDownloadItemParentView = (LinearLayout)layout.findViewById(R.id.gcd2TransferWaitForDownload);
          
        downloadFailParentView = layout.findViewById(R.id.gcd2TransferDownloadFailP);
        downloadFailItemParentView = (LinearLayout)layout.findViewById(R.id.gcd2TransferDownloadFail);
     
        downloadedParentView = layout.findViewById(R.id.gcd2TransferDownloadedP);
        downloadedItemParentView = (LinearLayout)layout.findViewById(R.id.gcd2TransferDownloaded);
        
        downloadTryAllBtn = (Button)layout.findViewById(R.id.gcd2TransferDownloadBtnTryAll);
        downloadClearBtn = (Button)layout.findViewById(R.id.gcd2TransferDownloadBtnClear);
           
        return layout;
    }

    private void configEvent() {
        // Retry all clears the failed rows and list at once, then asks the service to retry;
        // requeued items come back through OPERATION_ADD_WAITING_ITEM, which finds no failed entry
        // left to remove.
        if(uploadTryAllBtn != null){
            uploadTryAllBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(getLogTag(), "全部上传失败重试！");
                    uploadFailItemParentView.removeAllViews();// 并且clear掉失败List
                    uploadErrorList.clear();
                    refreshUpButton();
                    refreshArea();

                    uploadService.doUploadRetry();// 通知Service重试失败记录

                }
            });
        }
        
        if(uploadClearBtn != null){
            uploadClearBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(getLogTag(), "清空成功上传记录");
                    // Only the list is cleared here. The rows go with the service's removal
                    // broadcasts, and refreshArea hides the uploaded section because the list is
                    // now empty.
                    uploadSuccessList.clear();
                    uploadService.clearUploaded();// service中clear掉成功记录
                    refreshUpButton();
                    refreshArea();
                }
            });
        }
        
        // Same flow for downloads: failed rows and list are cleared locally before DownloadService
        // is asked to retry.
        if(downloadTryAllBtn != null){
            downloadTryAllBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(getLogTag(), "全部下载失败重试！");
                    downloadFailItemParentView.removeAllViews();
                    downloadErrorList.clear();
                    refreshUpButton();
                    refreshArea();
                    downloadService.doDownloadRetry();
                }
            });
        }
        
        // Only the list is cleared here; refreshArea hides the finished section because the list
        // is now empty, while the rows stay in their container until removed elsewhere.
        if(downloadClearBtn != null){
            downloadClearBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(getLogTag(), "清空成功下载记录");
                    downloadSuccessList.clear();
                    downloadService.clearDownloaded();
                    refreshUpButton();
                    refreshArea();
                }
            });
        }
    }
    
    private void loadDataThenGenComponents(){
        // The Handler is created on the thread calling this method, which from onStart is the main
        // thread, so rebuildData, genComponents and setReady run there. Message 1 is the only one
        // it handles; any other returns false.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (1 == msg.what) {
                    rebuildData();
                    genComponents();
                    parentActivity.setReady(true);
                    
                    return true;
                }
                return false;
            }
        });
        
        // The background thread only sends two internal broadcasts, each carrying a reply function
        // registered with gapiSetFuncToIntent under a name; each reply parses its JSON into data's
        // map and bumps countForSyn.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1. 获取上传数据
                Intent intent = new Intent("UPLOAD_SERVICE_ACTION_GET_DATA");
                getLocalActivity().gapiSetFuncToIntent(intent, "getUploadData", new IGcontext.IntentFunc() {                   
                    @Override
                    public void exe(Intent param) {
                        String uploadDataJson = param.getExtras().getString("uploadData");
                        Log.i(getLogTag(), "loadData() | uploadDataJson : " + uploadDataJson);
                        // A null reply keeps the map from the TransferListFragData constructor, an
                        // empty HashMap, so rebuildData yields four empty upload lists.
                        if (uploadDataJson != null) {
                            // 新建的uploadDataMap
                            data.uploadDataMap = 
                                    MobileJsonUtil.getGson().fromJson(
                                            uploadDataJson,
                                            new TypeToken<Map<String, ArrayList<UploadItem>>>() {
                                            }.getType());

                        }
                        
                        // countForSyn is a boxed Integer, so the increment reads, adds and writes
                        // the field back, and equals(2) compares values; loading proceeds on the
                        // reply that brings the count to 2, whichever direction arrives second.
                        Integer tempCount = GcdTransferListFrag.this.countForSyn;
                        tempCount++;
                        GcdTransferListFrag.this.countForSyn = tempCount;
                        if (GcdTransferListFrag.this.countForSyn.equals(2)) {
                            handler.obtainMessage(1).sendToTarget();
                        }
                    }
                });
                getLocalActivity().gapiSendBroadcastInner(intent);
                
                // 2. 获取下载中的数据
                Intent intent1 = new Intent("DOWNLOAD_SERVICE_ACTION_GET_DATA");
                getLocalActivity().gapiSetFuncToIntent(intent1, "getDownloadData", new IGcontext.IntentFunc() {
                    @Override
                    public void exe(Intent param) {
                        // The download reply follows the same rule, so both replies must arrive
                        // before anything is drawn.
                        String downloadDataJson = param.getExtras().getString("downloadData");
                        Log.i(getLogTag(), "loadData() | downloadDataJson : " + downloadDataJson);
                        if (downloadDataJson != null) {
                            data.downloadDataMap = 
                                    MobileJsonUtil.getGson().fromJson(downloadDataJson,
                                                    new TypeToken<Map<String, ArrayList<DownloadItem>>>() {
                                            }.getType());
                        }

                        Integer tempCount = GcdTransferListFrag.this.countForSyn;
                        tempCount++;
                        GcdTransferListFrag.this.countForSyn = tempCount;
                        if (GcdTransferListFrag.this.countForSyn.equals(2)) {
                            handler.obtainMessage(1).sendToTarget();
                        }
                    }
                });
                getLocalActivity().gapiSendBroadcastInner(intent1);
            }
        }).start();
    }

    /**
     * Replaces all eight lists from the two maps. Each list first becomes an empty synchronized
     * list, so a missing key leaves it empty rather than null; an upload reply of
     * {"waitingList":[a,b]} gives two waiting items and three empty upload lists.
     */
    private void rebuildData(){
        Log.i(this.getLogTag(), "rebuidData()");
        // 1. 重建Upload数据
        if (data.uploadDataMap != null) {
            Log.i(this.getLogTag(), "rebuildData() | rebuild upload data");
            this.uploadWaitingList = Collections
                    .synchronizedList(new ArrayList<UploadItem>());
            this.uploadingList = Collections
                    .synchronizedList(new ArrayList<UploadItem>());
            this.uploadErrorList = Collections
                    .synchronizedList(new ArrayList<UploadItem>());
            this.uploadSuccessList = Collections
                    .synchronizedList(new ArrayList<UploadItem>());
            
            // When a key is present, the ArrayList parsed from JSON replaces the synchronized list
            // outright, so that list is a plain ArrayList.
            if (data.uploadDataMap.get("waitingList") != null) {
                this.uploadWaitingList = data.uploadDataMap
                        .get("waitingList");
            }
    
            if (data.uploadDataMap.get("uploadingList") != null) {
                this.uploadingList = data.uploadDataMap
                        .get("uploadingList");
            }
    
            if (data.uploadDataMap.get("errorList") != null) {
                this.uploadErrorList = data.uploadDataMap
                        .get("errorList");
            }
            
            if (data.uploadDataMap.get("successList") != null) {
                this.uploadSuccessList = data.uploadDataMap
                        .get("successList");
            }
        }
        // 2. 重建Download数据
        if (data.downloadDataMap != null) {
            Log.i(this.getLogTag(), "rebuildData() | rebuild download data");
            this.downloadWaitingList = Collections
                    .synchronizedList(new ArrayList<DownloadItem>());
            this.downloadingList = Collections
                    .synchronizedList(new ArrayList<DownloadItem>());
            this.downloadErrorList = Collections
                    .synchronizedList(new ArrayList<DownloadItem>());
            this.downloadSuccessList = Collections
                    .synchronizedList(new ArrayList<DownloadItem>());
            
            if (data.downloadDataMap.get("waitingList") != null) {
                this.downloadWaitingList = data.downloadDataMap
                        .get("waitingList");
            }
    
            // Download maps use the key "downloadingList" where upload maps use "uploadingList";
            // the other three keys are shared.
            if (data.downloadDataMap.get("downloadingList") != null) {
                this.downloadingList = data.downloadDataMap
                        .get("downloadingList");
            }
    
            if (data.downloadDataMap.get("errorList") != null) {
                this.downloadErrorList = data.downloadDataMap
                        .get("errorList");
            }
            
            if (data.downloadDataMap.get("successList") != null) {
                this.downloadSuccessList = data.downloadDataMap
                        .get("successList");
            }
        }
    }
    
    /**
     * 初始化view
     */
    private void genComponents() {
        // Draws everything once loading is done: the backup row and service when backup is on, a
        // full rebuild of both directions, the header fragment's tab for the current type, then up
        // icons and visibility, and last the loading alert is hidden under TAG.
        if(this.toggleAutoBackupView()){
            this.refreshAutoBackupView(null);
            this.doStartAlbumBackupService();
        }
        this.refreshUploadParentView();
        this.refreshDownloadParentView();
        if("download".equals(type)){
            parentActivity.getCurrentHeaderFrag().doShowDownload();
        }else {
            parentActivity.getCurrentHeaderFrag().doShowUpload();
        }
        this.refreshUpButton();
        this.refreshArea();
        getLocalActivity().gapiHideLoadingAlert(TAG);
    }
    
    /**
     * Shows or hides the backup section and returns whether albumBackup is exactly 1; callers
     * build the row and start the service only on true.
     */
    private boolean toggleAutoBackupView(){
        boolean result;
        if(1 == data.albumBackup){
            Log.e(this.getLogTag(), "toggleAutoBackupView() | 自动相册备份打开！");
            autoBackupParentView.setVisibility(View.VISIBLE);
            result = true;
        }else {
            Log.e(this.getLogTag(), "toggleAutoBackupView() | 自动相册备份关闭！");
            autoBackupParentView.setVisibility(View.GONE);
            result = false;
        }
        Log.e(this.getLogTag(), "toggleAutoBackupView() | result: " + result);
        return result;
    }
    
    /**
     * 根据上传数据重建上传相关的各个列表view
     */
    private void refreshUploadParentView() { 
        
        Log.e(getLogTag(), "refreshUploadParentView()");
        
        // Rebuilds every upload container from the lists. When all four lists are empty the whole
        // body is skipped, so rows already in the containers stay. Containers are cleared and
        // refilled in the order finished, failed, waiting, running, each in list order.
        if (uploadingList.size() > 0 || uploadWaitingList.size() > 0 
                || uploadSuccessList.size() > 0 || uploadErrorList.size() > 0) {
            
            Log.e(this.getLogTag(), "refreshUploadParentView() | uploadingList.size(): "
                            + uploadingList.size() + " | uploadWaitingList.size()"
                            + uploadWaitingList.size() + " | uploadSuccessList.size(): "
                            + uploadSuccessList.size() + " | uploadErrorList.size(): "
                            + uploadErrorList.size());
            
            // 1. 上传成功
            uploadedItemParentView = (LinearLayout) uploadedParentView
                    .findViewById(R.id.gcd2TransferUploaded);
            uploadedItemParentView.removeAllViews(); // 刷新就清空
            for (final UploadItem item : uploadSuccessList) {
                Log.e(getLogTag(), "refreshUploadParentView() | 上传成功记录: " + item.getName());
                // Finished items are expected to carry their uploaded file in data; its name, id
                // and size describe the row.
                File file = item.getData().getFile(); // 获取数据
                // Rebuilt success rows keep the uuid as the plain tag and store the file id under
                // the gcd2UploadServiceFid key.
                View uploadedItemView = addItemViewToParentView(
                        uploadedItemParentView,
                        null, null, item.getUuid());
                uploadedItemView.setTag(R.id.gcd2UploadServiceFid, file.getId());
                // Uses inline toast texts instead of string resources, with the same meaning of
                // status 1 and 2 as the live path.
                uploadedItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(item.getFullPath() != null){
                            try {
                                JSONObject tempMessage = 
                                        LocalOpenUtil.openFile(
                                                item.getFullPath(),
                                                getLocalActivity());
                                if(1 == tempMessage.getInt("status")){
                                    Toast.makeText(getLocalActivity(), 
                                            "找不到文件打开方式 :(",
                                            Toast.LENGTH_SHORT).show();
                                }else if(2 == tempMessage.getInt("status")){
                                    Toast.makeText(getLocalActivity(), 
                                            "找不到文件 :(",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Log.e(getLogTag(), "open uploaded file error");
                            }
                        }
                    }
                });
                
                ViewHolder viewHolder = new ViewHolder(uploadedItemView);
                viewHolder.title.setText(file.getName());
                viewHolder.progressBar.setVisibility(View.GONE);
                // Here any image extension gets a thumbnail, whereas refreshUploadSuccessView also
                // requires the file type to be a plain file.
                if (ImageUtil.isImage(ExtensionUtil.getExt(file.getName()))) { // 图片显示预览图            
                   
                    String iconUrl = HcFactory.getGlobalHc().addAuthParam2Url(
                            ICON_URL + file.getId());
                    ThumbnailUtil.getInstance().loadImageByUrl(iconUrl, viewHolder.imagePreview);

                } else {
                    viewHolder.imagePreview.setImageDrawable(
                            getResources().getDrawable(ImageUtil.getIcon(ExtensionUtil.getExt(file.getName()))));
                }                        
                viewHolder.text.setVisibility(View.VISIBLE);
                viewHolder.text.setText(SizeUtil.formatSize(file.getSize()));
            }     
            
            // 2. 上传失败
            uploadFailItemParentView = (LinearLayout) uploadFailParentView
                    .findViewById(R.id.gcd2TransferUploadFail);
            uploadFailItemParentView.removeAllViews(); // 刷新就清空

            for (final UploadItem item : uploadErrorList) {
                Log.e(getLogTag(), "refreshUploadParentView() | 上传失败记录: " + item.getName());
                final View uploadFailItemView = addItemViewToParentView(
                        uploadFailItemParentView,
                        null, null, item.getUuid());
                // Failed rows get the error state and, when known, the server file id; this row's
                // delete listener does not read the id.
                uploadFailItemView.setTag(R.id.gcd2UploadServiceItemType, UPLOAD_ITEM_TYPE_ERROR);
                if(item.getFid() != null){
                    uploadFailItemView.setTag(R.id.gcd2UploadServiceFid, item.getFid());
                }
                
                ViewHolder viewHolder = new ViewHolder(uploadFailItemView);
                
                viewHolder.title.setText(item.getName());     
                viewHolder.text.setText(item.getErrorMsg());
                viewHolder.text.setVisibility(View.VISIBLE);
                viewHolder.imageDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(getLogTag(), 
                                "手动删除上传失败记录: " + item.getName());
                        uploadFailItemParentView.removeView(uploadFailItemView);
                        uploadService.deleteErrorItem(item);
                        if (-1 != uploadErrorList.indexOf(item)) {
                            uploadErrorList.remove(item);
                        }
                        refreshUpButton();
                        refreshArea();
                    }
                });
                viewHolder.imageDel.setVisibility(View.VISIBLE);
                viewHolder.imagePreview.setImageDrawable(getResources()
                        .getDrawable(
                                ImageUtil.getIcon(ExtensionUtil.getExt(item.getName()))));

            }
            
            // 3. 等待上传
            waitForUploadItemParentView = (LinearLayout) uploadingParentView
                    .findViewById(R.id.gcd2TransferWaitForUpload);
            waitForUploadItemParentView.removeAllViews(); // 刷新就清空
            for (final UploadItem item : uploadWaitingList) {
                Log.e(getLogTag(), "refreshUploadParentView() | 等待上传记录: " + item.getName());
                final View waitForUploadItemView = addItemViewToParentView(
                        waitForUploadItemParentView, null, null, item.getUuid());
                // Waiting rows appear in the order the service sent them; refreshUpButton later
                // hides the up icon on the first one.
                waitForUploadItemView.setTag(R.id.gcd2UploadServiceItemType, UPLOAD_ITEM_TYPE_WAITTING);
                ViewHolder viewHolder = new ViewHolder(waitForUploadItemView);
                viewHolder.title.setText(item.getName()); // 名称            
                viewHolder.imagePreview.setImageDrawable(getResources()
                        .getDrawable(
                                ImageUtil.getIcon(ExtensionUtil.getExt(item.getName())))); // 图标
                viewHolder.text.setText("等待中"); // 提示信息
                viewHolder.text.setVisibility(View.VISIBLE);
                viewHolder.imageDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String itemType = (String) waitForUploadItemView
                                .getTag(R.id.gcd2UploadServiceItemType);
                        if (UPLOAD_ITEM_TYPE_WAITTING.equals(itemType)) {
                            
                            Log.e(getLogTag(), "refreshUploadParentView() | 手动删除等待上传记录: "
                                            + item.getName());
                            
                            waitForUploadItemParentView.removeView(waitForUploadItemView);
                            uploadService.deleteWaitingItem(item);
                            uploadWaitingList.remove(item);
                        }
                        refreshUpButton();
                        refreshArea();
                    }
                }); // 删除item
                viewHolder.imageDel.setVisibility(View.VISIBLE); 
                viewHolder.imageUp
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e(getLogTag(),
                                                "refreshUploadParentView() | 置顶等待上传记录: "
                                                        + item.getName());
                                waitForUploadItemParentView
                                        .removeView(waitForUploadItemView);
                                waitForUploadItemParentView
                                        .addView(waitForUploadItemView, 0);
                                uploadService
                                        .setWaitingItemToTop(item);
                                refreshUpButton();
                                refreshArea();
                            }
                        }); // 置顶
                viewHolder.imageUp.setVisibility(View.VISIBLE);

            }
          
            // 4. 上传中
            uploadingItemParentView = (LinearLayout) uploadingParentView
                    .findViewById(R.id.gcd2TransferUploading);
            uploadingItemParentView.removeAllViews();// 刷新就清空
            for (final UploadItem item : uploadingList) {
                Log.e(getLogTag(), "refreshUploadParentView() | 上传中记录: " + item.getName());
                final View uploadingItemView = addItemViewToParentView(
                        uploadingItemParentView,
                        null, null, item.getUuid());
                if(item.getFid() != null){
                    uploadingItemView.setTag(R.id.gcd2UploadServiceFid, item.getFid());
                }
                uploadingItemView.setTag(R.id.gcd2UploadServiceItemType, UPLOAD_ITEM_TYPE_UPLOADING);
           
                ViewHolder viewHolder = new ViewHolder(uploadingItemView);
                
                viewHolder.imagePreview.setImageDrawable(getResources()
                        .getDrawable(
                                ImageUtil.getIcon(ExtensionUtil.getExt(item.getName())))); // 图标
               
                viewHolder.title.setText(item.getName()); // 上传文件名
               
                // Status text priority: a non-special item with Wi-Fi-only set to 1 and no Wi-Fi
                // shows the wait-for-Wi-Fi text; otherwise no network shows the no-network text;
                // otherwise the bar shows stored progress. So on mobile data with Wi-Fi-only on, a
                // special item still shows its bar.
                if (!item.isSpecial() && 1 == data.justWifi && !NetWorkUtil.checkWifiNetWork(context)) { // 只允许wifi上传，但是没有wifi的情况
                    Log.e(getLogTag(), "refreshUploadParentView() | 上传中记录: " 
                            + item.getName() + " 等待wifi中");
                    viewHolder.text.setText("等待wifi中");
                    viewHolder.text.setVisibility(View.VISIBLE);
                } else if (!NetWorkUtil.checkNewWork(context)) {
                    Log.e(getLogTag(), "refreshUploadParentView() | 上传中记录: " 
                            + item.getName() + " 无可用网络");
                    viewHolder.text
                            .setText(getString(R.string.gcd2_transferList_no_available_network));
                    viewHolder.text.setVisibility(View.VISIBLE);
                } else {
                    
                    viewHolder.text.setVisibility(View.GONE); // 提示信息
                    
                    int progress = 0;
                    // Either stored value may be missing, and progress then shows 0; a break point
                    // of 750 with a size of 1000 shows 75.
                    if (item.getBreakPoint() != null && item.getSize() != null) {
                        progress = (int)(((double)item.getBreakPoint()/(double)item.getSize()) * 100);
                    }
                    Log.e(getLogTag(), "refreshUploadParentView() | 上传中记录: " + item.getName() + " 重新显示;进度:"+progress);
                    viewHolder.progressBar.setProgress(progress); // 进度
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                            
                }

                viewHolder.imageUp.setVisibility(View.GONE);
                viewHolder.imageDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(getLogTag(), 
                                "手动删除上传中记录: " + item.getName());
                        uploadingItemParentView.removeView(uploadingItemView);
                        uploadService.deleteUploadingItem(item); // 通知service
                        uploadingList.remove(item);
                        // Deleting a running upload also asks the server to delete the partial
                        // file when a fid is known; the empty callback ignores the result.
                        if(item.getFid() != null){
                            FileShareModel.getInstance().deleteFiles(String.valueOf(item.getFid()), 
                                    new HcAsyncTaskPostExe<Map<String, Object>>(){});
                        }
                        refreshUpButton();
                        refreshArea();
                    }
                });
                viewHolder.imageDel.setVisibility(View.VISIBLE); // 显示删除item
            }
        }
    }
    
    /**
     * 根据下载数据重建下载相关的各个列表view
     */
    private void refreshDownloadParentView() { 
        
        Log.e(getLogTag(), "refreshDownloadParentView()");
        
        // Download counterpart of refreshUploadParentView, with the same clear-and-refill order
        // and the same skip when all four lists are empty. Finished rows use stock icons rather
        // than thumbnails and get no file-id tag.
        if (downloadingList.size() > 0 || downloadWaitingList.size() > 0 
                || downloadSuccessList.size() > 0 || downloadErrorList.size() > 0) {
            
            Log.e(this.getLogTag(), "refreshDownloadParentView() | downloadingList.size(): "
                            + downloadingList.size() + " | downloadWaitingList.size(): "
                            + downloadWaitingList.size() + " | downloadSuccessList.size(): "
                            + downloadSuccessList.size() + " | downloadErrorList.size(): "
                            + downloadErrorList.size());
            
            // 1. 下载成功
            downloadedItemParentView = (LinearLayout) downloadedParentView
                    .findViewById(R.id.gcd2TransferDownloaded);
            downloadedItemParentView.removeAllViews(); // 刷新就清空
            for (final DownloadItem item : downloadSuccessList) {
                Log.e(getLogTag(), "refreshDownloadParentView() | 下载成功记录: " + item.getName());
                View downloadedItemView = addItemViewToParentView(
                        downloadedItemParentView,
                        null, null, item.getUuid());
                downloadedItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(item.getFullPath() != null){
                            try {
                                JSONObject tempMessage = 
                                        LocalOpenUtil.openFile(
                                                item.getFullPath(),
                                                getLocalActivity());
                                if(1 == tempMessage.getInt("status")){
                                    Toast.makeText(getLocalActivity(), 
                                            "找不到文件打开方式 :(",
                                            Toast.LENGTH_SHORT).show();
                                }else if(2 == tempMessage.getInt("status")){
                                    Toast.makeText(getLocalActivity(), 
                                            "找不到文件 :(",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Log.e(getLogTag(),
                                        "open downloaded file error");
                            }
                        }
                    }
                });
                
                ViewHolder viewHolder = new ViewHolder(downloadedItemView);
                viewHolder.title.setText(item.getName());
                viewHolder.progressBar.setVisibility(View.GONE);
                
                viewHolder.imagePreview.setImageDrawable(getResources()
                        .getDrawable(
                                ImageUtil.getIcon(ExtensionUtil
                                        .getExt(item.getName())))); // 图标
                        
                viewHolder.text.setText(SizeUtil.formatSize(item.getSize()));
                viewHolder.text.setVisibility(View.VISIBLE);
            }     
            
            // 2. 下载失败
            downloadFailItemParentView = (LinearLayout) downloadFailParentView
                    .findViewById(R.id.gcd2TransferDownloadFail);
            downloadFailItemParentView.removeAllViews(); // 刷新就清空

            // Failed download rows get the error state tag, and their delete listener removes
            // without checking it.
            for (final DownloadItem item : downloadErrorList) {
                Log.e(getLogTag(), "refreshDownloadParentView() | 下载失败记录: " + item.getName());
                View downloadFailItemView = addItemViewToParentView(
                        downloadFailItemParentView,
                        null, null, item.getUuid());
                
                downloadFailItemView.setTag(R.id.gcd2DownloadServiceItemType, DOWNLOAD_ITEM_TYPE_ERROR);
                
                ViewHolder viewHolder = new ViewHolder(downloadFailItemView);
                
                viewHolder.title.setText(item.getName());     
                viewHolder.text.setText(item.getErrorMsg());
                viewHolder.text.setVisibility(View.VISIBLE);
                
                final View itemView = downloadFailItemView;
                viewHolder.imageDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(getLogTag(), 
                                "refreshDownloadParentView() | 手动删除下载失败记录: " + item.getName());
                        downloadFailItemParentView.removeView(itemView);
                        downloadService.deleteErrorItem(item);
                        downloadErrorList.remove(item);
                        refreshUpButton();
                        refreshArea();
                    }
                });
                
                viewHolder.imageDel.setVisibility(View.VISIBLE);
                viewHolder.imagePreview.setImageDrawable(getResources()
                        .getDrawable(
                                ImageUtil.getIcon(ExtensionUtil.getExt(item.getName()))));

            }
            
            // 3. 等待下载
            waitForDownloadItemParentView = (LinearLayout) downloadingParentView
                    .findViewById(R.id.gcd2TransferWaitForDownload);
            waitForDownloadItemParentView.removeAllViews(); // 刷新就清空
            for (final DownloadItem item : downloadWaitingList) {
                Log.e(getLogTag(), "refreshDownloadParentView() | 等待下载记录: " + item.getName());
                final View waitForDownloadItemView = addItemViewToParentView(
                        waitForDownloadItemParentView, null, null, item.getUuid());
                waitForDownloadItemView.setTag(R.id.gcd2DownloadServiceItemType, DOWNLOAD_ITEM_TYPE_WAITTING);
                ViewHolder viewHolder = new ViewHolder(waitForDownloadItemView);
                viewHolder.title.setText(item.getName()); // 名称            
                viewHolder.imagePreview.setImageDrawable(getResources()
                        .getDrawable(
                                ImageUtil.getIcon(ExtensionUtil.getExt(item.getName())))); // 图标
                viewHolder.text.setText("等待中"); // 提示信息
                viewHolder.text.setVisibility(View.VISIBLE);
                viewHolder.imageDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(getLogTag(), 
                                "refreshDownloadParentView() | 手动删除等待下载记录: " + item.getName());
                        waitForDownloadItemParentView.removeView(waitForDownloadItemView);
                        downloadService.deleteWaitingItem(item);
                        downloadWaitingList.remove(item);
                        refreshUpButton();
                        refreshArea();
                    }
                }); // 删除item
                viewHolder.imageDel.setVisibility(View.VISIBLE); 
                viewHolder.imageUp
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e(getLogTag(), 
                                                "refreshDownloadParentView() | 置顶等待下载记录: " + item.getName());
                                waitForDownloadItemParentView.removeView(waitForDownloadItemView);
                                waitForDownloadItemParentView.addView(waitForDownloadItemView, 0);
                                downloadService.setWaitingItemToTop(item);
                                refreshUpButton();
                                refreshArea();
                            }
                        }); // 置顶
                viewHolder.imageUp.setVisibility(View.VISIBLE);

            }
          
            // 4. 下载中
            downloadingItemParentView = (LinearLayout) downloadingParentView
                    .findViewById(R.id.gcd2TransferDownloading);
            downloadingItemParentView.removeAllViews();// 刷新就清空
            for (final DownloadItem item : downloadingList) {
                Log.e(getLogTag(), "refreshDownloadParentView() | 下载中记录: " + item.getName());
                final View downloadingItemView = addItemViewToParentView(
                        downloadingItemParentView,
                        null, null, item.getUuid());
                downloadingItemView.setTag(R.id.gcd2DownloadServiceItemType, DOWNLOAD_ITEM_TYPE_DOWNLOADING);
           
                ViewHolder viewHolder = new ViewHolder(downloadingItemView);
                
                viewHolder.imagePreview.setImageDrawable(getResources()
                        .getDrawable(
                                ImageUtil.getIcon(ExtensionUtil.getExt(item.getName())))); // 图标
               
                viewHolder.title.setText(item.getName()); // 下载文件名
               
                // Same status priority as for uploads: special items skip the Wi-Fi-only check,
                // and when a network is available the bar shows stored progress.
                if (!item.isSpecial() && 1 == data.justWifi && !NetWorkUtil.checkWifiNetWork(context)) { // 只允许wifi下载，但是没有wifi的情况
                    Log.e(getLogTag(), "refreshDownloadParentView() | 下载中记录: " 
                            + item.getName() + " 等待wifi中");
                    viewHolder.text.setText("等待wifi中");
                    viewHolder.text.setVisibility(View.VISIBLE);
                } else if (!NetWorkUtil.checkNewWork(context)) {
                    Log.e(getLogTag(), "refreshDownloadParentView() | 下载中记录: " 
                            + item.getName() + " 无可用网络");
                    viewHolder.text
                            .setText(getString(R.string.gcd2_transferList_no_available_network));
                    viewHolder.text.setVisibility(View.VISIBLE);
                } else {
                    
                    viewHolder.text.setVisibility(View.GONE); // 提示信息
                    
                    int progress = 0;
                    if (item.getBreakPoint() != null && item.getSize() != null) {
                        progress = (int)(((double)item.getBreakPoint()/(double)item.getSize()) * 100);
                    }
                    viewHolder.progressBar.setProgress(progress); // 进度
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    Log.e(getLogTag(), "refreshDownloadParentView() | 下载中记录: " 
                            + item.getName() + " 重现; 进度: "+progress);      
                }

                viewHolder.imageUp.setVisibility(View.GONE);
                viewHolder.imageDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(getLogTag(), 
                                "refreshDownloadParentView() | 手动删除下载中记录:" + item.getName());
                        downloadingItemParentView.removeView(downloadingItemView);
                        downloadService.deleteDownloadingItem(item); // 通知service
                        downloadingList.remove(item);
                        refreshUpButton();
                        refreshArea();
                    }
                });
                viewHolder.imageDel.setVisibility(View.VISIBLE); // 显示删除item

            }
        }
    }
    
    /**
     * 刷新各列表中置顶按钮的显隐：<br>
     * 等待上传和等待下载列表中除第一项外都显示置顶按钮，其余列表都隐藏置顶按钮
     */
    private void refreshUpButton() {
        
        // Only the waiting containers show up icons, on every row except the first; failed and
        // finished containers hide them all. Running containers are not visited, since rows hide
        // the icon when they arrive there. Each row is cast to RelativeLayout, so the row layout's
        // root must be one. Three waiting rows give hidden, shown, shown.
        Log.i(this.getLogTag(), "refreshUpButton()");
       
        // 1. 等待上传
        int count = waitForUploadItemParentView.getChildCount();
        for (int i = 0; i < count; i++) {
            RelativeLayout tmpView = (RelativeLayout) waitForUploadItemParentView.getChildAt(i);
            ImageView itemUpView = (ImageView)tmpView.findViewById(R.id.gcd2TransferListItemUp);
            if(i==0){ // 如果是第一个刷新为up失效状态
                itemUpView.setVisibility(View.GONE);
            }else{ // 刷新为up生效状态
                itemUpView.setVisibility(View.VISIBLE);
            }
        }

        // 2. 上传失败 
        count = uploadFailItemParentView.getChildCount();
        for (int i = 0; i < count; i++) {
            RelativeLayout tmpView = (RelativeLayout) uploadFailItemParentView.getChildAt(i);
            ImageView itemUpView = (ImageView)tmpView.findViewById(R.id.gcd2TransferListItemUp);
            itemUpView.setVisibility(View.GONE);
        }
        
        // 3. 上传成功
        count = uploadedItemParentView.getChildCount();
        for (int i = 0; i < count; i++) {
            RelativeLayout tmpView = (RelativeLayout) uploadedItemParentView.getChildAt(i);
            ImageView itemUpView = (ImageView)tmpView.findViewById(R.id.gcd2TransferListItemUp);
            itemUpView.setVisibility(View.GONE);
        }
        
        // 4. 等待下载
        count = waitForDownloadItemParentView.getChildCount();
        for (int i = 0; i < count; i++) {
            RelativeLayout tmpView = (RelativeLayout) waitForDownloadItemParentView.getChildAt(i);
            ImageView itemUpView = (ImageView)tmpView.findViewById(R.id.gcd2TransferListItemUp);
            if(i==0){ // 如果是第一个刷新为up失效状态
                itemUpView.setVisibility(View.GONE);
            }else{ // 刷新为up生效状态
                itemUpView.setVisibility(View.VISIBLE);
            }
        }
        
        // 5. 下载失败 
        count = downloadFailItemParentView.getChildCount();
        for (int i = 0; i < count; i++) {
            RelativeLayout tmpView = (RelativeLayout) downloadFailItemParentView.getChildAt(i);
            ImageView itemUpView = (ImageView)tmpView.findViewById(R.id.gcd2TransferListItemUp);
            itemUpView.setVisibility(View.GONE);
        }
        
        // 6. 下载成功
        count = downloadedItemParentView.getChildCount();
        for (int i = 0; i < count; i++) {
            RelativeLayout tmpView = (RelativeLayout) downloadedItemParentView.getChildAt(i);
            ImageView itemUpView = (ImageView)tmpView.findViewById(R.id.gcd2TransferListItemUp);
            itemUpView.setVisibility(View.GONE);
        }
    }
    
    /**
     * 状态控制 局部刷新之后都会走这里.
     */
    private void refreshArea() {
        
        Log.i(getLogTag(), "refreshArea()");
        
        // The empty view shows for the upload tab only when all four upload lists are empty and
        // albumBackup equals 0; otherwise the download test runs, reading the download lists
        // before its type check, so they must be non-null too. On the upload tab with no items and
        // albumBackup 1, the result view stays for the backup row and all three upload sections
        // hide.
        if (uploadingList.size() == 0 && uploadWaitingList.size() == 0 
                && uploadErrorList.size() == 0 && uploadSuccessList.size() == 0 
                && data.albumBackup == 0 && "upload".equals(type)) { // No upload item

            noResultView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);

        }else if(downloadingList.size() == 0 && downloadWaitingList.size() == 0
                && downloadErrorList.size() == 0 && downloadSuccessList.size() == 0
                && "download".equals(type)){ // No download item
            noResultView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
        }else {
            
            noResultView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            
            Log.i(this.getLogTag(), 
                    "refreshArea() | upload"
                    + " | uploadWaitingList.size(): " + uploadWaitingList.size()
                    + " | uploadingList.size(): " + uploadingList.size() 
                    + " | uploadErrorList.size(): " + uploadErrorList.size()
                    + " | uploadSuccessList.size(): " + uploadSuccessList.size()
                    + " | \r\nrefreshArea() | download"
                    + " | downloadWaitingList.size(): " + downloadWaitingList.size()
                    + " | downloadingList.size(): " + downloadingList.size() 
                    + " | downloadErrorList.size(): " + downloadErrorList.size()
                    + " | downloadSuccessList.size(): " + downloadSuccessList.size());
            
            // Each section is visible exactly when its list has items, or for the running section
            // when either the waiting or the running list has items.
            if("upload".equals(type)){
                if (uploadWaitingList.size() > 0 || uploadingList.size() > 0) { // Have uploading 
                    uploadingParentView.setVisibility(View.VISIBLE);
                } else {
                    uploadingParentView.setVisibility(View.GONE);
                }      
                if (uploadErrorList.size() > 0) { // Have upload fail
                    uploadFailParentView.setVisibility(View.VISIBLE);
                } else {
                    uploadFailParentView.setVisibility(View.GONE);
                }      
                if (uploadSuccessList.size() > 0) { // Have upload success
                    uploadedParentView.setVisibility(View.VISIBLE);
                } else {
                    uploadedParentView.setVisibility(View.GONE);
                }
            }else if ("download".equals(type)) {
                if (downloadWaitingList.size() > 0 || downloadingList.size() > 0) { // Have downloading 
                    downloadingParentView.setVisibility(View.VISIBLE);
                } else {
                    downloadingParentView.setVisibility(View.GONE);
                }      
                if (downloadErrorList.size() > 0) { // Have download fail
                    downloadFailParentView.setVisibility(View.VISIBLE);
                } else {
                    downloadFailParentView.setVisibility(View.GONE);
                }      
                if (downloadSuccessList.size() > 0) { // Have download success
                    downloadedParentView.setVisibility(View.VISIBLE);
                } else {
                    downloadedParentView.setVisibility(View.GONE);
                }
            }
            
        }
    }
    
    /**
     * Inflates one row with a null root and adds it to parentView, appended when location is null
     * or inserted at that index. A null key stores the tag as the plain tag that findViewWithTag
     * matches, which is how every uuid lookup finds rows; a key stores it under that key. A null
     * parent returns null without inflating.
     */
    private View addItemViewToParentView(ViewGroup parentView, Integer location, Integer key, Object tag){
        View itemView = null;
        if(parentView != null){
            itemView = inflater.inflate(R.layout.l_gcd2_transfer_list_item, null);
            if(location == null){
                parentView.addView(itemView);
            }else{
                parentView.addView(itemView, location);
            }   
            
            if(tag != null){
                if(key == null){
                    itemView.setTag(tag);
                }else{
                    itemView.setTag(key, tag);
                }
                
            }
        }
        return itemView;
    }
    
    /**
     * Counts the leading items whose JSON has isSpecial true and inserts the new item right after
     * them; optBoolean treats a missing flag as false. Flags [true, true, false] give position 2.
     * The position cannot exceed the list size, so the item is always inserted, and the caller
     * uses the returned position as the row index.
     */
    private <T extends JSONObjectAble> int insertSpecialItem(List<T> waitingList, T item){
        int position = 0;
        for(T tempItem : waitingList){
            if(!tempItem.toJSONObject().optBoolean("isSpecial")){
                break;
            }
            position++;
        }
        
        if(0 == position){
            waitingList.add(0, item);
        }else if(0 < position && position <= waitingList.size()){
            waitingList.add(position, item);
        }
        return position;
    }
    
    /**
     * Preference snapshot and reply maps. Missing preferences default to Wi-Fi-only on (1) and
     * backup off (0); both maps start as empty HashMaps until the replies replace them.
     */
    private final class TransferListFragData {
               
        int justWifi = 1;
        int albumBackup = 0;
        Map<String, ArrayList<UploadItem>> uploadDataMap = null;
        Map<String, ArrayList<DownloadItem>> downloadDataMap = null;
        
        TransferListFragData(){
            this.justWifi = DySharedPreferences.getInt(GcdTransferListFrag.this.getLocalActivity(), "gcd", "justWifi", 1);
            this.albumBackup = DySharedPreferences.getInt(GcdTransferListFrag.this.getLocalActivity(), "gcd", "albumBackup", 0);
            this.uploadDataMap = new HashMap<String, ArrayList<UploadItem>>();
            this.downloadDataMap = new HashMap<String, ArrayList<DownloadItem>>();
        }
    }
    
    /**
     * Looks up the six child views of one row; nothing is cached on the row, so each method builds
     * a fresh holder for the row it is changing.
     */
    private final class ViewHolder {
        ImageView imagePreview = null;
        ImageView imageDel = null;
        ImageView imageUp = null;
        TextView text = null;
        TextView title = null;
        ProgressBar progressBar = null;
        
        ViewHolder(View v) {
            this.imagePreview = (ImageView) v
                    .findViewById(R.id.gcd2TransferListItemImage);
            this.imageDel = (ImageView) v
                    .findViewById(R.id.gcd2TransferListItemDel);
            this.imageUp = (ImageView) v
                    .findViewById(R.id.gcd2TransferListItemUp);
            this.text = (TextView) v
                    .findViewById(R.id.gcd2TransferListItemText);
            this.title = (TextView) v
                    .findViewById(R.id.gcd2TransferListItemTitle);     
            this.progressBar = (ProgressBar) v
                    .findViewById(R.id.gcd2TransferListItemPB);
        }
    }
}
