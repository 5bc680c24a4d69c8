/*
 * Shows one folder level of a file list for the kind given in the arguments (personal files,
 * shares to me, my shares, recycle bin, search, company disk, or a super root with one or two
 * fixed root entries), and runs batch actions on the rows the user selects. Loading starts in
 * onResume or when an enter animation ends: loadData picks a load*Data method by kind, whose
 * callback replaces files and folder, then countFileMessage fetches message counts and refresh
 * filters the rows through organizeFileItem and hands them to initListView. ListAdapter then
 * builds each row through ItemBuilder. The fields files, folder, selectedFiles, dataReady and
 * requestToken are shared by all these callbacks. Every action method ends by calling
 * cancelEditMode on the host listener, which onAttach or onCreate must supply.
 */
package com.zentevio.mobile.gcd2.components.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.contact.activity.local.ContactListActivity;
import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.gcd.util.GcdHcAsyncTaskPostExe;
import com.zentevio.mobile.gcd2.GcdCallback;
import com.zentevio.mobile.gcd2.activity.GcdSelectorActivity;
import com.zentevio.mobile.gcd2.components.FileItemViewHolder;
import com.zentevio.mobile.gcd2.components.XListView.XListView;
import com.zentevio.mobile.gcd2.components.companyNetDisk.FileItemViewBuildBehaviorInCompanyNetDisk;
import com.zentevio.mobile.gcd2.components.myShare.FileItemViewBuildBehaviorInMyShare;
import com.zentevio.mobile.gcd2.components.recycle.FileItemViewBuildBehaviorInRecycle;
import com.zentevio.mobile.gcd2.components.share.FileItemViewBuildBehaviorInShare;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.domain.FileShareReceive;
import com.zentevio.mobile.gcd2.model.CustomizationModel;
import com.zentevio.mobile.gcd2.model.FileCabinetModel;
import com.zentevio.mobile.gcd2.model.FileModel;
import com.zentevio.mobile.gcd2.model.FileShareModel;
import com.zentevio.mobile.gcd2.model.OuterLinkModel;
import com.zentevio.mobile.gcd2.model.rt.ConfigRT;
import com.zentevio.mobile.gcd2.model.rt.FileCabinetAuthRT;
import com.zentevio.mobile.gcd2.model.rt.FileMessageCountRT;
import com.zentevio.mobile.gcd2.model.rt.FileRT;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.gcd2.util.ImageUtil;
import com.zentevio.mobile.gcd2.util.OuterLinkShareUtil;
import com.zentevio.mobile.gcd2.util.android.DySharedPreferences;
import com.zentevio.mobile.gcd2.util.http.DyHttpCallback;
import com.zentevio.mobile.gcd2.util.http.DyHttpData;
import com.zentevio.mobile.gcd2.util.http.DyHttpResponse;
import com.zentevio.mobile.library.network.NetWorkUtil;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcdFileListFrag extends BaseFragment {
    /**
     * Holds only the static dispatch that ListAdapter.getView uses; it keeps no state, so each
     * call touches only the row view it is given.
     */
    private static final class ItemBuilder {
        /**
         * Chooses the row builder by kind: PERSONAL for the file list, MY_SHARE for my shares, SHARE for
         * shares to me, RECYCLE for the recycle bin, SEARCH for search and COMPANY_NET_DISK for the
         * company disk. Only the constructors are called, so any binding happens there and the
         * instances are not kept. Any other kind leaves the row as it was inflated or recycled.
         */
        public static void build(View itemView, File file, int pos, int kind, GcdFileListFrag gcdFileListFrag, Map<String, Long> fileMessageCount) {

            switch (kind) {
                case GcdConstants.FileKind.PERSONAL:
                    FileItemViewBuildBehaviorInFile filebb = new FileItemViewBuildBehaviorInFile(itemView
                            , file, pos, kind, gcdFileListFrag, fileMessageCount);
                    break;
                case GcdConstants.FileKind.MY_SHARE:
                    FileItemViewBuildBehaviorInMyShare myshare = new FileItemViewBuildBehaviorInMyShare(
                            itemView, file, pos, kind, gcdFileListFrag, fileMessageCount);
                    break;
                case GcdConstants.FileKind.SHARE:
                    FileItemViewBuildBehaviorInShare share = new FileItemViewBuildBehaviorInShare(
                            itemView, file, pos, kind, gcdFileListFrag, fileMessageCount);
                    break;
                case GcdConstants.FileKind.RECYCLE:
                    FileItemViewBuildBehaviorInRecycle recycle = new FileItemViewBuildBehaviorInRecycle(itemView
                            , file, pos, kind, gcdFileListFrag, fileMessageCount);
                    break;
                case GcdConstants.FileKind.SEARCH:
                    FileItemViewBuildBehaviorInSearch search = new FileItemViewBuildBehaviorInSearch(
                            itemView, file, pos, kind, gcdFileListFrag, fileMessageCount);
                    break;
                case GcdConstants.FileKind.COMPANY_NET_DISK:
                    FileItemViewBuildBehaviorInCompanyNetDisk companyNetDiskFrag = new FileItemViewBuildBehaviorInCompanyNetDisk(itemView,
                            file, pos, kind, gcdFileListFrag, fileMessageCount);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 为FileListFrag的初始化参数
     */

    public static final String ARG_SUPER_ROOT = "superRoot";
    /**
     * 文件或文件夹对象
     */
    public static final String ARG_FOLDER_IN_JSONOBJECT = "folderStr";
    /**
     * 文件夹ID
     */
    public static final String ARG_PID = "pid";
    /**
     * 查询条件
     */
    public static final String ARG_KEYWORDS = "keywords";
    /**
     * 文件/文件夹的状态, 用于区分不同的命名空间
     */
    public static final String ARG_KIND = "kind";

    /**
     * Bundle key for subKind. loadCompanyNetDiskData lists the plain files of pid when the value
     * is 1, and lists the sub-cabinets of pid with follow-up requests for any other value.
     */
    public static final String ARG_SUBKIND = "subKind";
    /**
     * Bundle key for selector mode; initComponents reads it with Bundle.get and casts it to
     * Boolean, so it must be stored as a boolean, and when it is absent the field keeps false.
     */
    public static final String ARG_SELECTOR = "selector";
    /**
     * Bundle key for selectorType; its value is compared with the SelectorType strings in
     * organizeFileItem, where "folder" keeps only directory and cabinet rows and "file" filters
     * file rows by filterType and takeImageOnly.
     */
    public static final String ARG_SELECTOR_TYPE = "selectorType";
    /**
     * Bundle key read with getBoolean, so a missing key gives false; only isInSelectSingleMode
     * exposes the value.
     */
    public static final String ARG_SELECT_SINGLE = "selectSingle";
    /**
     * Bundle key that, in a file selector, drops file rows whose extension ImageUtil.isImage
     * rejects.
     */
    public static final String ARG_TAKE_IMAGE_ONLY = "takeImageOnly";
    /**
     * Bundle key holding one extension; in a file selector, file rows whose extension differs from
     * it by exact string comparison are dropped.
     */
    public static final String ARG_FILTER_TYPE = "filterType";

    /**
     * 决定文件类型能否被选择的枚举
     */
    public enum SelectorType {
        /**
         * The type strings are what travels in bundles and messages, for example doMoveFile puts
         * FOLDER's string into the selector request.
         */
        FILE("file"),
        FOLDER("folder");

        private String type = null;

        SelectorType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }
    }

    /**
     * BEFORE is the only value; organizeFileItem inserts at index 0 when it receives its string,
     * and a null position leaves the list order as it is.
     */
    public enum Position {
        BEFORE("before");
        private String position = null;

        Position(String pos) {
            this.position = pos;
        }

        public String getPosition() {
            return this.position;
        }
    }

    /**
     * Callbacks the host must provide: onAttach takes it from the activity and onCreate falls back
     * to the parent fragment. The fragment calls it to toggle the search bar, report the folder
     * shown after each refresh, and leave edit mode once an action has been sent.
     */
    public interface OnFileSelectedListener {
        public void onFileSelected(File file);

        /**
         * refresh passes the current folder here before building the list; the folder is null at
         * list roots such as the recycle bin, the share lists and top-level search.
         */
        public void doFileListRefresh(File parent);

        public void toggleSearchBar(boolean toggle);

        public void invokeEditMode();

        public void cancelEditMode();

        public void doSelectedRefresh(List<Long> selectedFileIDs, Set<File> selectedFiles);

    }

    /**
     * 组件使用日志记录的Tag
     */
    public static final String TAG = GcdFileListFrag.class.getSimpleName();

    /**
     * 定义数据查询列表名称
     */
    private static final int FILE_LIST = 0;
    /**
     * Keys into dataReady. Only the SHARE kind reads them in refresh, where FILE_LIST,
     * FILE_MESSAGE_COUNT, CONTACTS_LIST and FILE_SHARE_RECEIVES must all be true before the list
     * is drawn; COOWNER_MAP is not set anywhere in this class.
     */
    private static final int FILE_MESSAGE_COUNT = 1;
    private static final int CONTACTS_LIST = 2;
    private static final int COOWNER_MAP = 3;
    private static final int FILE_SHARE_RECEIVES = 4;

    /**
     * 组件传递参数
     */
    private boolean superRoot = false;
    /**
     * The arguments bundle, kept once initComponents has read every field from it.
     */
    private Bundle param = null;
    /**
     * Replaced in initComponents only by a non-zero argument; loadData also falls back to the
     * personal loader for any kind it does not list.
     */
    private int kind = GcdConstants.FileKind.PERSONAL;
    /**
     * Stays -1 only when the fragment has no arguments at all, because Bundle.getInt returns 0 for
     * a missing key.
     */
    private int subKind = -1;
    /**
     * Folder whose children are loaded; null means the top level of the kind. A stored 0 is turned
     * into null, a folder argument overrides it with that folder's id, and loadShareData resets it
     * to null when a sub-folder request gets a status error.
     */
    private Long pid = null;
    /**
     * JSON text of the starting folder from the arguments; initComponents takes only its id for
     * pid.
     */
    private String folderStr = null;
    /**
     * Search text; at the search top level a null value means no request is sent and no loading
     * alert is shown.
     */
    private String keywords = null;

    /**
     * 选择器相关参数
     */
    private Boolean selector = false;

    /**
     * Defaults to the "file" string, so a selector without a type argument filters file rows
     * rather than hiding them.
     */
    private String selectorType = SelectorType.FILE.getType();
    private boolean selectSingle = false;
    private boolean takeImageOnly = false;
    private String filterType = "";

    /**
     * 与Activity绑定的接口
     */
    protected OnFileSelectedListener parentContainer = null;
    /**
     * Set in onActivityCreated; toasts and dialogs in the action methods use it, so those methods
     * depend on that step having run.
     */
    Context context = null;
    /**
     * Saved in onCreateView before initComponents, because ListAdapter inflates every new row with
     * it.
     */
    private LayoutInflater inflater = null;

    /**
     * 共享权限类型：只读、可写
     */
    private static final int GCD_SHARE_TYPE_READ = 1;
    /**
     * Passed as the shareType to shareFilesToUsers: the read button of the share sheet sends 1 and
     * the write button sends 2.
     */
    private static final int GCD_SHARE_TYPE_WRITE = 2;

    /**
     * 初始化组件界面
     */
    private XListView listView = null;
    /**
     * Made visible by showNoResult while the list is hidden, for a search with no matching rows.
     */
    private TextView noResultTV = null;

    /**
     * 调用Model
     */
    private ListAdapter<File> listAdapter = null;
    /**
     * Model singletons fetched in initComponents; they are null until onCreateView has run.
     */
    private FileModel fileModel = null;
    private FileShareModel fileShareModel = null;
    private OuterLinkModel outerLinkModel = null;

    /**
     * 记录结果
     */
    private File folder = null;
    /**
     * The rows being shown. Load callbacks replace the whole list with the model's list, while
     * removeFile, pushFile, organizeFileItem and the sorts change it in place; ListAdapter keeps
     * the same reference, so in-place changes appear after notifyDataSetChanged.
     */
    List<File> files = new ArrayList<File>();
    /**
     * Message counts from countFileMessage, handed to every row builder; it stays null until the
     * first successful count.
     */
    private Map<String, Long> fileMessageCount = null;
    /**
     * Rows picked in edit mode. addSelected relies on the set's own equality, while deleteSelected
     * matches by id and removes the first match.
     */
    private Set<File> selectedFiles = new HashSet<File>();
    /**
     * Share receive records keyed by file id, filled from the arguments or from getInvitesToMe; it
     * stays null until one of them supplies it.
     */
    private Map<Long, FileShareReceive> fileShareReceives = null;
    /**
     * Subset built by filterUnHandledShare or filterCabinetItem and shown instead of files while
     * edit mode is on.
     */
    private List<File> filteredFiles = null;
    /**
     * Read by the row builders through isInEditMode; set by enterEditMode and the two filter
     * methods, cleared by exitEditMode.
     */
    private boolean isEditMode = false;
    /**
     * Number of pages loaded in the shares-to-me list; loadShareData requests page 1 with pageSize
     * times this many rows, so a reload keeps every page already loaded.
     */
    private int pageTimes = 1;
    /**
     * Rows per page for the shares-to-me paging; loadSearchData uses its own local value of the
     * same size.
     */
    private int pageSize = 50;
    /**
     * A new Object for each request round; the callbacks compare the token they carry with this
     * field by identity and drop replies that belong to an older round.
     */
    private Object requestToken = null;
    /**
     * Flags for the SHARE kind, set to true as each part arrives; refresh checks them so the list
     * is drawn only once the file list, message counts, contacts and share receives are all
     * present.
     */
    Map<Integer, Boolean> dataReady = new HashMap<Integer, Boolean>();
    /**
     * Set from the company config in the super-root path of onResume; addSuperRoot adds the
     * company cabinet root entry only when it is true.
     */
    private boolean companyNetDiskEnable = false;

    /**
     * 企业网盘cabinet相关变量
     */
    private static File PersonalRoot;
    /**
     * Static placeholders built lazily by getPersonalRoot and getCabinetRoot, both with id 0.
     * Every instance shares them, so changes made to them (organizeFileItem sets the personal
     * root's extension to "folder") are seen everywhere.
     */
    private static File CabinetRoot;
    private Map<Long, List<Long>> coowner = null;
    /**
     * Owner id to Contact, used by the shares-to-me rows; each owner id is first stored with a
     * null value, which a contact from the cache then replaces.
     */
    private Map<Long, Contact> contacts = null;

    /**
     * parentContainer is assigned only when the activity implements the listener; otherwise it
     * stays null here and onCreate tries the parent fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFileSelectedListener) {
            try {
                parentContainer = (OnFileSelectedListener) activity;
            } catch (ClassCastException e) {
                Log.e(getLogTag(), activity.toString() + " must implement OnFileSelectedListener");
                throw new ClassCastException(activity.toString() + " must implement OnFileSelectedListener");
            }
        }
    }

    /**
     * A parent fragment that does not implement the listener makes the cast fail, and the error is
     * logged and thrown again with the fragment's name, stopping creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == parentContainer && null != getParentFragment()) {
            try {
                parentContainer = (OnFileSelectedListener) getParentFragment();
            } catch (ClassCastException e) {
                Log.e(getLogTag(), getParentFragment().toString() + " must implement OnFileSelectedListener");
                throw new ClassCastException(getParentFragment().toString() + " must implement OnFileSelectedListener");
            }
        }
    }

    /**
     * The inflater is stored before initComponents runs, because the adapter built later inflates
     * its rows with it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        return initComponents();
    }

    /**
     * context is set here because the action methods and the loaders' toasts use it. The listener
     * for the global "gcd_transfer_uploadSuccess" event turns the message's "file" object into a
     * File with Gson and passes it to doUploadSuccess, which adds it only when it belongs to the
     * folder on screen.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = this.getLocalActivity();
        getLocalActivity().gapiAddGlobalEvtListener(
                "gcd_transfer_uploadSuccess", new IGcontext.GlobalEvtListener() {
                    @Override
                    public void exe(String lsnKey, JSONObject messageBody) {
                        if (messageBody != null && null != messageBody.optJSONObject("file")) {
                            JSONObject fileJo = messageBody.optJSONObject("file");
                            File file = MobileJsonUtil.getGson().fromJson(fileJo.toString(), new TypeToken<File>() {
                            }.getType());
                            doUploadSuccess(file);
                        }
                    }
                });
    }

    /**
     * A hidden fragment does not load. A normal list reloads through loadData; the super root
     * first asks for the company config, and only when getEtpdisk() equals 1 is the cabinet root
     * entry added as well.
     */
    @Override
    public void onResume() {
        if(isHidden()==false) {
            if (!superRoot) {
                loadData();
            } else {
                CustomizationModel cm = CustomizationModel.getInstance();
                // The config is requested for the company id of the logged-in user.
                cm.loadConfig(getLocalActivity().gapiGetLoginCtx().getUserInfo().getCompanyId(),
                        new HcAsyncTaskPostExe<ConfigRT>() {
                            @Override
                            protected void ok(ConfigRT data) {
                                // When ok receives null data, nothing is built on this resume;
                                // both error callbacks still build the super root, without the
                                // cabinet entry.
                                if (data != null) {
                                    if (data.configs != null && data.configs.getEtpdisk() != null
                                            && data.configs.getEtpdisk().intValue() == 1) {
                                        companyNetDiskEnable = true;
                                    } else {
                                        companyNetDiskEnable = false;
                                    }
                                    addSuperRoot();
                                }
                            }

                            @Override
                            protected void statusCodeErr(ZentevioRestapiRes<ConfigRT> ret) {
                                companyNetDiskEnable = false;
                                addSuperRoot();
                            }

                            @Override
                            protected void ohterErr(int httpCode, Exception e) {
                                companyNetDiskEnable = false;
                                addSuperRoot();
                            }
                        });
            }
        }
        // The parent's onResume runs after the load has been started; every load reply comes back
        // asynchronously anyway.
        super.onResume();
    }

    /**
     * Loads the transition animation and, when an entering animation ends, sets the search bar
     * from the scroll position and reloads, so entering with an animation loads the data a second
     * time after onResume. Failures such as an invalid resource id are logged and null is
     * returned, which leaves the default transition.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, final int nextAnim) {
        Animation anim = null;
        try {
            anim = AnimationUtils.loadAnimation(getLocalActivity().getApplicationContext(), nextAnim);
            if (anim != null) {
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (enter) {
                            // The two branches cover every position: at the top or with nothing
                            // listed the search bar is shown, and once scrolled down it is hidden.
                            if (listView.getFirstVisiblePosition() <= 0) {
                                parentContainer.toggleSearchBar(true);
                            } else if (listView.getFirstVisiblePosition() > 0) {
                                parentContainer.toggleSearchBar(false);
                            }
                            if (!superRoot) {
                                loadData();
                            } else {
                                addSuperRoot();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(getLogTag(), "onCreateAnimation() error: " + e.getMessage());
        }
        return anim;
    }

    /**
     * 点击编辑后显示的处理菜单项
     */

    public void doRecycleFile() {
        // Sends one moveFileToRecycle request per selected id, with appName "Cabinet" for the
        // company disk and null otherwise. Each success removes that row and refreshes the
        // adapter, and the "deleted" toast appears only when the success count reaches the
        // selection size, e.g. with 3 selected only the third success shows it.
        if (0 == getSelectedNum()) {
            Toast.makeText(context,
                    getString(R.string.gcd2_fileList_choose_file), Toast.LENGTH_SHORT).show();
            return;
        }

        // A new list is built from selectedFiles, so clearing or trimming it in the callbacks
        // leaves the selection set untouched.
        final List<Long> selectedFids = getSelectedFileIdList();
        final List<Long> successfulFids = new ArrayList<Long>();
        String appName = null;
        if (kind == GcdConstants.FileKind.COMPANY_NET_DISK) {
            appName = "Cabinet";

        }
        for (final Long fid : selectedFids) {
            fileModel.moveFileToRecycle(fid, appName, new GcdHcAsyncTaskPostExe<Object>() {
                @Override
                public void success(Object response) {
                    successfulFids.add(fid);
                    if (successfulFids.size() == selectedFids.size()) {
                        // Clearing the list after the last success also keeps the size comparison
                        // from matching again if any reply arrives later.
                        selectedFids.clear();
                        Toast.makeText(context,
                                getString(R.string.gcd2_fileList_deleted),
                                Toast.LENGTH_SHORT).show();
                    }
                    removeFile(fid);
                    listAdapter.notifyDataSetChanged();
                }

                @Override
                protected void statusCodeErr(ZentevioRestapiRes<Object> ret) {
                    Toast.makeText(context,
                            getString(R.string.gcd2_fileList_delete_fail),
                            Toast.LENGTH_SHORT).show();
                    // On a status error, ids that already succeeded are taken out of selectedFids
                    // and successfulFids is emptied, so the size check above can no longer match.
                    for (Long sid : successfulFids) {
                        Iterator<Long> iterator = selectedFids.iterator();
                        while (iterator.hasNext()) {
                            Long id = iterator.next();
                            if (id.equals(sid)) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                    successfulFids.clear();

                }

                @Override
                protected void ohterErr(int httpCode, Exception e) {
                    Toast.makeText(context,
                            getString(R.string.gcd2_fileList_delete_fail),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Edit mode is left right after the requests are sent, before any reply; the callbacks
        // work only from their captured ids.
        parentContainer.cancelEditMode();

    }

    /**
     * Needs a selection. The wifi-only setting (default 1) and the tip flag (default -1) come from
     * the "gcd" preferences. Off wifi with the setting on and the tip not turned off, an action
     * sheet asks what to do; otherwise the download starts at once. Every path queues only the
     * selected rows that are files.
     */
    public void doDownloadFiles() {
        if (0 == getSelectedNum()) {
            Toast.makeText(context,
                    getString(R.string.gcd2_fileList_choose_file), Toast.LENGTH_SHORT).show();
        } else {
            int justWifi = DySharedPreferences.getInt(getLocalActivity(),
                    "gcd", "justWifi", 1);
            int justWifiTip = DySharedPreferences.getInt(getLocalActivity(),
                    "gcd", "justWifiTip", -1);

            // The dialog appears only when all three hold, e.g. justWifi 1, a mobile network and
            // justWifiTip -1; on wifi, or with either preference changed, the else branch
            // downloads directly.
            if (1 == justWifi && !NetWorkUtil.checkWifiNetWork(context)
                    && -1 == justWifiTip) {
                // 仅wifi下载时的提示窗口
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.l_gcd2_upload_download_setting);
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setWindowAnimations(R.style.actionsheetAnimation);
                dialogWindow.setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // When this box is checked, any of the three action buttons stores justWifiTip as
                // 1, so the sheet is not shown again.
                final CheckBox cb = (CheckBox) dialog
                        .findViewById(R.id.gcd2UDSCB);

                // 只在wifi下,建议自动下载 提示窗口标题
                TextView tempTV = null;
                View tempView = dialog.findViewById(R.id.gcd2UDSTitle);
                if (tempView != null) {
                    tempTV = (TextView) tempView;
                    tempTV.setText(R.string.gcd2DownloadOnlyWifi);
                }

                // 提示窗口控制按钮 此次允许浏览下载
                Button tempBtn = null;
                tempView = dialog.findViewById(R.id.gcd2UDSBtnSpecial);
                if (tempView != null) {
                    tempBtn = (Button) tempView;
                    tempBtn.setText(R.string.gcd2DownloadSpecial);
                    // Downloads this time only: the setting is unchanged and each item carries
                    // isSpecial true, which the download side receives with the item.
                    tempBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (cb.isChecked()) {
                                DySharedPreferences.putInt(
                                        getLocalActivity(), "gcd",
                                        "justWifiTip", 1);
                            }

                            List<Long> selectedFids = getSelectedFileIdList();

                            String url = null;
                            JSONObject messageBody = new JSONObject();
                            JSONArray downloadItems = new JSONArray();

                            for (Long fid : selectedFids) {
                                File file = getFileById(fid);
                                // getFileById searches only the current rows, so a selected id no
                                // longer listed, or a folder, adds no item; the URL is the
                                // download base plus the id, with the auth parameters of the
                                // global client appended.
                                if (file != null && File.FILE == file.getType()) {
                                    url = GcdConstants.URL.URL_GCD_DOWNLOAD_FILE
                                            + fid;
                                    url = HcFactory.getGlobalHc()
                                            .addAuthParam2Url(url);

                                    try {
                                        JSONObject downloadItem = new JSONObject();
                                        downloadItem.put("url", url);
                                        downloadItem.put("name", file.getName());
                                        downloadItem.put("isSpecial", true);
                                        downloadItems.put(downloadItem);
                                    } catch (JSONException e) {
                                        Log.e(getLogTag(),
                                                "downloadFile() : put url or name into JSONObject error");
                                    }
                                }
                            }

                            try {
                                messageBody.put("downloadItems", downloadItems);
                            } catch (JSONException e) {
                                Log.e(getLogTag(),
                                        "downloadFile() | put downloadItems error: "
                                                + e.getMessage());
                            }

                            // Downloads are handed over by the global "gcd_transfer_download"
                            // event with a "downloadItems" array; an empty array is still sent
                            // when no file was selected.
                            getLocalActivity().gapiFireGlobalEvt(
                                    "gcd_transfer_download", messageBody);

                            parentContainer.cancelEditMode();
                        }
                    });
                }

                // 提示窗口控制按钮 Wifi下自动下载
                tempView = dialog.findViewById(R.id.gcd2UDSBtnDoUntilWifi);
                if (tempView != null) {
                    tempBtn = (Button) tempView;
                    tempBtn.setText(R.string.gcd2AutoDownloadUntilWifi);
                    // Keeps wifi-only on, announces the setting with a
                    // "gcd_transfer_setting_change" event with a null body, and queues the items
                    // without isSpecial.
                    tempBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (cb.isChecked()) {
                                DySharedPreferences.putInt(
                                        getLocalActivity(), "gcd",
                                        "justWifiTip", 1);
                            }
                            DySharedPreferences.putInt(getLocalActivity(),
                                    "gcd", "justWifi", 1);
                            getLocalActivity().gapiFireGlobalEvt(
                                    "gcd_transfer_setting_change",
                                    null);

                            List<Long> selectedFids = getSelectedFileIdList();

                            String url = null;
                            JSONObject messageBody = new JSONObject();
                            JSONArray downloadItems = new JSONArray();

                            for (Long fid : selectedFids) {
                                File file = getFileById(fid);
                                if (file != null && File.FILE == file.getType()) {
                                    url = GcdConstants.URL.URL_GCD_DOWNLOAD_FILE
                                            + fid;
                                    url = HcFactory.getGlobalHc()
                                            .addAuthParam2Url(url);

                                    try {
                                        JSONObject downloadItem = new JSONObject();
                                        downloadItem.put("url", url);
                                        downloadItem.put("name", file.getName());
                                        downloadItems.put(downloadItem);
                                    } catch (JSONException e) {
                                        Log.e(getLogTag(),
                                                "downloadFile() : put url or name into JSONObject error");
                                    }
                                }
                            }

                            try {
                                messageBody.put("downloadItems", downloadItems);
                            } catch (JSONException e) {
                                Log.e(getLogTag(),
                                        "downloadFile() | put downloadItems error: "
                                                + e.getMessage());
                            }

                            getLocalActivity().gapiFireGlobalEvt(
                                    "gcd_transfer_download", messageBody);

                            parentContainer.cancelEditMode();
                        }
                    });
                }

                // 提示窗口控制按钮 改变设置立即下载
                tempView = dialog.findViewById(R.id.gcd2UDSBtnChangeSetting);
                if (tempView != null) {
                    tempBtn = (Button) tempView;
                    tempBtn.setText(R.string.gcd2ChangeSettingDownloadImmidiately);
                    // Turns wifi-only off by storing justWifi as 0, announces the change, and
                    // downloads at once.
                    tempBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (cb.isChecked()) {
                                DySharedPreferences.putInt(
                                        getLocalActivity(), "gcd",
                                        "justWifiTip", 1);
                            }
                            DySharedPreferences.putInt(getLocalActivity(),
                                    "gcd", "justWifi", 0);
                            getLocalActivity().gapiFireGlobalEvt(
                                    "gcd_transfer_setting_change",
                                    null);

                            List<Long> selectedFids = getSelectedFileIdList();

                            String url = null;
                            JSONObject messageBody = new JSONObject();
                            JSONArray downloadItems = new JSONArray();

                            for (Long fid : selectedFids) {
                                File file = getFileById(fid);
                                if (file != null && File.FILE == file.getType()) {
                                    url = GcdConstants.URL.URL_GCD_DOWNLOAD_FILE
                                            + fid;
                                    url = HcFactory.getGlobalHc()
                                            .addAuthParam2Url(url);

                                    try {
                                        JSONObject downloadItem = new JSONObject();
                                        downloadItem.put("url", url);
                                        downloadItem.put("name", file.getName());
                                        downloadItems.put(downloadItem);
                                    } catch (JSONException e) {
                                        Log.e(getLogTag(),
                                                "downloadFile() : put url or name into JSONObject error");
                                    }
                                }
                            }

                            try {
                                messageBody.put("downloadItems", downloadItems);
                            } catch (JSONException e) {
                                Log.e(getLogTag(),
                                        "downloadFile() | put downloadItems error: "
                                                + e.getMessage());
                            }

                            getLocalActivity().gapiFireGlobalEvt(
                                    "gcd_transfer_download", messageBody);

                            parentContainer.cancelEditMode();
                        }
                    });
                }

                // 提示窗口控制按钮 取消下载
                tempView = dialog.findViewById(R.id.gcd2UDSBtnCancel);
                if (tempView != null) {
                    tempBtn = (Button) tempView;
                    tempBtn.setText(R.string.gcd2Cancel);
                    // Cancel only closes the sheet; edit mode and the selection stay as they are.
                    tempBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }

                dialog.show();

            } else {//执行下载操作
                // The no-dialog path builds the same items as the buttons, without isSpecial, and
                // fires the event straight away.
                List<Long> selectedFids = getSelectedFileIdList();

                String url = null;
                JSONObject messageBody = new JSONObject();
                JSONArray downloadItems = new JSONArray();

                for (Long fid : selectedFids) {
                    File file = getFileById(fid);
                    if (file != null && File.FILE == file.getType()) {
                        url = GcdConstants.URL.URL_GCD_DOWNLOAD_FILE + fid;
                        url = HcFactory.getGlobalHc().addAuthParam2Url(url);

                        try {
                            JSONObject downloadItem = new JSONObject();
                            downloadItem.put("url", url);
                            downloadItem.put("name", file.getName());
                            downloadItems.put(downloadItem);
                        } catch (JSONException e) {
                            Log.e(getLogTag(),
                                    "downloadFile() : put url or name into JSONObject error");
                        }
                    }
                }

                try {
                    messageBody.put("downloadItems", downloadItems);
                } catch (JSONException e) {
                    Log.e(getLogTag(),
                            "downloadFile() | put downloadItems error: "
                                    + e.getMessage());
                }

                getLocalActivity().gapiFireGlobalEvt(
                        "gcd_transfer_download", messageBody);

                parentContainer.cancelEditMode();
            }
        }
    }

    /**
     * Works on exactly one selected row. It first asks for the file's co-owner ids and only then
     * builds the share sheet, so a status error is only logged and other errors show nothing. The
     * share options open a contact picker whose result goes to doShareFileConfirm with read or
     * write rights.
     */
    public void doShareFile() {
        if (0 == getSelectedNum()) {
            Toast.makeText(getLocalActivity(),
                    getString(R.string.gcd2_fileList_choose_file), Toast.LENGTH_SHORT).show();
        } else if (1 < getSelectedNum()) {
            Toast.makeText(getLocalActivity(),
                    "不能同时共享多个文件", Toast.LENGTH_LONG).show();
        } else {
            // getSelectedFiles returns the live selection set, already known to hold one row here,
            // so the iterator's first item is the file.
            final Set<File> files = getSelectedFiles();
            if (1 == files.size()) {
                Iterator<File> filesItr = files.iterator();
                final File file = filesItr.next();

                FileShareModel.getInstance().getFileCoownerIds(
                        file.getId(), 0,
                        new GcdHcAsyncTaskPostExe<LinkedTreeMap<String, List<Long>>>() {
                            @Override
                            public void success(
                                    LinkedTreeMap<String, List<Long>> data) {
                                // The co-owner id list decides whether the cancel-share row is
                                // shown; a null list would fail at the size check below.
                                List<Long> coownerIdList = data
                                        .get("coownerIds");
                                final Dialog dialog = new Dialog(
                                        getLocalActivity());
                                dialog.setContentView(R.layout.l_gcd2_share_option);
                                Window dialogWindow = dialog.getWindow();
                                dialogWindow
                                        .setBackgroundDrawableResource(android.R.color.transparent);
                                dialogWindow.setGravity(Gravity.BOTTOM);
                                dialogWindow
                                        .setWindowAnimations(R.style.actionsheetAnimation);
                                dialogWindow.setLayout(
                                        ViewGroup.LayoutParams.FILL_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);

                                View tempBtn = dialog.findViewById(R.id.gcd2BtnShareByGcd);
                                tempBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Second sheet choosing the rights to grant; both choices
                                        // open the same picker and differ only in the shareType
                                        // passed on.
                                        final Dialog shareDlg = new Dialog(
                                                getLocalActivity());
                                        shareDlg.setContentView(R.layout.l_gcd2_disk_share_option);
                                        Window dialogWindow_shareDlg = shareDlg.getWindow();
                                        dialogWindow_shareDlg
                                                .setBackgroundDrawableResource(android.R.color.transparent);
                                        dialogWindow_shareDlg.setGravity(Gravity.BOTTOM);
                                        dialogWindow_shareDlg
                                                .setWindowAnimations(R.style.actionsheetAnimation);
                                        dialogWindow_shareDlg.setLayout(
                                                ViewGroup.LayoutParams.FILL_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                                        Button tempBtn = (Button) shareDlg.findViewById(R.id.gcd2BtnShareByGcdWithRead);
                                        tempBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                JSONObject messageBody = new JSONObject();
                                                try {
                                                    messageBody.put("mode", "select");
                                                    messageBody.put("title", getResources()
                                                            .getString(R.string.contact_staffsFriend));
                                                    getLocalActivity().gapiSetFuncToJson(
                                                            messageBody, "select", new IGcontext.JsonFunc() {
                                                                // The picker calls this back with a "userIds" array;
                                                                // when the array is missing the list stays empty,
                                                                // and doShareFileConfirm then sends nothing but
                                                                // still leaves edit mode.
                                                                @Override
                                                                public void exe(JSONObject o) {
                                                                    JSONArray userIdsJ = o.optJSONArray("userIds");
                                                                    List<Long> uids = new ArrayList<Long>();
                                                                    if (userIdsJ != null) {
                                                                        TypeToken<List<Long>> typetoken = new TypeToken<List<Long>>() {
                                                                        };
                                                                        uids = MobileJsonUtil.getGson().fromJson(userIdsJ.toString(), typetoken.getType());
                                                                    }
                                                                    doShareFileConfirm(uids, GCD_SHARE_TYPE_READ);
                                                                }
                                                            });
                                                } catch (JSONException e) {
                                                    Log.e(getLogTag(), "shareFile(): " + e.getMessage());
                                                }

                                                // The picker is ContactListActivity, opened as a
                                                // pop-up process with the message that carries the
                                                // "select" function, the mode and the title.
                                                IGcontext.ProcParam p = new IGcontext.ProcParam(
                                                        ContactListActivity.class
                                                                .getName(),
                                                        null,
                                                        messageBody,
                                                        null, null);
                                                getLocalActivity().gapiSendMsgToProcPop(p);
                                                shareDlg.dismiss();
                                                dialog.dismiss();
                                            }
                                        });

                                        tempBtn = (Button) shareDlg
                                                .findViewById(R.id.gcd2BtnShareByGcdWithWrite);
                                        tempBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                JSONObject messageBody = new JSONObject();
                                                try {
                                                    messageBody.put("title", getResources()
                                                            .getString(R.string.contact_staffsFriend));

                                                    messageBody.put("mode", "select");
                                                    getLocalActivity().gapiSetFuncToJson(
                                                            messageBody, "select", new IGcontext.JsonFunc() {
                                                                @Override
                                                                public void exe(JSONObject o) {
                                                                    JSONArray userIdsJ = o.optJSONArray("userIds");
                                                                    List<Long> uids = new ArrayList<Long>();
                                                                    if (userIdsJ != null) {
                                                                        TypeToken<List<Long>> typetoken = new TypeToken<List<Long>>() {
                                                                        };
                                                                        uids = MobileJsonUtil.getGson().fromJson(userIdsJ.toString(), typetoken.getType());
                                                                    }
                                                                    doShareFileConfirm(uids, GCD_SHARE_TYPE_WRITE);
                                                                }
                                                            });
                                                } catch (JSONException e) {
                                                    Log.e(getLogTag(), "shareFile(): " + e.getMessage());
                                                }

                                                IGcontext.ProcParam p = new IGcontext.ProcParam(
                                                        ContactListActivity.class
                                                                .getName(), null,
                                                        messageBody, null, null);
                                                getLocalActivity().gapiSendMsgToProcPop(p);
                                                shareDlg.dismiss();
                                                dialog.dismiss();
                                            }
                                        });

                                        Button tempBtn2 = (Button) shareDlg.findViewById(R.id.gcd2BtnCancelShare);
                                        tempBtn2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                shareDlg.dismiss();
                                            }
                                        });

                                        shareDlg.show();
                                    }
                                });

                                // 提示窗口控制按钮步骤 取消GCD共享
                                tempBtn = dialog
                                        .findViewById(R.id.gcd2BtnCancelShareByGcd);

                                // The cancel-share row is made visible only when there is more
                                // than one co-owner id; with one id or none it keeps the
                                // visibility set in the layout.
                                if (1 < coownerIdList.size()) {
                                    ((View) tempBtn.getParent())
                                            .setVisibility(View.VISIBLE);
                                }

                                tempBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // doUnshareFiles runs on the still-selected row and
                                        // decides by kind which unshare call to make.
                                        doUnshareFiles();
                                        dialog.dismiss();
                                    }
                                });

                                // 提示窗口控制按钮 外链共享
                                tempBtn = dialog
                                        .findViewById(R.id.gcd2BtnShareByOuterLink);

                                if (1 == file
                                        .getType()) {
                                    ((View) tempBtn.getParent())
                                            .setVisibility(View.VISIBLE);
                                }
                                tempBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        doOuterLinkShare();
                                        dialog.dismiss();
                                    }
                                });

                                // 提示窗口控制按钮 取消分享
                                tempBtn = dialog
                                        .findViewById(R.id.gcd2BtnCancelShare);
                                tempBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();

                            }

                            // A status error is logged and no sheet is shown; other errors are
                            // ignored without any message.
                            @Override
                            protected void statusCodeErr(
                                    ZentevioRestapiRes<LinkedTreeMap<String, List<Long>>> ret) {
                                Log.e(getLogTag(),
                                        "shareFile() | error: "
                                                + ret.toString());
                            }

                            @Override
                            protected void ohterErr(int httpCode, Exception e) {
                            }
                        });
            }
        }
    }

    /**
     * Joins the selected ids and the picked user ids into comma lists by prefixing each with a
     * comma and stripping the first character, e.g. ids 12 and 34 give ",12,34" and then "12,34".
     * The request is sent only when both lists are non-empty.
     */
    public void doShareFileConfirm(List<Long> uids, int shareType) {
        String fids = "";
        String userIds = "";

        // The selection is read when the picker returns, not when the share sheet was opened.
        List<Long> selectedFids = getSelectedFileIdList();
        for (Long fid : selectedFids) {
            fids += "," + fid;
        }

        for (Long uid : uids) {
            userIds += "," + uid;
        }

        if (0 < fids.length() && 0 < userIds.length()) {
            fids = fids.substring(1);
            userIds = userIds.substring(1);

            fileShareModel.shareFilesToUsers(fids, userIds, shareType,
                    new GcdHcAsyncTaskPostExe<Object>() {

                        @Override
                        public void success(Object data) {
                            Toast.makeText(context, getString(R.string.gcd2_fileList_share_succeed), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        protected void statusCodeErr(ZentevioRestapiRes<Object> ret) {
                            Toast.makeText(context, getString(R.string.gcd2_fileList_share_fail), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        protected void ohterErr(int httpCode, Exception e) {
                        }
                    });
        }

        // Edit mode is left whether or not a request was sent, and before the reply.
        parentContainer.cancelEditMode();
    }

    public void doUnshareFiles() {

        if (0 == getSelectedNum()) {
            Toast.makeText(context, getString(R.string.gcd2_fileList_choose_file), Toast.LENGTH_SHORT).show();
        } else {
            // Builds the comma list the same way as doShareFileConfirm; the length check holds
            // after the selection test above.
            String fids = "";
            final List<Long> selectedFids = getSelectedFileIdList();
            for (Long fid : selectedFids) {
                fids += "," + fid;
            }
            if (0 < fids.length()) {
                fids = fids.substring(1);

                // The kind decides the call. MY_SHARE and PERSONAL both call unShareFilesToUsers, MY_SHARE
                // removes the rows while PERSONAL keeps them. SHARE calls unShareFilesToMe and
                // removes the rows. Other kinds send nothing but still leave edit mode.
                if (GcdConstants.FileKind.MY_SHARE == kind) {// 我共享的
                    fileShareModel.unShareFilesToUsers(fids, null,
                            new GcdHcAsyncTaskPostExe<Object>() {
                                @Override
                                public void success(Object data) {
                                    Toast.makeText(context, getString(R.string.gcd2_fileList_cancelled_share), Toast.LENGTH_SHORT).show();
                                    for (Long fid : selectedFids) {
                                        removeFile(fid);
                                    }
                                    listAdapter.notifyDataSetChanged();
                                }

                                @Override
                                protected void statusCodeErr(
                                        ZentevioRestapiRes<Object> ret) {
                                    Toast.makeText(
                                            context,
                                            getString(R.string.gcd2_fileList_cancelled_share_fail),
                                            Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                protected void ohterErr(int httpCode, Exception e) {
                                }
                            });

                } else if (GcdConstants.FileKind.SHARE == kind) {// 共享到我的
                    fileShareModel.unShareFilesToMe(fids,
                            new GcdHcAsyncTaskPostExe<Object>() {
                                @Override
                                public void success(Object data) {
                                    Toast.makeText(context, getString(R.string.gcd2_fileList_refused_share),
                                            Toast.LENGTH_SHORT).show();
                                    for (Long fid : selectedFids) {
                                        removeFile(fid);
                                    }
                                    listAdapter.notifyDataSetChanged();
                                }

                                @Override
                                protected void statusCodeErr(
                                        ZentevioRestapiRes<Object> ret) {
                                    Toast.makeText(context, getString(R.string.gcd2_fileList_refused_share_fail),
                                            Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                protected void ohterErr(int httpCode, Exception e) {
                                }
                            });
                } else if (1 == kind) {
                    fileShareModel.unShareFilesToUsers(fids, null,
                            new GcdHcAsyncTaskPostExe<Object>() {
                                @Override
                                public void success(Object data) {
                                    Toast.makeText(context, getString(R.string.gcd2_fileList_cancelled_disk_share),
                                            Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                protected void statusCodeErr(
                                        ZentevioRestapiRes<Object> ret) {
                                    Toast.makeText(context, getString(R.string.gcd2_fileList_refused_share_fail),
                                            Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                protected void ohterErr(int httpCode, Exception e) {
                                }
                            });
                }
            }

            // Leaves edit mode once the call matching the kind has been started, before its reply;
            // the success callbacks remove rows by their captured id list.
            parentContainer.cancelEditMode();

        }
    }

    /**
     * Asks for outer links for the selected ids and, when exactly one link comes back, builds a
     * share text naming the logged-in user and the file, followed by the download host, the
     * outer-link action path and the link's code. OuterLinkShareUtil then shares it with a pop-up
     * title that says the link was copied to the clipboard.
     */
    public void doOuterLinkShare() {
        // The loading alert key "outerLinkShareUtil" must match the key of the hide calls in the
        // callbacks.
        getLocalActivity().gapiShowLoadingAlert("outerLinkShareUtil");

        String fids = "";
        final List<Long> selectedFids = getSelectedFileIdList();
        for (Long fid : selectedFids) {
            fids += "," + fid;
        }
        // Stripping the leading comma assumes at least one id is selected; it is reached from
        // doShareFile's sheet, where exactly one row is selected.
        fids = fids.substring(1);

        outerLinkModel.getOuterLinks(fids, new GcdHcAsyncTaskPostExe<LinkedTreeMap<String, Object>>() {

            @Override
            public void success(LinkedTreeMap<String, Object> data) {
                Log.i(getLogTag(), "OuterLinkModel.getOuterLinks() | success | data: " + data.toString());
                getLocalActivity().gapiHideLoadingAlert("outerLinkShareUtil");
                // The reply's "outerLinks" value is cast to a list of maps; any count other than
                // one ends with no share and no message.
                List<Map<String, Object>> outerLinks = (List<Map<String, Object>>) data.get("outerLinks");

                if (1 == outerLinks.size()) {
                    Map<String, Object> outerLink = outerLinks.get(0);

                    StringBuilder content = new StringBuilder();
                    content.append(String.format(getString(R.string.gcd2_fileList_sb_shares_to_you),
                            getLocalActivity().gapiGetLoginCtx().getUserInfo().getName()))
                            .append("\r\n").append(outerLink.get("name")).append("\r\n")
                            .append("\r\n").append(getString(R.string.gcd2_fileList_view))
                            .append(BaseApplication.httpDownloadHost())
                            .append("/gcd/outerlink/downloadAction.json?outerLink=")
                            .append(outerLink.get("code"));
                    Log.i(getLogTag(), "doOuterLinkShare() | content: " + content);

                    try {
                        JSONObject messageBody = new JSONObject();
                        // With org.json, putting a null value removes the key, so the message
                        // carries only the text, subject and pop-up title.
                        messageBody.put("url", null);
                        messageBody.put("text", content);// 分享内容
                        messageBody.put("richText", null);
                        messageBody.put("subject", getString(R.string.gcd2_fileList_outer_link_share));
                        messageBody.put("popUpTitle", getString(R.string.gcd2_fileList_outer_link_copied_to_clipboard));

                        OuterLinkShareUtil.getInstance().doOuterLinkShare(getLocalActivity(), messageBody);

                    } catch (JSONException e) {
                        Log.e(getLogTag(), "doOuterLinkShare() | Exception: " + e.getMessage());
                    }
                }

            }

            @Override
            protected void statusCodeErr(
                    ZentevioRestapiRes<LinkedTreeMap<String, Object>> ret) {
                Log.e(getLogTag(), "OuterLinkModel.getOuterLinks() | error: " + ret.getDescription());
                getLocalActivity().gapiHideLoadingAlert("outerLinkShareUtil");
                Toast.makeText(context,
                        getString(R.string.gcd2_fileList_outer_link_generated_fail), Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            protected void ohterErr(int httpCode, Exception e) {
                getLocalActivity().gapiHideLoadingAlert("outerLinkShareUtil");
            }
        });

        // Edit mode ends right after the request is sent; the callback uses only the reply data.
        parentContainer.cancelEditMode();
    }

    /**
     * 上传文件前按网络设置确认，并发出上传事件
     *
     * @param messageBody
     */
    public void doUploadFileConfirm(JSONObject messageBody) {
        // Same decision as doDownloadFiles, with the upload texts: off wifi, with wifi-only on and
        // the tip not turned off, a sheet asks; otherwise the upload is fired at once. Every path
        // stamps each entry of the message's "files" array in place with the target folder's id
        // and app name and fires "gcd_transfer_upload" with it as "uploadItems".
        int justWifi = DySharedPreferences.getInt(getLocalActivity(),
                "gcd", "justWifi", 1);
        int justWifiTip = DySharedPreferences.getInt(getLocalActivity(),
                "gcd", "justWifiTip", -1);

        if (1 == justWifi && !NetWorkUtil.checkWifiNetWork(context)
                && -1 == justWifiTip) {
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.l_gcd2_upload_download_setting);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.actionsheetAnimation);
            dialogWindow.setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Checking this box makes any of the three action buttons store justWifiTip as 1, so
            // the sheet is not shown again.
            final CheckBox cb = (CheckBox) dialog.findViewById(R.id.gcd2UDSCB);

            TextView tempTV = null;
            View tempView = dialog.findViewById(R.id.gcd2UDSTitle);
            if (tempView != null) {
                tempTV = (TextView) tempView;
                tempTV.setText(R.string.gcd2UploadOnlyWifi);
            }

            Button tempBtn = null;
            tempView = dialog.findViewById(R.id.gcd2UDSBtnSpecial);
            if (tempView != null) {
                tempBtn = (Button) tempView;
                tempBtn.setText(R.string.gcd2UploadSpecial);
                // Uploads this time only; each item is also marked isSpecial and the stored
                // setting is not changed.
                tempBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (cb.isChecked()) {
                            DySharedPreferences.putInt(
                                    getLocalActivity(), "gcd",
                                    "justWifiTip", 1);
                        }

                        JSONArray files = messageBody
                                .optJSONArray("files");
                        JSONObject folder = messageBody
                                .optJSONObject("folder");

                        // Without a "folder" object pid and app stay null, and org.json's put with
                        // null then removes those keys from each item instead of storing them.
                        Long pid = null;
                        String app = null;
                        if (folder != null) {
                            pid = folder.optLong("id");
                            app = folder.optString("appName");
                        }

                        // The message must carry a "files" array; optJSONArray returns null when
                        // it is missing and length() would then fail.
                        int length = files.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject file = files.optJSONObject(i);
                            if (file != null) {
                                try {
                                    file.put("pid", pid);
                                    file.put("app", app);
                                    file.put("isSpecial", true);
                                } catch (JSONException e) {
                                    Log.e(getLogTag(),
                                            "doUploadFileConfirm() : put something into JSONObject error");
                                }
                            }
                        }
                        JSONObject params = new JSONObject();
                        try {
                            params.put("uploadItems", files);
                        } catch (JSONException e) {
                            Log.e(getLogTag(),
                                    "doUploadFileConfirm() : put something into JSONObject error");
                        }
                        getLocalActivity().gapiFireGlobalEvt(
                                "gcd_transfer_upload", params);
                    }
                });
            }

            tempView = dialog.findViewById(R.id.gcd2UDSBtnDoUntilWifi);
            if (tempView != null) {
                tempBtn = (Button) tempView;
                tempBtn.setText(R.string.gcd2AutoUploadUntilWifi);
                // Keeps wifi-only on, announces the setting, and uploads without the isSpecial
                // mark.
                tempBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (cb.isChecked()) {
                            DySharedPreferences.putInt(
                                    getLocalActivity(), "gcd",
                                    "justWifiTip", 1);
                        }
                        DySharedPreferences.putInt(getLocalActivity(),
                                "gcd", "justWifi", 1);
                        getLocalActivity().gapiFireGlobalEvt(
                                "gcd_transfer_setting_change",
                                null);

                        JSONArray files = messageBody
                                .optJSONArray("files");
                        JSONObject folder = messageBody
                                .optJSONObject("folder");

                        Long pid = null;
                        String app = null;
                        if (folder != null) {
                            pid = folder.optLong("id");
                            app = folder.optString("appName");
                        }

                        int length = files.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject file = files.optJSONObject(i);
                            if (file != null) {
                                try {
                                    file.put("pid", pid);
                                    file.put("app", app);
                                } catch (JSONException e) {
                                    Log.e(getLogTag(),
                                            "doUploadFileConfirm() : put something into JSONObject error");
                                }
                            }
                        }
                        JSONObject params = new JSONObject();
                        try {
                            params.put("uploadItems", files);
                        } catch (JSONException e) {
                            Log.e(getLogTag(),
                                    "doUploadFileConfirm() : put something into JSONObject error");
                        }
                        getLocalActivity().gapiFireGlobalEvt(
                                "gcd_transfer_upload", params);
                    }
                });
            }

            tempView = dialog.findViewById(R.id.gcd2UDSBtnChangeSetting);
            if (tempView != null) {
                tempBtn = (Button) tempView;
                tempBtn.setText(R.string.gcd2ChangeSettingUploadImmidiately);
                // Turns wifi-only off by storing justWifi as 0, announces the change, and uploads
                // at once.
                tempBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (cb.isChecked()) {
                            DySharedPreferences.putInt(
                                    getLocalActivity(), "gcd",
                                    "justWifiTip", 1);
                        }
                        DySharedPreferences.putInt(getLocalActivity(),
                                "gcd", "justWifi", 0);
                        getLocalActivity().gapiFireGlobalEvt(
                                "gcd_transfer_setting_change",
                                null);

                        JSONArray files = messageBody
                                .optJSONArray("files");
                        JSONObject folder = messageBody
                                .optJSONObject("folder");

                        Long pid = null;
                        String app = null;
                        if (folder != null) {
                            pid = folder.optLong("id");
                            app = folder.optString("appName");
                        }

                        int length = files.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject file = files.optJSONObject(i);
                            if (file != null) {
                                try {
                                    file.put("pid", pid);
                                    file.put("app", app);
                                } catch (JSONException e) {
                                    Log.e(getLogTag(),
                                            "doUploadFileConfirm() : put something into JSONObject error");
                                }
                            }
                        }
                        JSONObject params = new JSONObject();
                        try {
                            params.put("uploadItems", files);
                        } catch (JSONException e) {
                            Log.e(getLogTag(),
                                    "doUploadFileConfirm() : put something into JSONObject error");
                        }
                        getLocalActivity().gapiFireGlobalEvt(
                                "gcd_transfer_upload", params);
                    }
                });
            }

            tempView = dialog.findViewById(R.id.gcd2UDSBtnCancel);
            if (tempView != null) {
                tempBtn = (Button) tempView;
                tempBtn.setText(R.string.gcd2Cancel);
                // Cancel only closes the sheet; no upload event is fired.
                tempBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            dialog.show();

        } else {

            // The direct path stamps the same pid and app on each item without isSpecial and fires
            // the upload event straight away.
            JSONArray files = messageBody
                    .optJSONArray("files");
            JSONObject folder = messageBody
                    .optJSONObject("folder");

            Long pid = null;
            String app = null;
            if (folder != null) {
                pid = folder.optLong("id");
                app = folder.optString("appName");
            }

            int length = files.length();
            for (int i = 0; i < length; i++) {
                JSONObject file = files.optJSONObject(i);
                if (file != null) {
                    try {
                        file.put("pid", pid);
                        file.put("app", app);
                    } catch (JSONException e) {
                        Log.e(getLogTag(),
                                "doUploadFileConfirm() : put something into JSONObject error");
                    }
                }
            }
            JSONObject params = new JSONObject();
            try {
                params.put("uploadItems", files);
            } catch (JSONException e) {
                Log.e(getLogTag(),
                        "doUploadFileConfirm() : put something into JSONObject error");
            }
            getLocalActivity().gapiFireGlobalEvt(
                    "gcd_transfer_upload", params);
        }
    }

    /**
     * 被主界面和选择界面调用
     */
    public void doNewFolder() {

        // Needs a current folder that is not the cabinet root; otherwise a toast says creating is
        // not allowed. The dialog takes a name, calls saveFolder under the current folder id, and
        // on success puts the new folder at the top of the list.
        if (null != folder && File.CABINET_ROOT != folder.getType()) {
            // 弹出新建文件夹框
            final AlertDialog dialog = new AlertDialog.Builder(
                    new ContextThemeWrapper(context,
                            R.style.AlertDialogCustom)).create();

            RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(
                    R.layout.l_gcd2_create_folder_confirm, null);

            Window dialogWindow = dialog.getWindow();

            final EditText editText = (EditText) rl.findViewById(R.id.gcd2NewFolderName);
            // The background task only waits 100 ms before asking for the keyboard on the name
            // field, which lets the dialog be shown first.
            AsyncTask<Object, Object, Object> at = new AsyncTask<Object, Object, Object>() {

                @Override
                protected Object doInBackground(Object... obj) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        Log.i(GcdFileListFrag.this.getLogTag(),
                                "doNewFolder() | error | " + ie.toString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    GcdFileListFrag.this.getLocalActivity().showInputMethod(editText);
                }
            };
            at.execute(null, null, null);

            View confirmBtn = rl.findViewById(R.id.gcd2Confirm);
            View cancelBtn = rl.findViewById(R.id.gcd2Cancel);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newFolderName = null;
                    // An empty field takes the hint text as the folder name, so confirming without
                    // typing still creates a folder.
                    if (editText.getText().length() <= 0) {
                        newFolderName = editText.getHint().toString();
                    } else {
                        newFolderName = editText.getText().toString();
                    }
                    if (folder != null) {
                        Long pid = folder.getId();

                        fileShareModel.saveFolder(pid, newFolderName,
                                new GcdHcAsyncTaskPostExe<Map<String, File>>() {
                                    @Override
                                    public void success(Map<String, File> data) {
                                        File file = data.get("file");
                                        // The new folder is put first with a null iterator, so no
                                        // selector filtering applies to it here; refresh then runs
                                        // organizeFileItem over the whole list again.
                                        organizeFileItem(file, Position.BEFORE.getPosition(), null);
                                        refresh();
                                    }

                                    @Override
                                    protected void statusCodeErr(ZentevioRestapiRes<Map<String, File>> ret) {
                                        Log.e(getLogTag(), "doNewFolder() | FileShareModel.saveFolder() | error | " + ret.getDescription());
                                    }

                                    @Override
                                    protected void ohterErr(int httpCode, Exception e) {
                                        Log.e(getLogTag(), "doNewFolder() | FileShareModel.saveFolder() | error | httpCode=" + httpCode, e);
                                    }

                                });
                        // The dialog closes as soon as the request is sent; on failure only a log
                        // entry is written.
                        dialog.dismiss();
                    }

                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The custom view and width are set on the window after show(), since the AlertDialog
            // sets up its own content when it is shown.
            dialog.show();

            dialogWindow.setContentView(rl);
            // 调整到适当大小
            int myWidth = (int) getResources().getDimension(R.dimen.uiConfirmWidth);
            dialogWindow.setLayout(myWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText inside a
            // custom AlertDialog view.
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            Toast.makeText(getActivity(),
                    R.string.gcd2_selector_create_folder_forbidden, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends one moveFileFromRecycle request per selected id; each success removes that row and
     * refreshes the adapter, and the restored toast appears when the success count equals the
     * selection size. A status error shows a failure toast and takes the ids already restored out
     * of the pending list.
     */
    public void doRestoreFiles() {
        if (0 == getSelectedNum()) {
            Toast.makeText(context,
                    getString(R.string.gcd2_fileList_choose_file), Toast.LENGTH_SHORT).show();
        } else {
            final List<Long> selectedFids = getSelectedFileIdList();
            final List<Long> successfulFids = new ArrayList<Long>();

            // The requests run side by side; edit mode ends right after they are sent, before any
            // reply.
            for (final Long fid : selectedFids) {
                fileModel.moveFileFromRecycle(fid, null,
                        new GcdHcAsyncTaskPostExe<Object>() {
                            @Override
                            public void success(Object data) {
                                successfulFids.add(fid);
                                if (successfulFids.size() == selectedFids.size()) {
                                    Toast.makeText(
                                            context,
                                            getString(R.string.gcd2_fileList_restore_succeed),
                                            Toast.LENGTH_SHORT).show();
                                }
                                removeFile(fid);
                                listAdapter.notifyDataSetChanged();
                            }

                            @Override
                            protected void statusCodeErr(
                                    ZentevioRestapiRes<Object> ret) {
                                Toast.makeText(context,
                                        getString(R.string.gcd2_fileList_restore_fail),
                                        Toast.LENGTH_SHORT).show();
                                for (Long sid : successfulFids) {
                                    Iterator<Long> iterator = selectedFids.iterator();
                                    while (iterator.hasNext()) {
                                        Long id = iterator.next();
                                        if (id.equals(sid)) {
                                            iterator.remove();
                                            break;
                                        }
                                    }
                                }
                            }

                            @Override
                            protected void ohterErr(int httpCode, Exception e) {
                            }
                        });
            }

            parentContainer.cancelEditMode();
        }
    }

    /**
     * Asks for confirmation, then sends one deleteFiles request with all selected ids joined by
     * commas. Success counts only when the reply lists as many files as were selected: those rows
     * are removed and the adapter rebuilt. A shorter reply, e.g. 2 of 3, shows the failure toast
     * and reloads the whole list.
     */
    public void doDeleteFiles() {

        if (0 == getSelectedNum()) {
            Toast.makeText(context,
                    getString(R.string.gcd2_fileList_choose_file), Toast.LENGTH_SHORT).show();
        } else {
            final AlertDialog dialog = new AlertDialog.Builder(
                    new ContextThemeWrapper(context, R.style.AlertDialogCustom)).create();
            RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(
                    R.layout.l_gcd2_delete_file_confirm, null);
            Window dialogWindow = dialog.getWindow();
            View confirmBtn = rl.findViewById(R.id.gcd2Confirm);
            View cancelBtn = rl.findViewById(R.id.gcd2Cancel);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final List<Long> selectedFids = getSelectedFileIdList();

                    String fids = "";
                    for (Long fid : selectedFids) {
                        fids += "," + fid;
                    }
                    if (0 < fids.length()) {
                        fids = fids.substring(1);
                        fileShareModel.deleteFiles(fids, new GcdHcAsyncTaskPostExe<Map<String, Object>>() {
                            @Override
                            public void success(Map<String, Object> data) {
                                // The reply's "files" value is turned back into JSON and parsed as
                                // List<File>, because the generic map holds it as untyped data.
                                Object tempO = data.get("files");
                                String tempJson = MobileJsonUtil.getGson()
                                        .toJson(tempO);
                                List<File> files = MobileJsonUtil.getGson()
                                        .fromJson(tempJson,
                                                new TypeToken<List<File>>() {
                                                }.getType());
                                if (files.size() == selectedFids.size()) {
                                    Toast.makeText(context,
                                            getString(R.string.gcd2_fileList_deleted), Toast.LENGTH_SHORT).show();
                                    for (File file : files) {
                                        removeFile(file.getId());
                                    }
                                    refreshListAdapter();
                                } else {
                                    Toast.makeText(context,
                                            getString(R.string.gcd2_fileList_delete_fail), Toast.LENGTH_SHORT).show();
                                    loadData();
                                }
                            }

                            @Override
                            protected void statusCodeErr(ZentevioRestapiRes<Map<String, Object>> ret) {
                                Toast.makeText(context,
                                        getString(R.string.gcd2_fileList_delete_fail), Toast.LENGTH_SHORT)
                                        .show();
                                loadData();
                            }

                            @Override
                            protected void ohterErr(int httpCode, Exception e) {
                            }

                        });
                    }
                    // The dialog closes and edit mode ends right after sending, without waiting
                    // for the reply.
                    dialog.dismiss();
                    parentContainer.cancelEditMode();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

            dialogWindow.setContentView(rl);
            // 调整到适当大小
            int myWidth = (int) getResources().getDimension(R.dimen.uiConfirmWidth);
            dialogWindow.setLayout(myWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        }
    }

    /**
     * Restores the whole recycle bin without a confirmation step; on success the list is emptied
     * in place and the adapter rebuilt, and a status error reloads the list.
     */
    public void doRestoreAllFiles() {

        fileModel.restoreRecycle(new GcdHcAsyncTaskPostExe<Object>() {
            @Override
            public void success(Object data) {
                Toast.makeText(context,
                        getString(R.string.gcd2_fileList_restore_succeed),
                        Toast.LENGTH_SHORT).show();
                files.clear();
                refreshListAdapter();
            }

            @Override
            protected void statusCodeErr(ZentevioRestapiRes<Object> ret) {
                Toast.makeText(context,
                        getString(R.string.gcd2_fileList_restore_fail), Toast.LENGTH_SHORT)
                        .show();
                loadData();
            }

            @Override
            protected void ohterErr(int httpCode, Exception e) {
            }
        });
        parentContainer.cancelEditMode();
    }

    /**
     * Reuses the delete confirmation layout with the clear-recycle title; on confirm, clearRecycle
     * runs and a success empties the list.
     */
    public void doDeleteAllFiles() {
        final AlertDialog dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.AlertDialogCustom)).create();
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.l_gcd2_delete_file_confirm, null);
        Window dialogWindow = dialog.getWindow();

        ((TextView) rl.findViewById(R.id.gcd2ComponentConfirmTitle))
                .setText(R.string.gcd2MakeSureToClearRecycle);

        View confirmBtn = rl.findViewById(R.id.gcd2Confirm);
        View cancelBtn = rl.findViewById(R.id.gcd2Cancel);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileModel.clearRecycle(new GcdHcAsyncTaskPostExe<Object>() {

                    @Override
                    public void success(Object data) {
                        Toast.makeText(context,
                                getString(R.string.gcd2_fileList_deleted),
                                Toast.LENGTH_SHORT).show();
                        files.clear();
                        refreshListAdapter();
                    }

                    @Override
                    protected void statusCodeErr(ZentevioRestapiRes<Object> ret) {
                        Toast.makeText(context,
                                getString(R.string.gcd2_fileList_delete_fail), Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    protected void ohterErr(int httpCode, Exception e) {
                    }

                });
                // The dialog closes and edit mode ends as soon as the request is sent; a status
                // error shows only a toast and leaves the list as it was.
                dialog.dismiss();
                parentContainer.cancelEditMode();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

        dialogWindow.setContentView(rl);
        // 调整到适当大小
        int myWidth = (int) getResources().getDimension(R.dimen.uiConfirmWidth);
        dialogWindow.setLayout(myWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 打开文件夹选择器，移动选中的文件
     */
    public void doMoveFile() {

        // Opens GcdSelectorActivity as a folder picker in "move" mode, with the selected ids as a
        // JSON string, the kind, the shared files hidden and the new-folder button shown. The
        // picker reports back through "refreshFragList" once per moved file.
        if (0 == getSelectedNum()) {
            Toast.makeText(getLocalActivity(),
                    getString(R.string.gcd2_fileList_choose_file), Toast.LENGTH_SHORT).show();
        } else {
            JSONObject messageBody = new JSONObject();
            try {
                messageBody.put("selectorType",
                        SelectorType.FOLDER.getType());
                messageBody.put("buttonPrefixText",
                        getString(R.string.gcd2_fileList_move_to));
                messageBody.put("showNewFolder", 1);

                // The id list is sent as one JSON text value, not as a JSON array.
                String selectedFidsJson = MobileJsonUtil.getGson().toJson(
                        getSelectedFileIdList());
                messageBody.put("selectedFids", selectedFidsJson);
                messageBody.put("mode", "move");
                messageBody.put("hideSharedFiles", true);
                messageBody.put("kind", kind);

                getLocalActivity().gapiSetFuncToJson(messageBody,
                        "refreshFragList", new IGcontext.JsonFunc() {
                            @Override
                            public void exe(
                                    JSONObject o) {
                                // The picker is expected to send both "fid" and "isCancelled"; a
                                // missing key is logged and leaves the default value.
                                Long fid = null;
                                boolean isCancelled = false;
                                try {
                                    fid = o.getLong("fid");
                                    isCancelled = o
                                            .getBoolean("isCancelled");
                                } catch (JSONException e) {
                                    Log.e(
                                            getLogTag(),
                                            "moveFile() | Exception: "
                                                    + e.getMessage());
                                }

                                // Each report removes the moved row and rebuilds the adapter; edit
                                // mode ends only when the report says the picker was cancelled.
                                removeFile(fid);
                                refreshListAdapter();

                                if (isCancelled) {
                                    parentContainer.cancelEditMode();
                                }
                            }
                        });
            } catch (JSONException e) {
                Log.e(getLogTag(), "moveFile() : jsonObject put error");
            }

            IGcontext.ProcParam p = new IGcontext.ProcParam(
                    GcdSelectorActivity.class.getName(), null, messageBody,
                    null, null);
            getLocalActivity().gapiSendMsgToProcPop(p);
        }
    }

    /**
     * Handles an upload reported by the global event. A file whose id is already listed is
     * ignored, and a new one is put at the top only when its parent id equals the id of the folder
     * on screen.
     */
    public void doUploadSuccess(File file) {
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getId().equals(file.getId())) {
                return;
            }
        }
        if (file != null && folder != null) {
            if (folder.getId().equals(file.getPid())) {
                organizeFileItem(file, Position.BEFORE.getPosition(), null);
                refreshListAdapter();
            }
        }
    }

    public OnFileSelectedListener getParentContainer() {
        return parentContainer;
    }


    public int getSelectedNum() {
        return selectedFiles.size();
    }

    /**
     * Builds a new id list on each call, in the iteration order of the HashSet, which is not
     * fixed; callers may change the list freely.
     */
    public List<Long> getSelectedFileIdList() {
        List<Long> selectedFileIdList = new ArrayList<Long>();
        for (File f : selectedFiles) {
            selectedFileIdList.add(f.getId());
        }

        return selectedFileIdList;
    }

    /**
     * Returns the live set, so changes made by a caller change the selection itself.
     */
    public Set<File> getSelectedFiles() {
        return selectedFiles;
    }

    public void addSelected(File file) {
        selectedFiles.add(file);
    }

    /**
     * Removes the first selected row with the same id, so a different File object with that id
     * still counts as a match.
     */
    public void deleteSelected(File file) {
        Iterator<File> itr = selectedFiles.iterator();
        while (itr.hasNext()) {
            if (itr.next().getId().equals(file.getId())) {
                itr.remove();
                break;
            }
        }
    }

    /**
     * Collects the file rows whose extension ImageUtil.isImage accepts, in list order; folders are
     * skipped.
     */
    public List<File> getImagesOfCurrentFolder() {
        List<File> images = new ArrayList<File>();

        for (File file : files) {
            if (File.FILE == file.getType()) {
                if (ImageUtil.isImage(file.getExtension())) {
                    images.add(file);
                }
            }
        }

        return images;
    }


    /**
     * Finds the image by id and returns its position, or -1 when the list is empty or has no
     * match; e.g. images a, b, c and b give 1.
     */
    public int getIndexOfImage(File image, List<File> images) {
        int index = -1;
        boolean found = false;
        for (File file : images) {
            ++index;
            if (file.getId().equals(image.getId())) {
                found = true;
                break;
            }
        }
        if (!found) {
            index = -1;
        }

        return index;
    }

    public int getKind() {
        return kind;
    }


    /**
     * Linear search of the current rows by id; id must not be null, because equals is called on
     * it.
     */
    public File getFileById(Long id) {
        File file;
        Iterator<File> iterator = files.iterator();
        while (iterator.hasNext()) {
            file = iterator.next();
            if (id.equals(file.getId())) {
                return file;
            }
        }
        return null;
    }

    public File getCurrentFolder() {
        return folder;
    }

    /**
     * Walks up from a folder to the nearest cabinet sub folder and passes it to the callback under
     * the key "parentCabient". A folder of that type is returned at once; otherwise its parent is
     * fetched and the method recurses, e.g. C inside B inside sub-cabinet A fetches B, then A, and
     * reports A. Any request error reports null.
     */
    public void getParentCabinet(File folder, final GcdCallback callback) {
        final JSONObject data = new JSONObject();
        if (folder.getType() == File.CABINET_SUB) {
            try {
                data.put("parentCabient", folder);
            } catch (JSONException e) {
            }
            callback.onCallback(data);
        } else {
            FileShareModel.getInstance().getFile(folder.getPid(),
                    new DyHttpCallback() {

                        @Override
                        public void success(DyHttpData httpData,
                                            Map<String, Object> token) {
                            File folderRtn = httpData.getFile("file");
                            // getType returns a boxed value here, so byteValue is compared with
                            // the constant; a folder of any other type makes the walk go one level
                            // higher.
                            if (folderRtn.getType().byteValue() == File.CABINET_SUB) {
                                try {
                                    data.put("parentCabient", folderRtn);
                                } catch (JSONException e) {
                                }
                                callback.onCallback(data);
                            } else {
                                getParentCabinet(folderRtn, callback);
                            }
                        }

                        @Override
                        public void error(DyHttpResponse resp, Map<String, Object> token) {
                            callback.onCallback(null);
                        }
                    }, null);
        }
    }

    public ListAdapter getAdapter() {
        return listAdapter;
    }

    public Map<Long, FileShareReceive> getFileShareReceives() {
        return fileShareReceives;
    }

    /**
     * Needs fileShareReceives to exist already, unlike removeFileShareReceive, which checks for
     * null.
     */
    public void updateFileShareReceives(Long fileId, FileShareReceive fileShareReceive) {
        fileShareReceives.put(fileId, fileShareReceive);
    }

    public void removeFileShareReceive(Long fid) {
        if (fileShareReceives != null) {
            fileShareReceives.remove(fid);
        }
    }

    public boolean isInEditMode() {
        return isEditMode;
    }

    public boolean isInSelectorMode() {
        return selector;
    }

    public boolean isInSelectSingleMode() {
        return selectSingle;
    }

    public String getSelectorType() {
        return selectorType;
    }

    /**
     * Only sets the flag and redraws; each row builder reads isInEditMode while its row is built.
     */
    public void enterEditMode() {
        isEditMode = true;
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the selection and turns edit mode off. For the shares-to-me top level and the company
     * disk the adapter is rebuilt from files, which replaces a filtered list put in by
     * filterUnHandledShare or filterCabinetItem; the other kinds just redraw.
     */
    public void exitEditMode() {
        isEditMode = false;
        clearSelected();
        if (kind == GcdConstants.FileKind.SHARE && folder == null) {
            initListView(files);
        } else if (kind == GcdConstants.FileKind.COMPANY_NET_DISK) {
            initListView(files);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps only rows whose receive record is accepted, turns edit mode on and shows that subset;
     * without any receive records the subset is empty.
     */
    public void filterUnHandledShare() {
        filteredFiles = new ArrayList<File>();
        if (fileShareReceives != null) {
            for (File f : files) {
                FileShareReceive fsr = fileShareReceives.get(f.getId());
                if (fsr != null && FileShareReceive.SHARE_STATUS_ACCEPTED == fsr.getShareStatus()) {
                    filteredFiles.add(f);
                }
            }
        }
        isEditMode = true;
        initListView(filteredFiles);
    }

    /**
     * Drops cabinet sub folder rows, turns edit mode on and shows the rest; files itself is not
     * changed.
     */
    public void filterCabinetItem() {
        filteredFiles = new ArrayList<File>();
        for (File f : files) {
            if (f.getType() != File.CABINET_SUB) {
                filteredFiles.add(f);
            }
        }

        isEditMode = true;
        initListView(filteredFiles);

    }


    /**
     * Sets the search bar from the scroll position, then reloads unless the parent fragment is
     * hidden; a fragment with no parent always reloads.
     */
    public void reloadData() {
        if (listView.getFirstVisiblePosition() <= 0) {
            parentContainer.toggleSearchBar(true);
        } else if (listView.getFirstVisiblePosition() > 0) {
            parentContainer.toggleSearchBar(false);
        }
        if (getParentFragment() == null || !getParentFragment().isHidden())
            loadData();

    }


    /**
     * Sorts files in place by receive status, then by name; a pair where either file has no
     * receive record compares equal. fileShareReceives must not be null, and the adapter sees the
     * new order because it shares the list.
     */
    public void reOrderShareFile() {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                int result = 0;
                FileShareReceive fsrL = fileShareReceives.get(lhs.getId());
                FileShareReceive fsrR = fileShareReceives.get(rhs.getId());

                if (fsrL != null && fsrR != null) {
                    result = fsrL.getShareStatus().compareTo(fsrR.getShareStatus());
                    if (result == 0) {
                        result = lhs.getName().compareTo(rhs.getName());
                    }
                }
                return result;
            }
        });
    }

    /**
     * Puts a new adapter over the same files list; unlike initListView it leaves the search bar
     * and pull-to-load state as they are.
     */
    public void refreshListAdapter() {
        listAdapter = new ListAdapter<File>(files);
        listView.setAdapter(listAdapter);
    }
    /**
     * Appends a non-null file; null is ignored. The methods that change files are synchronized on
     * this fragment.
     */
    public synchronized void pushFile(File file){
        if(file != null){
            files.add(file);
        }
    }
    /**
     * Clamps the index to the list bounds before inserting, e.g. with 3 rows an index of 7 appends
     * at 3 and -2 inserts at 0.
     */
    public synchronized void pushFile(File file,int index) {
        if (file != null) {
            if (index < 0) {
                index = 0;
            } else if (index > files.size()) {
                index = files.size();
            }
            files.add(index,file);
        }
    }
    /**
     * Removes the first row with the given id. The break is needed because the for-each iterator
     * would throw ConcurrentModificationException on its next step after the removal. fid must not
     * be null.
     */
    public synchronized void removeFile(Long fid){
        for(File file:files){
            if (fid.equals(file.getId())){
                files.remove(file);
                break;
            }
        }
    }

    private int getContentView() {
        return R.layout.l_gcd2_file_content;
    }

    /**
     * Inflates the layout, fetches the model singletons and reads every argument into fields. It
     * also sets up the scroll listener that shows or hides the search bar, and turns on paging for
     * the shares-to-me kind. Nothing is loaded here; loading starts from onResume.
     */
    private View initComponents() {
        RelativeLayout rl = (RelativeLayout) inflater.inflate(getContentView(), null);
        listView = (XListView) rl.findViewById(R.id.gcd2FileListFragListView);
        noResultTV = (TextView) rl.findViewById(R.id.gcd2FileListFragTVNoResult);

        fileModel = FileModel.getInstance();
        fileShareModel = FileShareModel.getInstance();
        outerLinkModel = OuterLinkModel.getInstance();

        // 取参数
        if (getArguments() != null) {
            param = getArguments();
            // A kind of 0, or no kind at all, keeps the default PERSONAL.
            if (param.getInt(GcdFileListFrag.ARG_KIND) != 0) {
                kind = param.getInt(GcdFileListFrag.ARG_KIND);
            }
            subKind = param.getInt(GcdFileListFrag.ARG_SUBKIND);
            superRoot = param.getBoolean(GcdFileListFrag.ARG_SUPER_ROOT, false);
            // A missing pid reads as 0 and is stored as null, the same as the top level.
            pid = param.getLong(GcdFileListFrag.ARG_PID) == 0 ? null : param.getLong(GcdFileListFrag.ARG_PID);
            if (param.getString(GcdFileListFrag.ARG_FOLDER_IN_JSONOBJECT) != null) {
                folderStr = param.getString(GcdFileListFrag.ARG_FOLDER_IN_JSONOBJECT);
                // The local folder only supplies its id for pid; the field folder is set later by
                // the load callbacks.
                File folder = MobileJsonUtil.getGson().fromJson(folderStr, new TypeToken<File>() {
                }.getType());
                pid = folder.getId();
            }
            keywords = param.getString(GcdFileListFrag.ARG_KEYWORDS);

            if (param.get(GcdFileListFrag.ARG_SELECTOR) != null) {
                selector = (Boolean) param.get(GcdFileListFrag.ARG_SELECTOR);
            }
            if (param.getString(GcdFileListFrag.ARG_SELECTOR_TYPE) != null) {
                selectorType = param.getString(GcdFileListFrag.ARG_SELECTOR_TYPE);
            }
            selectSingle = param.getBoolean(GcdFileListFrag.ARG_SELECT_SINGLE);
            takeImageOnly = param.getBoolean(GcdFileListFrag.ARG_TAKE_IMAGE_ONLY);
            filterType = param.getString(GcdFileListFrag.ARG_FILTER_TYPE);

            // Share receives passed in as JSON are parsed here and flagged as ready, so the SHARE
            // refresh does not wait for them; loadShareDataByPage still requests them again.
            if (param.getString("fileShareReceives") != null) {
                dataReady.put(FILE_SHARE_RECEIVES, true);
                String tempJson = param.getString("fileShareReceives");
                fileShareReceives = MobileJsonUtil.getGson().fromJson(tempJson,
                        new TypeToken<Map<Long, FileShareReceive>>() {
                        }.getType());
            }

        }
        // Search lists get no scroll listener. For the others, stopping at the top or on an empty
        // list shows the search bar, except at the company cabinet root, and stopping lower down
        // hides it.
        if (kind != GcdConstants.FileKind.SEARCH) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (view.getFirstVisiblePosition() == 0 || view.getAdapter().getCount() == 0)) {
                        // 企业文件柜根目录不显示搜索栏
                        if (kind == GcdConstants.FileKind.COMPANY_NET_DISK && folder != null && folder.getType() == File.CABINET_ROOT) {
                            return;
                        }
                        parentContainer.toggleSearchBar(true);
                    }

                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getFirstVisiblePosition() > 0) {
                        parentContainer.toggleSearchBar(false);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }
            });

        }
        // Pull-to-load and pull-to-refresh start off; only the shares-to-me kind turns
        // pull-to-load on below, and loadShareData or initListView can turn it off again.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        // 分享到我的-分页加载
        if (kind == GcdConstants.FileKind.SHARE) {
            listView.setPullLoadEnable(true);
            listView.setXListViewListener(new XListView.IXListViewListener() {

                @Override
                public void onRefresh() {

                }

                @Override
                public void onLoadMore() {
                    // Works out how many pages are needed and reloads them all as one larger page
                    // from page 1, e.g. a count of 52 gives (52 - 2) / 50 + 1 = 2 pages, so 100
                    // rows are requested.
                    pageTimes = (listView.getCount() - 2) / pageSize + 1;
                    loadShareDataByPage(1, pageSize * pageTimes);
                }
            });
        }

        return rl;
    }

    /**
     * Replaces the rows with the static personal root, plus the cabinet root when the company disk
     * is on, and redraws through refresh without any request.
     */
    private void addSuperRoot() {
        files.clear();
        if (companyNetDiskEnable) {
            files.add(getPersonalRoot());
            files.add(getCabinetRoot());
        } else {
            files.add(getPersonalRoot());
        }
        refresh();
    }

    /**
     * Shows the loading alert keyed by TAG only with a network connection, and for search only
     * when there are keywords or a non-zero pid, the same cases where a search request is sent.
     * refresh or the error callbacks hide it. Cancelling the alert only closes it; the request
     * goes on. Unknown kinds load like the personal kind.
     */
    final void loadData() {

        if (NetWorkUtil.checkNewWork(getLocalActivity())
                && (kind != GcdConstants.FileKind.SEARCH || (kind == GcdConstants.FileKind.SEARCH && (keywords != null || (pid != null && pid != 0)))))
            getLocalActivity().gapiShowLoadingAlert(TAG, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

        switch (kind) {
            case GcdConstants.FileKind.PERSONAL:
                loadFileData();
                break;
            case GcdConstants.FileKind.SHARE:
                loadShareData();
                break;
            case GcdConstants.FileKind.MY_SHARE:
                loadMyShareData();
                break;
            case GcdConstants.FileKind.RECYCLE:
                loadRecycleData();
                break;
            case GcdConstants.FileKind.SEARCH:
                loadSearchData();
                break;
            case GcdConstants.FileKind.COMPANY_NET_DISK:
                loadCompanyNetDiskData();
                break;
            default:
                loadFileData();
                break;
        }
    }


    /**
     * 一盘加载列表相关数据
     */
    private void loadFileData() {
        // Loads the children of pid including uploading ones; on success the reply replaces files
        // and folder, and countFileMessage leads on to refresh.
        Log.i(getLogTag(), "loadFileData() | parentContainer: " + parentContainer + " | this: " + this);

        fileModel.getSubFilesInNormalAndUploading(pid,
                new GcdHcAsyncTaskPostExe<FileRT>() {
                    @Override
                    public void success(FileRT data) {
                        Log.i(getLogTag(), "loadFileData() | success");
                        files = data.getFiles();
                        folder = data.getFile();
                        countFileMessage();
                    }

                    @Override
                    protected void statusCodeErr(ZentevioRestapiRes<FileRT> ret) {
                        Log.e(getLogTag(), "loadFileData() | statusCodeErr | " + ret.getDescription());
                        getLocalActivity().gapiHideLoadingAlert(TAG);
                    }

                    @Override
                    protected void ohterErr(int httpCode, Exception e) {
                        Log.e(getLogTag(), "loadFileData() | otherErr | httpCode: " + httpCode + " | " + e.getMessage());
                        getLocalActivity().gapiHideLoadingAlert(TAG);
                        // After hiding the alert, the parent's error handling still runs.
                        super.ohterErr(httpCode, e);
                    }
                });
    }

    /**
     * The recycle bin has no parent folder, so folder is cleared and refresh reports null to the
     * host.
     */
    private void loadRecycleData() {
        Log.i(getLogTag(), "loadRecycleData() | parentContainer: " + parentContainer + " | this: " + this);

        fileModel.getRecycleFiles(
                new GcdHcAsyncTaskPostExe<Map<String, List<File>>>() {
                    @Override
                    public void success(Map<String, List<File>> data) {
                        Log.i(getLogTag(), "loadRecycleData() | success");
                        files = data.get("files");
                        folder = null;
                        countFileMessage();
                    }

                    @Override
                    protected void statusCodeErr(ZentevioRestapiRes<Map<String, List<File>>> ret) {
                        Log.e(getLogTag(), "loadRecycleData() | statusCodeErr");
                        getLocalActivity().gapiHideLoadingAlert(TAG);
                    }

                    @Override
                    protected void ohterErr(int httpCode, Exception e) {
                        Log.e(getLogTag(), "loadRecycleData() | otherErr | httpCode: " + httpCode + " | " + e.getMessage());
                        getLocalActivity().gapiHideLoadingAlert(TAG);
                    }
                });
    }

    /**
     * The top level loads through paging. In a sub folder, paging is turned off and the folder's
     * children are loaded, with the owners looked up in the contact cache. A status error there
     * sets pid to null and reloads the top level instead.
     */
    private void loadShareData() {
        Log.i(getLogTag(), "loadShareData() | parentContainer: " + parentContainer + " | this: " + this);
        if (pid == null) {
            loadShareDataByPage(1, pageSize * pageTimes);

        } else {
            listView.setPullLoadEnable(false);
            fileShareModel.getSubFilesInNormalAndUploading(
                    pid,
                    new GcdHcAsyncTaskPostExe<FileRT>() {

                        @Override
                        public void success(FileRT data) {
                            dataReady.put(FILE_LIST, true);
                            folder = data.file;
                            files = data.files;
                            List<Long> userIds = new ArrayList<Long>();
                            if (contacts == null) {
                                contacts = new HashMap<Long, Contact>();
                            }
                            // Each owner id goes in with a null value first, so the key is present
                            // even when the cache returns no contact for it.
                            for (File file : files) {
                                contacts.put(file.getOwnerId(), null);
                                userIds.add(file.getOwnerId());
                            }
                            ContactModel.getInstance().getContactsCache(
                                    null, userIds, null,
                                    new AsyncTaskPostExe<List<Contact>>() {

                                        @Override
                                        protected void onPostExecute(
                                                List<Contact> t) {
                                            dataReady.put(CONTACTS_LIST, true);
                                            if (t != null && t.size() > 0) {
                                                for (Contact contact : t) {
                                                    contacts.put(contact.getUserId(), contact);
                                                }
                                            }
                                            // This refresh and the one through countFileMessage
                                            // both check the SHARE flags, so only the later one
                                            // draws, once message counts and contacts are both
                                            // present.
                                            refresh();
                                        }

                                    });

                            countFileMessage();
                        }

                        @Override
                        protected void statusCodeErr(ZentevioRestapiRes<FileRT> ret) {
                            Log.e(getLogTag(), "loadShareData() | FileShareModel.getSubFilesInNormalAndUploading() | statusCodeErr | " + ret.getDescription());
                            pid = null;
                            loadShareData();
                        }

                        @Override
                        protected void ohterErr(int httpCode, Exception e) {
                            Log.e(getLogTag(), "loadShareData() | FileShareModel.getSubFilesInNormalAndUploading()  | otherErr | httpCode: " + httpCode + " | " + e.getMessage());
                            getLocalActivity().gapiHideLoadingAlert(TAG);
                        }
                    });
        }
    }

    /**
     * 分享给我的文件分页加载
     *
     * @param pageNum
     * @param pageSize
     */
    private void loadShareDataByPage(int pageNum, int pageSize) {
        // Sends two requests side by side: the shared files, followed by message counts and
        // contacts, and the share invites. Each part sets its dataReady flag and calls refresh,
        // and the SHARE check in refresh lets only the last part to arrive draw the list.
        fileShareModel.getShareToMeFiles(
                pageNum,
                pageSize,
                new GcdHcAsyncTaskPostExe<Map<String, Object>>() {
                    @Override
                    public void success(Map<String, Object> data) {
                        Log.i(getLogTag(), "loadShareData() | FileShareModel.getShareToMeFiles() | success | " + MobileJsonUtil.getGson().toJson(data.get("files")));
                        folder = null;
                        String tempJson = MobileJsonUtil.getGson().toJson(
                                data.get("files"));
                        files = MobileJsonUtil.getGson().fromJson(tempJson,
                                new TypeToken<List<File>>() {
                                }.getType());
                        dataReady.put(FILE_LIST, true);
                        // Message counts are requested before the contact lookup is sent; both
                        // reply asynchronously in either order.
                        countFileMessage();
                        List<Long> userIds = new ArrayList<Long>();
                        if (contacts == null) {
                            contacts = new HashMap<Long, Contact>();
                        }
                        for (File file : files) {
                            contacts.put(file.getOwnerId(), null);
                            userIds.add(file.getOwnerId());
                        }
                        ContactModel.getInstance().getContactsCache(
                                null,
                                userIds,
                                null,
                                new AsyncTaskPostExe<List<Contact>>() {

                                    @Override
                                    protected void onPostExecute(
                                            List<Contact> t) {
                                        dataReady.put(CONTACTS_LIST, true);
                                        if (t != null && t.size() > 0) {
                                            for (Contact contact : t) {
                                                contacts.put(contact.getUserId(), contact);
                                            }
                                        }
                                        refresh();
                                    }

                                });
                    }

                    @Override
                    protected void statusCodeErr(ZentevioRestapiRes<Map<String, Object>> ret) {
                        Log.e(getLogTag(), "loadShareData() | FileShareModel.getShareToMeFiles() | statusCodeErr | " + ret.getDescription());
                        getLocalActivity().gapiHideLoadingAlert(TAG);
                    }

                    @Override
                    protected void ohterErr(int httpCode, Exception e) {
                        Log.e(getLogTag(), "loadShareData() | FileShareModel.getShareToMeFiles()  | otherErr | httpCode: " + httpCode + " | " + e.getMessage());
                        getLocalActivity().gapiHideLoadingAlert(TAG);
                    }
                });
        // get requests too
        fileShareModel.getInvitesToMe(
                new GcdHcAsyncTaskPostExe<Map<String, Object>>() {

                    @Override
                    public void success(Map<String, Object> data) {
                        dataReady.put(FILE_SHARE_RECEIVES, true);
                        Log.i(getLogTag(),
                                "loadShareData() | FileShareModel.getInvitesToMe() | success | " + MobileJsonUtil.getGson().toJson(data.get("fileShareReceives")));
                        String tempJson = MobileJsonUtil.getGson().toJson(data.get("fileShareReceives"));
                        List<FileShareReceive> tempList = MobileJsonUtil.getGson().fromJson(tempJson, new TypeToken<List<FileShareReceive>>() {
                        }.getType());

                        // The receive map is rebuilt on every load; for records with the same file
                        // id the last one read stays.
                        fileShareReceives = new HashMap<Long, FileShareReceive>();
                        for (FileShareReceive f : tempList) {
                            fileShareReceives.put(f.getFid(), f);
                        }
                        refresh();
                    }

                    @Override
                    protected void statusCodeErr(ZentevioRestapiRes<Map<String, Object>> ret) {
                        Log.e(getLogTag(), "loadShareData() | FileShareModel.getInvitesToMe() | statusCodeErr | " + ret.getDescription());
                        getLocalActivity().gapiHideLoadingAlert(TAG);
                    }

                    @Override
                    protected void ohterErr(int httpCode, Exception e) {
                        Log.e(getLogTag(), "loadShareData() | FileShareModel.getInvitesToMe()  | otherErr | httpCode: " + httpCode + " | " + e.getMessage());
                        getLocalActivity().gapiHideLoadingAlert(TAG);
                    }
                });
    }

    /**
     * 加载我共享的文件；pid为空时取根列表，否则取该文件夹下的文件
     */
    private void loadMyShareData() {
        // At the top level the shared files come from getMyShareFiles with no folder; inside a
        // shared folder its children come from FileModel.loadFileData and the folder is kept for
        // refresh.
        Log.i(getLogTag(), "loadMyShareData() | parentContainer: " + parentContainer + " | this: " + this);
        if (pid == null) {
            fileShareModel
                    .getMyShareFiles(
                            pid,
                            new GcdHcAsyncTaskPostExe<Map<String, List<File>>>() {

                                @Override
                                public void success(Map<String, List<File>> data) {
                                    Log.i(getLogTag(), "loadMyShareData() | FileShareModel.getMyShareFiles() | success");
                                    files = data.get("files");
                                    folder = null;
                                    countFileMessage();
                                }

                                @Override
                                protected void statusCodeErr(ZentevioRestapiRes<Map<String, List<File>>> ret) {
                                    Log.e(getLogTag(), "loadMyShareData() | FileShareModel.getMyShareFiles() | statusCodeErr | " + ret.getDescription());
                                    getLocalActivity().gapiHideLoadingAlert(TAG);
                                }

                                @Override
                                protected void ohterErr(int httpCode, Exception e) {
                                    Log.e(getLogTag(), "loadMyShareData() | FileShareModel.getMyShareFiles()  | otherErr | httpCode: " + httpCode + " | " + e.getMessage());
                                    getLocalActivity().gapiHideLoadingAlert(TAG);
                                }
                            });
        } else {
            fileModel.loadFileData(pid,
                    new GcdHcAsyncTaskPostExe<FileRT>() {
                        @Override
                        public void success(FileRT data) {
                            Log.i(getLogTag(), "loadMyShareData() | FileShareModel.loadFileData() | success");
                            files = data.getFiles();
                            folder = data.getFile();
                            countFileMessage();
                        }

                        @Override
                        protected void statusCodeErr(ZentevioRestapiRes<FileRT> ret) {
                            Log.e(getLogTag(), "loadMyShareData() | FileShareModel.loadFileData() | statusCodeErr | " + ret.getDescription());
                            getLocalActivity().gapiHideLoadingAlert(TAG);
                        }

                        @Override
                        protected void ohterErr(int httpCode, Exception e) {
                            Log.e(getLogTag(), "loadMyShareData() | FileShareModel.loadFileData()  | otherErr | httpCode: " + httpCode + " | " + e.getMessage());
                            getLocalActivity().gapiHideLoadingAlert(TAG);
                        }
                    });
        }
    }

    /**
     * At the top level only keywords lead to a request, for page 1 of 50 results; with neither pid
     * nor keywords nothing is requested or redrawn. With a pid, the children of that folder in the
     * results are listed.
     */
    private void loadSearchData() {
        Log.i(getLogTag(), "loadSearchData() | parentContainer: " + parentContainer + " | this: " + this);
        if (pid == null) {
            if (keywords != null) {
                int pageNum = 1;
                int pageSize = 50;
                fileModel
                        .searchFiles(
                                keywords,
                                pageNum,
                                pageSize,
                                new GcdHcAsyncTaskPostExe<Map<String, Object>>() {

                                    @Override
                                    public void success(Map<String, Object> data) {
                                        Log.i(getLogTag(), "loadSearchData() | FileModel.searchFiles() | success");

                                        String tempJson = MobileJsonUtil.getGson().toJson(data.get("files"));
                                        files = MobileJsonUtil.getGson().fromJson(tempJson, new TypeToken<List<File>>() {
                                        }.getType());
                                        countFileMessage();
                                    }

                                    @Override
                                    protected void statusCodeErr(ZentevioRestapiRes<Map<String, Object>> ret) {
                                        Log.e(getLogTag(), "loadSearchData() | FileModel.searchFiles() | statusCodeErr");
                                        getLocalActivity().gapiHideLoadingAlert(TAG);
                                    }

                                    @Override
                                    protected void ohterErr(int httpCode, Exception e) {
                                        Log.e(getLogTag(), "loadSearchData() | FileModel.searchFiles()  | otherErr | httpCode: " + httpCode + " | " + e.getMessage());
                                        getLocalActivity().gapiHideLoadingAlert(TAG);
                                    }
                                });
            }
        } else {
            // Opening a folder from the results lists its children without uploading entries and
            // records the folder for refresh.
            fileModel.getSubFiles(
                    pid,
                    new GcdHcAsyncTaskPostExe<FileRT>() {

                        @Override
                        public void success(FileRT data) {
                            Log.i(getLogTag(), "loadSearchData() | FileModel.getSubFiles() | success");

                            folder = data.getFile();
                            files = data.getFiles();
                            countFileMessage();
                        }

                        @Override
                        protected void statusCodeErr(ZentevioRestapiRes<FileRT> ret) {
                            Log.e(getLogTag(), "loadSearchData() | FileModel.getSubFiles() | statusCodeErr");
                            getLocalActivity().gapiHideLoadingAlert(TAG);
                        }

                        @Override
                        protected void ohterErr(int httpCode, Exception e) {
                            Log.e(getLogTag(), "loadSearchData() | FileModel.getSubFiles()  | otherErr | httpCode: " + httpCode + " | " + e.getMessage());
                            getLocalActivity().gapiHideLoadingAlert(TAG);
                        }
                    });
        }
    }

    /**
     * With subKind 1 the plain files of pid are listed. Otherwise the sub-cabinets of pid are
     * listed first, and follow-up requests may add the folder's own files and the cabinet rights
     * used to mark tainted cabinets in a picker. A two-slot counter records how many follow-ups
     * were sent and how many have finished.
     */
    private void loadCompanyNetDiskData() {
        if (subKind == 1) {
            FileShareModel.getInstance().getSubFilesInNormalAndUploading(pid,
                    new HcAsyncTaskPostExe<FileRT>() {
                        @Override
                        protected void ok(FileRT data) {
                            folder = data.file;
                            files = data.files;
                            countFileMessage();
                        }

                        @Override
                        protected void statusCodeErr(ZentevioRestapiRes<FileRT> ret) {
                            getLocalActivity().gapiHideLoadingAlert(TAG);
                        }

                        @Override
                        protected void ohterErr(int httpCode, Exception e) {
                            getLocalActivity().gapiHideLoadingAlert(TAG);
                        }
                    });
        } else {
            // A new token for this round; replies that carry an older token are ignored.
            requestToken = new Object();
            FileCabinetModel.getInstance().getSubCabinetsAction(pid, new HcAsyncTaskPostExe<FileRT>(requestToken) {
                @Override
                protected void ok(FileRT data, Object token) {
                    if (token == requestToken) {
                        folder = data.file;
                        files = data.files;
                        // Slot 0 counts the follow-up requests and slot 1 the finished ones; an
                        // array is used so the inner callbacks can update it. E.g. inside a
                        // sub-cabinet, in a non-move picker with 3 cabinets, both count 2, and the
                        // second reply to finish runs the final step.
                        int[] requestTotalAndDoneCount = new int[]{0, 0};
                        boolean inSubCabinet = pid != null ? true : false;
                        if (inSubCabinet) {//先处理子文件
                            requestTotalAndDoneCount[0]++;
                        }

                        String mode = null;
                        // A copy of the cabinets taken before the folder's own files are added, so
                        // only cabinets are sent for the rights check.
                        List<File> subCabinets = new ArrayList<File>(files.size());//移动文件的时候不需要处理已被分享的cabinet

                        if (selector) {//是否是选择器
                            // In selector mode the host must be GcdSelectorActivity, since its
                            // mode is read through this cast.
                            mode = ((GcdSelectorActivity) parentContainer).getMode();
                            if (!("move").equals(mode)) {
                                if (files.size() > 0) {
                                    requestTotalAndDoneCount[0]++;
                                    for (File f : files) {
                                        subCabinets.add(f);
                                    }
                                }
                            }
                        }
                        if (inSubCabinet) {
                            FileShareModel.getInstance().getSubFilesInNormalAndUploading(pid,
                                    new HcAsyncTaskPostExe<FileRT>(requestToken) {
                                        @Override
                                        protected void ok(FileRT data, Object token) {
                                            if (token == requestToken) {
                                                // The folder's own files are added after the
                                                // cabinets; in every outcome the counter is
                                                // advanced, so an error still lets the last reply
                                                // finish.
                                                files.addAll(data.files);
                                                requestTotalAndDoneCount[1]++;
                                                if (requestTotalAndDoneCount[1] == requestTotalAndDoneCount[0])//异步处理最后的任务
                                                    countFileMessage();
                                            }
                                        }

                                        @Override
                                        protected void statusCodeErr(ZentevioRestapiRes<FileRT> ret, Object token) {
                                            if (token == requestToken) {
                                                requestTotalAndDoneCount[1]++;
                                                if (requestTotalAndDoneCount[1] == requestTotalAndDoneCount[0])//异步处理最后的任务
                                                    countFileMessage();
                                            }
                                        }

                                        @Override
                                        protected void ohterErr(int httpCode, Exception e, Object token) {
                                            super.ohterErr(httpCode, e, token);
                                            if (token == requestToken) {
                                                requestTotalAndDoneCount[1]++;
                                                if (requestTotalAndDoneCount[1] == requestTotalAndDoneCount[0])//异步处理最后的任务
                                                    countFileMessage();
                                            }
                                        }
                                    });
                        }

                        // The rights check runs only in a picker that is not moving files and has
                        // cabinets to check.
                        if (selector && !("move").equals(mode)) {
                            if (subCabinets.size() > 0) {
                                List<Long> subCabinetIds = new ArrayList<Long>(subCabinets.size());
                                for (File f : subCabinets) {
                                    subCabinetIds.add(f.getId());
                                }
                                FileCabinetModel.getInstance().getCabinetAuthBatchAction(subCabinetIds,
                                        new HcAsyncTaskPostExe<FileCabinetAuthRT>(requestToken) {
                                            @Override
                                            protected void ok(FileCabinetAuthRT data, Object token) {
                                                if (token == requestToken) {
                                                    Map<Long, Integer> auths = data.auths;
                                                    Set<Map.Entry<Long, Integer>> entries = auths.entrySet();
                                                    for (Map.Entry<Long, Integer> entry : entries) {
                                                        // Only the permission READ marks a cabinet
                                                        // tainted. organizeFileItem then drops tainted
                                                        // cabinets from folder selectors.
                                                        if (entry.getValue() == GcdConstants.CabinetAuthType.READ) {//权限为5的cabinet标记为tainted
                                                            File tempObj = new File();
                                                            tempObj.setId(entry.getKey());
                                                            // The cabinet is found through File.equals with a
                                                            // probe that holds only the id; a rights entry
                                                            // without a matching cabinet is skipped.
                                                            int index = subCabinets.indexOf(tempObj);
                                                            if (index != -1){
                                                                File f = subCabinets.get(index);
                                                                f.setTainted(true);
                                                            }
                                                        }
                                                    }
                                                    requestTotalAndDoneCount[1]++;
                                                    if (requestTotalAndDoneCount[1] == requestTotalAndDoneCount[0])//异步处理最后的任务
                                                        refresh();
                                                }
                                            }

                                            @Override
                                            protected void statusCodeErr(ZentevioRestapiRes<FileCabinetAuthRT> ret, Object token) {
                                                if (token == requestToken) {
                                                    requestTotalAndDoneCount[1]++;
                                                    if (requestTotalAndDoneCount[1] == requestTotalAndDoneCount[0])//异步处理最后的任务
                                                        refresh();
                                                }
                                            }

                                            @Override
                                            protected void ohterErr(int httpCode, Exception e, Object token) {
                                                super.ohterErr(httpCode, e, token);
                                                if (token == requestToken) {
                                                    requestTotalAndDoneCount[1]++;
                                                    if (requestTotalAndDoneCount[1] == requestTotalAndDoneCount[0])//异步处理最后的任务
                                                        refresh();
                                                }
                                            }
                                        });
                            }

                        }
                        // When no follow-up was sent the list is drawn directly, which skips the
                        // message count step.
                        if (requestTotalAndDoneCount[0] == 0) {//无需额外请求，直接刷新列表
                            refresh();

                        }
                    }
                }

                // A status error draws whatever files and folder were there before, if the token
                // is still current.
                @Override
                protected void statusCodeErr(ZentevioRestapiRes<FileRT> ret, Object token) {
                    if (token == requestToken) {
                        refresh();
                    }
                }

                @Override
                protected void ohterErr(int httpCode, Exception e) {
                }
            });
        }

    }

    /**
     * Asks for message counts of the file and directory rows and then redraws; an empty or missing
     * list redraws at once. A reply with a current token sets the FILE_MESSAGE_COUNT flag before
     * calling refresh.
     */
    private void countFileMessage() {
        if (files != null && files.size() > 0) {
            String fids = getFileIds(files);
            // Replacing the token here means any reply still pending from the load that called
            // this method is ignored from now on.
            requestToken = new Object();
            FileCabinetModel.getInstance().countFileMessageByFids(fids, new HcAsyncTaskPostExe<FileMessageCountRT>(requestToken) {
                @Override
                protected void ok(FileMessageCountRT data, Object token) {
                    if (token == requestToken) {
                        dataReady.put(FILE_MESSAGE_COUNT, true);
                        if (data != null) {
                            fileMessageCount = data.fileMessageCounts;
                        }
                        refresh();
                    }
                }

                @Override
                protected void ohterErr(int httpCode, Exception e, Object token) {
                    super.ohterErr(httpCode, e, token);
                    e.printStackTrace();
                    refresh();
                }

                @Override
                protected void statusCodeErr(ZentevioRestapiRes<FileMessageCountRT> ret, Object token) {
                    if (token == requestToken) {
                        refresh();
                    }
                }
            });
        } else {
            refresh();
        }
    }

    final void refresh() {
        //共享给我的列表需等全部数据就绪后才刷新
        switch (kind) {
            // When the file list is ready but empty, the alert is hidden and the list view is not
            // updated; until the other three parts are ready, nothing happens.
            case GcdConstants.FileKind.SHARE:
                if (dataReady.get(FILE_LIST) != null && dataReady.get(FILE_LIST).booleanValue()) {
                    if (files == null || files.size() <= 0) {
                        getLocalActivity().gapiHideLoadingAlert(TAG);
                        return;
                    } else if (dataReady.get(FILE_MESSAGE_COUNT) == null || !dataReady.get(FILE_MESSAGE_COUNT).booleanValue()
                            || dataReady.get(CONTACTS_LIST) == null || !dataReady.get(CONTACTS_LIST).booleanValue()
                            || dataReady.get(FILE_SHARE_RECEIVES) == null
                            || !dataReady.get(FILE_SHARE_RECEIVES).booleanValue()) {
                        return;
                    }
                } else {
                    return;
                }
                break;
            default:
                break;
        }


        // Each row is either removed or passed to organizeFileItem with the iterator, which may
        // remove it too, so after this loop files holds only the rows that are shown.
        if (files != null) {
            Iterator<File> iterator = files.iterator();
            while (iterator.hasNext()) {
                File file = iterator.next();
                if (file.getStatus() != File.STATUS_TRANSFERRING) {
                    organizeFileItem(file, null, iterator);
                } else {
                    /**
                     * 上传中状态文件不展示在列表中
                     */
                    iterator.remove();
                }
            }

            // The no-result view appears only for a search at its top level, where no folder is
            // set, whose trimmed keywords are not blank and which has no rows left after the
            // filtering above.
            if (kind == GcdConstants.FileKind.SEARCH && folder == null
                    && files.size() == 0 && keywords != null
                    && !"".equals(keywords.trim())) {
                showNoResult();
                getLocalActivity().gapiHideLoadingAlert(TAG);
            } else {
                parentContainer.doFileListRefresh(folder);
                // The host is told the current folder first, then the list view is rebuilt from
                // the filtered rows.
                initListView(files);
                getLocalActivity().gapiHideLoadingAlert(TAG);
            }
        } else{
            // With no rows at all only the loading alert is closed.
            getLocalActivity().gapiHideLoadingAlert(TAG);
        }

    }

    /**
     * 整理列表项：设置文件夹扩展名，按选择器条件过滤，按位置插入
     * @param file
     * @param position
     * @param iterator
     */
    final void organizeFileItem(File file,String position,Iterator<File> iterator){
        /**
         * 所有文件夹extension设为folder，以便统一处理
         */

        if (File.NORMAL_DIRECTORY == file.getType()) {
            // Folders get the extension "folder" so that later code can treat them through the
            // extension like other files.
            file.setExtension("folder");
        }
        /**
         * 文件夹选择状态下，列表过滤文件
         */
        if (null != iterator && selector && SelectorType.FOLDER.getType().equals(selectorType)) {
            // In a folder picker only plain directories, cabinet sub folders and cabinet roots
            // stay. The three selector checks are arranged so that at most one remove() runs per
            // row, since a second call on the same element would throw IllegalStateException.
            if (File.NORMAL_DIRECTORY != file.getType() && File.CABINET_SUB != file.getType() && File.CABINET_ROOT != file.getType()) {
                iterator.remove();
            }
        }
        /**
         * 文件夹选择状态下，不能选择tainted的cabinet
         */
        if (null != iterator && selector && SelectorType.FOLDER.getType().equals(selectorType)) {
            // Cabinet sub folders marked tainted by the rights check in loadCompanyNetDiskData are
            // removed from the folder picker.
            if (File.CABINET_SUB == file.getType() && file.getTainted()) {
                iterator.remove();
            }
        }
        /**
         * 文件不同选择状态下-可选择文件列表过滤文件情形 1.文件，选择指定类型文件 2. 文件类型，仅选择图片文件
         */
        if (null != iterator && selector && SelectorType.FILE.getType().equals(selectorType)) {// 选择文件列表
            if (File.FILE == file.getType()) {

                // In a file picker, folders always stay; a file is dropped when a filter extension
                // is set and differs, or otherwise when only images are wanted and the extension
                // is not an image.
                if (!TextUtils.isEmpty(filterType) && !filterType.equals(file.getExtension())) {// 指定文件后缀类型
                    iterator.remove();
                } else if (takeImageOnly && !ImageUtil.isImage(file.getExtension())) {
                    iterator.remove();
                }
            }
        }

        // Callers that pass BEFORE also pass a null iterator, so inserting at index 0 never
        // happens while refresh is iterating over files.
        if (null != position && Position.BEFORE.getPosition().equals(position)) {
            files.add(0, file);
        }

    }

    /**
     * 搜索无结果时显示的界面
     */
    private void showNoResult() {
        // Hides the list and shows the no-result text; refresh calls it only for an empty
        // top-level search with non-blank keywords.
        listView.setVisibility(View.GONE);
        noResultTV.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the load-more indicator, turns pull-to-load off when the list view has no rows yet,
     * sets a new adapter over the given list, and hides the search bar only at the company cabinet
     * root.
     */
    private void initListView(List<File> files) {

        listView.stopLoadMore();
        // The count is taken with the previous adapter still attached, before the new rows are
        // set.
        if (listView.getCount() <= 0) {
            listView.setPullLoadEnable(false);
        }

        listAdapter = new ListAdapter<File>(files);
        listView.setAdapter(listAdapter);
        if (folder == null || folder.getType() != File.CABINET_ROOT) {
            parentContainer.toggleSearchBar(true);
        } else {
            parentContainer.toggleSearchBar(false);
        }
    }

    private void clearSelected() {
        selectedFiles.clear();
    }

    /**
     * Joins only the ids of files and plain directories with commas, e.g. a file with id 5, a
     * cabinet with id 6 and a directory with id 7 give "5,7"; when no row qualifies the result is
     * empty.
     */
    private String getFileIds(List<File> files) {
        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (file.getType() == File.FILE
                    || file.getType() == File.NORMAL_DIRECTORY) {
                if (isFirst) {
                    builder.append(files.get(i).getId().toString());
                    isFirst = false;
                } else {
                    builder.append(",");
                    builder.append(files.get(i).getId().toString());
                }
            }
        }
        return builder.toString();
    }

    /**
     * Shows the given list directly, without copying it, so changes to files appear after
     * notifyDataSetChanged; getItemId casts each item to File, so T must be File.
     */
    public final class ListAdapter<T> extends BaseAdapter {
        private List<T> adapterFiles = new ArrayList<T>();

        public ListAdapter(List<T> files) {
            adapterFiles = files;
        }

        @Override
        public int getCount() {
            return adapterFiles.size();
        }

        @Override
        public T getItem(int position) {
            return adapterFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return ((File) adapterFiles.get(position)).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row gets a FileItemViewHolder stored as its tag; a recycled row keeps the
            // holder from its first inflation, and the builders receive the row view itself.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.l_gcd2_file_list_item, parent, false);
                FileItemViewHolder holder = new FileItemViewHolder(
                        convertView);
                convertView.setTag(holder);
            } else {
                FileItemViewHolder mHolder = (FileItemViewHolder) convertView
                        .getTag();
            }

            File file = (File) getItem(position);
            // In the super-root list, a type 6 entry is built as a company disk row and every
            // other entry as a PERSONAL file row, whatever this fragment's kind is.
            if (!superRoot) {

                ItemBuilder.build(convertView, file, position, kind,
                        GcdFileListFrag.this, fileMessageCount);
            } else {
                if (file.getType() == File.CABINET_ROOT) {
                    ItemBuilder.build(convertView, file, position,
                            GcdConstants.FileKind.COMPANY_NET_DISK,
                            GcdFileListFrag.this, fileMessageCount);
                } else {
                    ItemBuilder.build(convertView, file, position,
                            GcdConstants.FileKind.PERSONAL, GcdFileListFrag.this,
                            fileMessageCount);
                }
            }
            return convertView;
        }
    }

    /**
     * Built once for all instances, with id 0 and the normal directory type, and used only as the
     * personal entry of the super-root list.
     */
    public static File getPersonalRoot() {
        if (PersonalRoot == null) {
            PersonalRoot = new File();
            PersonalRoot.setId(0l);
            PersonalRoot.setType(File.NORMAL_DIRECTORY);
            PersonalRoot.setName("一盘");
            PersonalRoot.setAppName("一盘");
            PersonalRoot.setStatus(File.STATUS_NORMAL);
        }
        return PersonalRoot;
    }

    /**
     * Built once with id 0 and the cabinet root type; its appName "Cabinet" is the same name
     * doRecycleFile sends for the company disk.
     */
    public static File getCabinetRoot() {
        if (CabinetRoot == null) {
            CabinetRoot = new File();
            CabinetRoot.setId(0l);
            CabinetRoot.setType(File.CABINET_ROOT);
            CabinetRoot.setAppName("Cabinet");
            CabinetRoot.setName("企业文件柜");
            CabinetRoot.setStatus(File.STATUS_NORMAL);
        }
        return CabinetRoot;
    }

    /**
     * Filled only by the shares-to-me loads; it is null before them, and its values can still be
     * null for owners the contact cache did not return.
     */
    public Map<Long, Contact> getContacts() {
        return contacts;
    }
}
