/*
 * Runs a folder picker that either moves a set of files into the chosen folder, hands the chosen
 * folder back, or hands back a set of picked files, depending on mode and footer action.
 * doOnCreate reads its settings from a JSON message body into fields, then builds a file-list
 * fragment and a footer fragment from them; later code finds both again by tag. Opening a
 * directory stacks a new list fragment on the back stack, and back navigation pops it and re-syncs
 * the header title and footer through refresh. Results reach the caller through its "select" or
 * "refreshFragList" JSON functions, called before the activity closes.
 */
package com.zentevio.mobile.gcd2.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.gcd.util.GcdHcAsyncTaskPostExe;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.components.selector.GcdSelectorFooterFrag;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.model.FileShareModel;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as listener for three sources: the header tabs (file versus share list), the footer's
 * confirm and cancel actions, and the list fragment's selection and folder-change events.
 */
public class GcdSelectorActivity extends BaseLocalActivity implements RadioGroup.OnCheckedChangeListener,
        GcdSelectorFooterFrag.OnSelectorFooterOptSelectedListener, GcdFileListFrag.OnFileSelectedListener {
    /**
     * Keys read from the launch message body; several are reused as Bundle keys, so the footer
     * receives selector type, button prefix and mode under these same names.
     */
    public static final String ARG_SELECTOR_TYPE = "selectorType";
    public static final String ARG_MOVE_BUTTON_PREFIX = "buttonPrefixText";
    public static final String ARG_SHOW_NEW_FOLDER_BTN = "showNewFolder";
    public static final String ARG_MODE = "mode";
    public static final String ARG_SELECTED_FIDS = "selectedFids";
    public static final String ARG_FOLDER_IN_JSONOBJECT = "folderJO";
    public static final String ARG_TAKE_IMAGE_ONLY = "takeImageOnly";
    public static final String ARG_HIDE_SHARED_FILES = "hideSharedFiles";
    public static final String ARG_SELECT_SINGLE = "selectSingle";
    public static final String ARG_FILTER_TYPE = "filterType";
    public static final String ARG_KIND = "kind";

    public static final String ARG_SUPER_ROOT = "superRoot";

    /**
     * Mode values; doOnCreate copies any non-empty string from the message body without checking
     * it against these two.
     */
    public static final class Mode {
        public static final String MOVE = "move";
        public static final String SELECT = "select";
    }

    /**
     * Only the value 1 shows the create-folder button; a missing key gives optInt's 0, which hides
     * it.
     */
    public static final int SHOW_NEW_FOLDER_BTN_NO = 0;
    public static final int SHOW_NEW_FOLDER_BTN_YES = 1;

    /**
     * Defaults apply only where doOnCreate leaves a field alone: when the message body is null, or
     * for the string keys guarded by an emptiness check.
     */
    private String selectorType = GcdFileListFrag.SelectorType.FILE.getType();
    private String buttonPrefixText = "选定：";
    private int showNewFolder = SHOW_NEW_FOLDER_BTN_NO;
    private String mode = Mode.MOVE; // move模式选定即为移动，select模式是添加附件或选定转移目標時要用
    private JSONObject folderJO = null;
    private boolean takeImageOnly = false;
    private boolean hideSharedFiles = false;
    private boolean selectSingle = false;
    private String filterType = "";
    private int kind = 0;

    /**
     * Ids of the files to move, parsed from a JSON array string; stays null when the key is absent
     * or empty.
     */
    private List<Long> selectedFids = null;
    private View retView = null;
    private View cancelView = null;
    private TextView targetFolder = null;
    private TextView headTitle = null;
    private RadioGroup radioGroup = null;
    private RadioButton rb1 = null;
    private ImageView titleArrow = null;
    private Button transferButton = null;
    private Button editButton = null;
    private ImageButton createFolderBtn = null;
    private LinearLayout headTitleArea = null;

    /**
     * Parsed from folderJO in initComponents, then overwritten by onBackPressed with the visible
     * list's folder.
     */
    private File folder = null;

    /**
     * True while at least one opened directory is on the back stack; refreshRtn uses it to pick
     * the return or the cancel header button.
     */
    private boolean isShowBack = false;

    /**
     * Number of move requests still waiting for success; set before any request is sent and
     * decremented in each success callback.
     */
    private int countSyn = 0;

    /**
     * Lets the user open cabinet roots and keeps back navigation going at the user root instead of
     * cancelling.
     */
    private boolean superRoot = false;

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
        // With a null body every field keeps its default.
        if (messageBody != null) {
            // optString returns an empty string for a missing key, so the emptiness check keeps
            // the default.
            if (!TextUtils.isEmpty(messageBody.optString(ARG_SELECTOR_TYPE))) {
                this.selectorType = messageBody.optString(ARG_SELECTOR_TYPE);
            }
            if (!TextUtils.isEmpty(messageBody.optString(ARG_MOVE_BUTTON_PREFIX))) {
                this.buttonPrefixText = messageBody.optString(ARG_MOVE_BUTTON_PREFIX);
            }
            // Unlike the guarded string keys, these reads always overwrite: a missing key yields
            // 0, false or an empty string.
            this.showNewFolder = messageBody.optInt(ARG_SHOW_NEW_FOLDER_BTN);
            if (!TextUtils.isEmpty(messageBody.optString(ARG_MODE))) {
                this.mode = messageBody.optString(ARG_MODE);
            }

            if (!TextUtils.isEmpty(messageBody.optString(ARG_SELECTED_FIDS))) {
                String selectedFidsJson = messageBody.optString(ARG_SELECTED_FIDS);
                // The TypeToken keeps the element type as Long, so "[12,34]" becomes a list of 12L
                // and 34L.
                selectedFids = (List<Long>) MobileJsonUtil.getGson().fromJson(selectedFidsJson, new TypeToken<List<Long>>() {
                }.getType());
            }
            folderJO = messageBody.optJSONObject(ARG_FOLDER_IN_JSONOBJECT);

            takeImageOnly = messageBody.optBoolean(ARG_TAKE_IMAGE_ONLY);
            hideSharedFiles = messageBody.optBoolean(ARG_HIDE_SHARED_FILES);
            selectSingle = messageBody.optBoolean(ARG_SELECT_SINGLE);
            filterType = messageBody.optString(ARG_FILTER_TYPE);
            kind = messageBody.optInt(ARG_KIND);
            superRoot = messageBody.optBoolean(ARG_SUPER_ROOT);
        }
        // Order matters: the views need the parsed fields, listeners need the views, and
        // refreshRtn needs the cancel and return views.
        initComponents();
        configEvent();
        refreshRtn();
    }

    @Override
    public void onBackPressed() {
        // The visible list fragment's folder decides whether back means go up a level or leave the
        // picker.
        folder = getCurrentFileListFrag().getCurrentFolder();
        if (folder != null && (folder.getType().byteValue() != File.USER_ROOT_DIRECTORY || superRoot)) {
            // With no stacked directories this is the first list, so the picker closes without
            // sending a cancel result.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                gapiProcClose();
            } else {
                // Popping the last entry returns to the first list, so the header switches back
                // from return to cancel.
                if (1 == getSupportFragmentManager().getBackStackEntryCount()) {
                    isShowBack = false;
                    refreshRtn();
                }
                // The pop runs at once so the following lookup by tag finds the list now on screen
                // and retitles for its folder.
                getSupportFragmentManager().popBackStackImmediate();
                refresh(getCurrentFileListFrag().getCurrentFolder());
            }
        } else {
            // At the user root without superRoot, or with no folder, a caller that has a "select"
            // function gets {"cancel": true} before the close.
            if (this.gapiGetInitMessageBody() != null && this.gapiIsJsonFunc(this.gapiGetInitMessageBody(), "select")) {
                JSONObject jo = new JSONObject();
                try {
                    jo.putOpt("cancel", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.gapiExeJsonFunc(this.gapiGetInitMessageBody(), "select", jo);
            }
            gapiProcClose();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // RB1 shows the normal file list and RB2 the shared list; each replaces the list fragment,
        // and other ids are ignored.
        switch (checkedId) {
        case R.id.gcd2ComponentHeaderRB1:
            showGcdInKindOfFile();
            break;
        case R.id.gcd2ComponentHeaderRB2:
            showGcdInKindOfShare();
            break;
        }
    }

    @Override
    public void toggleSearchBar(boolean isVisible) {

    }

    @Override
    public void doMoveConfirm() {
        // Every selected id is moved into the visible folder; with no current folder nothing is
        // sent.
        File folder = getCurrentFileListFrag().getCurrentFolder();
        if (folder != null) {
            Long pid = folder.getId();
            // The counter is set before any request starts, so a callback cannot reach zero early.
            countSyn = selectedFids.size();
            for (final Long fid : selectedFids) {
                FileShareModel.getInstance().moveFile(pid, fid, new GcdHcAsyncTaskPostExe<Object>() {

                    @Override
                    protected void statusCodeErr(ZentevioRestapiRes<Object> ret) {
                        // Status 102013 gets its own message; any other status error shows the
                        // generic move-failure toast.
                        if (102013 == ret.getStatus()) {
                            Toast.makeText(GcdSelectorActivity.this, GcdSelectorActivity.this.getString(R.string.gcd2_selector_cant_move_to_selfs), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(GcdSelectorActivity.this, GcdSelectorActivity.this.getString(R.string.gcd2_selector_move_fail), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void ohterErr(int httpCode, Exception e) {

                    }

                    @Override
                    public void success(Object data) {
                        // Every success tells the caller's "refreshFragList" which fid moved; only
                        // the one that brings the counter to zero also sets isCancelled true,
                        // shows the toast and closes.
                        JSONObject messageBody = new JSONObject();
                        boolean isFinished = false;
                        try {
                            messageBody.put("fid", fid);
                            messageBody.put("isCancelled", false);
                            // With three fids the counter goes 3, 2, 1, 0 across the successes,
                            // and only the third success closes the picker.
                            if (0 == --countSyn) {
                                Toast.makeText(GcdSelectorActivity.this, GcdSelectorActivity.this.getString(R.string.gcd2_selector_move_succeed), Toast.LENGTH_SHORT).show();
                                messageBody.put("isCancelled", true);
                                isFinished = true;
                            }
                            GcdSelectorActivity.this.gapiExeJsonFunc(gapiGetInitMessageBody(), "refreshFragList", messageBody);
                            if (isFinished) {
                                GcdSelectorActivity.this.gapiProcClose();
                            }
                        } catch (JSONException e) {
                            Log.e(getLogTag(), "put fid into messageBody error");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void doSelectConfirm() {
        // With no current folder the tap does nothing and the picker stays open.
        File folder = getCurrentFileListFrag().getCurrentFolder();
        if (folder != null) {
            JSONObject resp = new JSONObject();
            try {
                // A JSON error is only logged, so the caller may receive an empty object.
                resp.put("folder", folder.toJSONObject());
            } catch (JSONException e) {
                Log.e(getLogTag(), "deSelectConfirm(): " + e.getMessage());
            }
            gapiExeJsonFunc(this.gapiGetInitMessageBody(), "select", resp);
            this.gapiProcClose();
        }
    }

    @Override
    public void doChooseConfirm() {
        // With nothing picked the user only sees a prompt; nothing is returned.
        if (getCurrentFileListFrag().getSelectedNum() <= 0) {
            Toast.makeText(GcdSelectorActivity.this, GcdSelectorActivity.this.getString(R.string.gcd2_selector_choose_file), Toast.LENGTH_SHORT).show();
        } else {
            File folder = getCurrentFileListFrag().getCurrentFolder();
            // With shared files hidden a current folder is required; otherwise the files are
            // returned even without one, and an empty string stands in for the folder.
            if (!hideSharedFiles || folder != null) {
                Set<File> selectedFiles = getCurrentFileListFrag().getSelectedFiles();
                JSONObject data = new JSONObject();
                JSONArray array = new JSONArray();
                for (File f : selectedFiles) {
                    array.put(f.toJSONObject());
                }
                try {
                    //只有存在文件夹的情况下才将folder传出去
                    data.put("folder", folder != null ? folder.toJSONObject() : "");
                    data.put("selectedFiles", array);
                } catch (JSONException e) {
                    Log.e(getLogTag(), "doChooseConfirm(): put error");
                }
                gapiExeJsonFunc(this.gapiGetInitMessageBody(), "select", data);
                this.gapiProcClose();
            }
        }
    }

    @Override
    public void doCancel() {
        gapiProcClose();
    }

    @Override
    public void onFileSelected(File file) {
        // Only directory types open; cabinet roots open only with superRoot, and every other type
        // does nothing here.
        switch (file.getType()) {
        case File.NORMAL_DIRECTORY:
        case File.CABINET_SUB:
            openDirectory(file);
            break;
        case File.CABINET_ROOT:
            if (superRoot) {
                openDirectory(file);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void doSelectedRefresh(List<Long> selectedFileIdList, Set<File> selectedFiles) {
        // A null id list leaves the footer count as it was; otherwise the footer shows the list's
        // size.
        if (selectedFileIdList != null) {
            int size = selectedFileIdList.size();
            getCurrentFooterFrag().doSelectedRefresh(size);
        }
    }

    @Override
    public void cancelEditMode() {

    }

    @Override
    public void doFileListRefresh(File folder) {
        // Entering another folder starts with nothing selected, so the footer count resets before
        // the title changes.
        getCurrentFooterFrag().doSelectedRefresh(0);
        refresh(folder);
    }

    @Override
    public void invokeEditMode() {

    }

    public String getMode() {
        return this.mode;
    }

    /**
     * Exactly one of the two header buttons is visible; both route to onBackPressed.
     */
    public void refreshRtn() {
        if (isShowBack) {
            cancelView.setVisibility(View.GONE);
            retView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.VISIBLE);
            retView.setVisibility(View.GONE);
        }
    }

    private void initComponents() {
        // The layout must be set before any findViewById lookup below.
        setContentView(R.layout.l_gcd2_selector);

        // set background drawable to null can reduce the usage of memory.
        getWindow().setBackgroundDrawable(null);
        retView = findViewById(R.id.gcd2ComponentHeaderRtn);
        cancelView = findViewById(R.id.gcd2ComponentHeaderCancel);
        headTitleArea = (LinearLayout) findViewById(R.id.gcd2ComponentHeaderTitleArea);
        headTitle = (TextView) findViewById(R.id.gcd2ComponentHeaderTitle);
        radioGroup = (RadioGroup) findViewById(R.id.gcd2ComponentHeaderRG);
        titleArrow = (ImageView) findViewById(R.id.gcd2ComponentHeaderArrow);
        rb1 = (RadioButton) findViewById(R.id.gcd2ComponentHeaderRB1);
        transferButton = (Button) findViewById(R.id.gcd2ComponentHeaderBtnTransfer);
        editButton = (Button) findViewById(R.id.gcd2ComponentHeaderBtnEdit);
        createFolderBtn = (ImageButton) findViewById(R.id.gcd2ComponentHeaderBtnCreateFolder);
        targetFolder = (TextView) findViewById(R.id.gcd2FolderToMoveIn);

        // A fixed title replaces the tabs when shared files are hidden or the selector is not of
        // type FILE; FILE gets the attachment title, other types the target-position title.
        if (hideSharedFiles || !GcdFileListFrag.SelectorType.FILE.getType().equals(selectorType)) {
            if (headTitle != null) {
                if (GcdFileListFrag.SelectorType.FILE.getType().equals(selectorType)) {
                    headTitle.setText(getString(R.string.gcd2_selector_choose_attachment));
                } else {
                    headTitle.setText(getString(R.string.gcd2_selector_choose_target_position));
                }
            }
        } else {
            // Otherwise the tabs take the title area's place.
            headTitleArea.setVisibility(View.GONE);
            radioGroup.setVisibility(View.VISIBLE);
        }

        if (titleArrow != null) {
            titleArrow.setVisibility(View.GONE);
        }
        if (transferButton != null) {
            transferButton.setVisibility(View.GONE);
        }
        if (editButton != null) {
            editButton.setVisibility(View.GONE);
        }
        if (showNewFolder == SHOW_NEW_FOLDER_BTN_YES) {
            createFolderBtn.setVisibility(View.VISIBLE);
        }
        // A passed-in folder names the target at once; the name "Cabinets" is shown as the company
        // net-disk title.
        if (null != folderJO) {
            this.folder = (File) MobileJsonUtil.getGson().fromJson(folderJO.toString(), new TypeToken<File>() {
            }.getType());
            String title = folder.getName();
            if (title.equals("Cabinets")) {
                title = getString(R.string.gcd2TitleCompanyNetDisk);
            }
            targetFolder.setText(title);
        }

        // list frag
        Bundle fileListFragArgs = new Bundle();
        fileListFragArgs.putBoolean(ARG_SUPER_ROOT, superRoot);
        fileListFragArgs.putString("selectorType", selectorType);
        fileListFragArgs.putBoolean("takeImageOnly", takeImageOnly);
        fileListFragArgs.putBoolean("selectSingle", selectSingle);
        fileListFragArgs.putString("filterType", filterType);
        fileListFragArgs.putInt("kind", kind);
        fileListFragArgs.putBoolean("selector", true);
        // A normal directory whose app name is "Cabinet" also gets subKind 1, matching what
        // openDirectory sends for such folders.
        if (folderJO != null) {
            fileListFragArgs.putString("folderStr", folderJO.toString());
            File folder = MobileJsonUtil.getGson().fromJson(folderJO.toString(), File.class);
            if (folder.getType().byteValue() == File.NORMAL_DIRECTORY && folder.getAppName().equals("Cabinet")) {
                fileListFragArgs.putInt("subKind", 1);
            }
        }
        Fragment fileListFrag = new GcdFileListFrag();
        fileListFrag.setArguments(fileListFragArgs);

        Bundle selectorFooterFragArgs = new Bundle();
        selectorFooterFragArgs.putString(ARG_SELECTOR_TYPE, selectorType);
        selectorFooterFragArgs.putString(ARG_MOVE_BUTTON_PREFIX, buttonPrefixText);
        selectorFooterFragArgs.putString(ARG_MODE, mode);
        if (null != folderJO) {
            selectorFooterFragArgs.putString("folderStr", folderJO.toString());
        }
        Fragment footerFrag = new GcdSelectorFooterFrag();
        footerFrag.setArguments(selectorFooterFragArgs);

        // Both fragments go in one transaction; commit is asynchronous, so lookups by tag see them
        // only after it has run.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.gcd2FileListFrag, fileListFrag, GcdFileListFrag.TAG);
        ft.replace(R.id.gcd2SelectorFooter, footerFrag, GcdSelectorFooterFrag.TAG);
        ft.commit();
    }

    private void configEvent() {
        // Both header buttons share onBackPressed, so going up a level and cancelling follow one
        // set of rules.
        if (retView != null) {
            retView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        if (createFolderBtn != null) {
            createFolderBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Folder creation is left to the visible list fragment, which knows the
                    // current parent.
                    getCurrentFileListFrag().doNewFolder();
                }
            });
        }

        // The listener is attached before RB1 is checked, so if checking changes its state,
        // onCheckedChanged fires and showGcdInKindOfFile replaces the list just built.
        if (!hideSharedFiles && radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(this);
            if (rb1 != null) {
                rb1.setChecked(true);
            }
        }
    }

    private void openDirectory(File file) {
        // The new list is keyed by the opened file's id as its parent id.
        Bundle fileListFragArgs = new Bundle();
        fileListFragArgs.putLong("pid", file.getId());
        fileListFragArgs.putString("selectorType", selectorType);
        fileListFragArgs.putBoolean("selector", true);
        fileListFragArgs.putBoolean("takeImageOnly", takeImageOnly);
        fileListFragArgs.putBoolean("selectSingle", selectSingle);
        fileListFragArgs.putString("filterType", filterType);

        // The share tab forces kind SHARE whatever the file type. Otherwise the kind follows the
        // opened file's type and app name, and other types add no kind at all.
        if (!hideSharedFiles && radioGroup != null
                && radioGroup.getCheckedRadioButtonId() == R.id.gcd2ComponentHeaderRB2) {
            fileListFragArgs.putInt("kind", GcdConstants.FileKind.SHARE);
        } else if (file.getType().byteValue() == File.CABINET_ROOT || file.getType().byteValue() == File.CABINET_SUB) {
            fileListFragArgs.putInt("kind", GcdConstants.FileKind.COMPANY_NET_DISK);
        } else if (file.getType().byteValue() == File.NORMAL_DIRECTORY) {
            if (file.getAppName().equals("Cabinet")) {
                fileListFragArgs.putInt("kind", GcdConstants.FileKind.COMPANY_NET_DISK);
                fileListFragArgs.putInt("subKind", 1);
            } else {
                fileListFragArgs.putInt("kind", GcdConstants.FileKind.PERSONAL);
            }
        }
        Fragment newFragment = new GcdFileListFrag();
        newFragment.setArguments(fileListFragArgs);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Four animations cover entering, leaving, and the reverse moves when the entry is popped.
        ft.setCustomAnimations(R.anim.enter_right_left, R.anim.exit_right_left, R.anim.enter_left_right, R.anim.exit_left_to_right);
        // The new list is added and the old one hidden rather than replaced, so popping the back
        // stack shows the old list again with its state.
        ft.add(R.id.gcd2FileListFrag, newFragment, GcdFileListFrag.TAG);
        ft.hide(getCurrentFileListFrag());
        ft.addToBackStack(null);
        // Commit is asynchronous, so the lookup just below still returns the parent list, not the
        // one being added.
        ft.commit();

        // If the parent list had a folder the title becomes the opened file's name; otherwise
        // refresh falls back to the null-folder title.
        if (getCurrentFileListFrag().getCurrentFolder() != null) {
            refresh(file);
        } else {
            refresh(null);
        }
        // A directory is now stacked, so the return button replaces cancel.
        isShowBack = true;
        refreshRtn();
    }

    private void refresh(File folder) {
        // Title rules: null gives the net-disk cabinet title, a cabinet root named "Cabinets" the
        // company net-disk title, and anything else its own name.
        String title = "";
        if (folder == null) {
            title = getString(R.string.gcd2TitleNetDiskCabinet);
        } else if (folder.getType().byteValue() == File.CABINET_ROOT && folder.getName().equals("Cabinets")) {
            title = getString(R.string.gcd2TitleCompanyNetDisk);
        } else {
            title = folder.getName();
        }
        targetFolder.setText(title);
        // The footer gets null for no folder or any cabinet root, otherwise the title: a normal
        // folder "Reports" passes "Reports", while a cabinet root named "Cabinets" passes null.
        if (folder == null || folder.getType().byteValue() == File.CABINET_ROOT) {
            getCurrentFooterFrag().doFileListRefresh(null);
        } else {
            getCurrentFooterFrag().doFileListRefresh(title);
        }
    }

    private void showGcdInKindOfFile() {
        // Rebuilds the file tab's list with the kind from the message body; the replace is not put
        // on the back stack.
        Bundle fileListFragArgs = new Bundle();
        fileListFragArgs.putBoolean("selector", true);
        fileListFragArgs.putString("selectorType", selectorType);
        fileListFragArgs.putBoolean("takeImageOnly", takeImageOnly);
        fileListFragArgs.putBoolean("selectSingle", selectSingle);
        fileListFragArgs.putString("filterType", filterType);
        fileListFragArgs.putInt("kind", kind);
        if (null != folderJO) {
            fileListFragArgs.putString("folderStr", folderJO.toString());
        }
        Fragment fileListFrag = new GcdFileListFrag();
        fileListFrag.setArguments(fileListFragArgs);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.gcd2FileListFrag, fileListFrag, GcdFileListFrag.TAG);
        ft.commit();
    }

    private void showGcdInKindOfShare() {
        // Same as the file tab but with the kind forced to SHARE.
        Bundle fileListFragArgs = new Bundle();
        fileListFragArgs.putString("selectorType", selectorType);
        fileListFragArgs.putBoolean("takeImageOnly", takeImageOnly);
        fileListFragArgs.putInt("kind", GcdConstants.FileKind.SHARE);
        fileListFragArgs.putBoolean("selectSingle", selectSingle);
        fileListFragArgs.putString("filterType", filterType);

        if (null != folderJO) {
            fileListFragArgs.putString("folderStr", folderJO.toString());
        }
        fileListFragArgs.putBoolean("selector", true);
        Fragment fileListFrag = new GcdFileListFrag();
        fileListFrag.setArguments(fileListFragArgs);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.gcd2FileListFrag, fileListFrag, GcdFileListFrag.TAG);
        ft.commit();
    }

    private GcdFileListFrag getCurrentFileListFrag() {
        // Every list fragment uses one tag, so which instance comes back depends on the fragment
        // manager's lookup and on pending transactions having run.
        return (GcdFileListFrag) getSupportFragmentManager().findFragmentByTag(GcdFileListFrag.TAG);
    }

    private GcdSelectorFooterFrag getCurrentFooterFrag() {
        // The footer is added once in initComponents and never replaced, so this lookup has one
        // candidate.
        return (GcdSelectorFooterFrag) getSupportFragmentManager().findFragmentByTag(GcdSelectorFooterFrag.TAG);
    }
}
