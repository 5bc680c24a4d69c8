/*
 * Abstract base for a file-cabinet screen that stacks child GcdFileListFrag lists, one per opened
 * folder, and routes header, search-bar and list callbacks to actions. Opening a folder adds a new
 * list under the shared list tag and hides the old one on the child back stack. The back action
 * first leaves edit mode and then pops that stack. Opening a file branches on whether it is an
 * image and on `kind`, and some branches ask the server for a permission first. Results go to
 * other screens as ProcParam messages through getLocalActivity(). Subclasses supply the edit-mode
 * methods, may override refreshHeader, and share `kind`, `isEditMode`, `isShowBack` and `retView`
 * with this class.
 */
package com.zentevio.mobile.gcd2;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.commons.activity.local.AlbumBrowserLocalActivity;
import com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity;
import com.zentevio.mobile.gcd2.activity.GcdMenuActivity;
import com.zentevio.mobile.gcd2.activity.GcdSearchActivity;
import com.zentevio.mobile.gcd2.activity.GcdTransferActivity;
import com.zentevio.mobile.gcd2.activity.LocalSelectorActivity;
import com.zentevio.mobile.gcd2.components.companyNetDisk.GcdCompanyNetDiskEditOptFrag;
import com.zentevio.mobile.gcd2.components.companyNetDisk.GcdCompanyNetDiskMainFrag;
import com.zentevio.mobile.gcd2.components.file.GcdFileEditOptFrag;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag.OnFileSelectedListener;
import com.zentevio.mobile.gcd2.components.myShare.GcdMyShareEditOptFrag;
import com.zentevio.mobile.gcd2.components.recycle.GcdRecycleEditOptFrag;
import com.zentevio.mobile.gcd2.components.share.GcdShareEditOptFrag;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.domain.FileShareReceive;
import com.zentevio.mobile.gcd2.model.FileCabinetModel;
import com.zentevio.mobile.gcd2.model.FileShareModel;
import com.zentevio.mobile.gcd2.model.rt.FileCabinetAuthRT;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.gcd2.util.ImageUtil;
import com.zentevio.mobile.gcd2.util.LocalOpenUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must set `kind` and `retView` before the open, back and header paths below run, since
 * both are read without setup here.
 */
public abstract class BaseGcdMainFragment extends BaseFragment implements OnClickListener, OnFileSelectedListener {
    protected LayoutInflater inflater = null;
    /**
     * toggleReturnBtn dereferences this without a null check, so it must be assigned before
     * openDirectory runs or onBackPressed pops the last stack entry.
     */
    protected View retView = null;

    protected TextView headTitle = null;
    protected ImageView titleArrow = null;
    protected Button cancelButton = null;
    protected View editButton = null;
    protected View transferButton = null;

    protected View searchBar = null;
    protected ImageButton searchBarUpload = null;
    protected ImageButton searchBarCreateFolder = null;
    protected View searchEdit = null;

    /**
     * Starts at -1. It picks the branch in openFile and getCurrentEditOptFrag, and is copied into
     * each new child list's arguments and into the menu message.
     */
    protected int kind = -1;
    protected String title = null;

    /**
     * This class never writes it; onBackPressed and toggleReturnBtn only read it, so subclasses'
     * enter/exit methods decide its value.
     */
    protected boolean isEditMode = false;
    /**
     * Set true when openDirectory pushes a folder and false when the last back-stack entry is
     * popped; toggleReturnBtn turns it into the return button's visibility.
     */
    protected boolean isShowBack = false;

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, so the same listener can be attached to every
        // header and search-bar control; unknown ids are ignored.
        switch(v.getId())
        {
        case R.id.gcd2ComponentSearchBarUpload:
            doUpload();
            break;
        case R.id.gcd2ComponentSearchBarFolder:
            doNewFolder();
            break;
        case R.id.gcd2SearchEdit:
            doSearchInputTap();
            break;
        case R.id.gcd2ComponentHeaderRtn:
            /*----返回上一层-----*/
            onBackPressed();
            break;
        // Title and arrow are two tap targets for the same action: both send the current kind to
        // the menu screen.
        case R.id.gcd2ComponentHeaderTitle:
            /*----点击文件柜标题返回menu-----*/
            fallToMenuActivity();
            break;
        case R.id.gcd2ComponentHeaderArrow:
            /*----点击倒立角响应文件柜标题-----*/
            fallToMenuActivity();
            break;
        case R.id.gcd2ComponentHeaderBtnEdit:
            /*----进入编辑模式-----*/
            enterEditMode();
            break;
        case R.id.gcd2ComponentHeaderBtnTransfer:
            /*----选择传输文件-----*/
            doTransfer();
            break;
        case R.id.gcd2ComponentHeaderBtnCancel:
            /*----退出编辑模式-----*/
            exitEditMode();
            break;
        default:
            break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.i(getLogTag(), "onHiddenChanged() | hidden: " + hidden);
        super.onHiddenChanged(hidden);

        /***** 触发FileListFrag的onHiddenChanged *****/
        if(!hidden)
        {
            // Hiding and then showing the current list in one transaction makes the child fragment
            // see its own hidden-state change when this parent becomes visible again.
            // commitAllowingStateLoss lets this run even after the activity has saved its state,
            // where plain commit would throw.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.hide(getCurrentFileListFrag()).show(getCurrentFileListFrag());
            ft.commitAllowingStateLoss();
        }
    }

    /****************
     *****************************************GcdFileListFrag Call Backs**************************************
     *****************/

    /*----文件点选回调-----*/
    @Override
    public void onFileSelected(File file) {
        // File types other than the four listed are ignored, so a tap on them does nothing.
        switch(file.getType())
        {
        case File.FILE:
            openFile(file);
            break;
        case File.NORMAL_DIRECTORY:
        case File.CABINET_ROOT:
        case File.CABINET_SUB:
            openDirectory(file);
            break;
        default:
            break;
        }
    }

    /*----编辑模式刷新回调-----*/
    @Override
    public void doSelectedRefresh(List<Long> selectedFileIdList, Set<File> selectedFiles) {
        // Forwards the list's current selection to the edit-options fragment chosen by `kind`. A
        // RECYCLE kind finds a GcdRecycleEditOptFrag, which matches none of these branches, so
        // nothing is forwarded; a missing fragment is also skipped.
        Fragment fragment = getCurrentEditOptFrag();
        if(null != fragment)
        {
            if(fragment instanceof GcdFileEditOptFrag)
            {
                ((GcdFileEditOptFrag) fragment).doSelectedRefresh(selectedFileIdList, selectedFiles);
            }
            else if(fragment instanceof GcdMyShareEditOptFrag)
            {
                ((GcdMyShareEditOptFrag) fragment).doSelectedRefresh(selectedFileIdList, selectedFiles);
            }
            else if(fragment instanceof GcdShareEditOptFrag)
            {
                ((GcdShareEditOptFrag) fragment).doSelectedRefresh(selectedFileIdList, selectedFiles);
            }
            else if(fragment instanceof GcdCompanyNetDiskEditOptFrag)
            {
                ((GcdCompanyNetDiskEditOptFrag) fragment).doSelectedRefresh(selectedFileIdList, selectedFiles);
            }
        }
    }

    @Override
    public void cancelEditMode() {
        // These two callbacks let the child list switch edit mode through the same abstract
        // methods that the header buttons use.
        exitEditMode();
    }

    @Override
    public void invokeEditMode() {
        enterEditMode();
    }

    /*----searchBar收回展开回调-----*/
    @Override
    public void toggleSearchBar(boolean isVisible) {
        // Visibility changes only when the wanted state differs from isShown(). isShown() is also
        // false when an ancestor is hidden, so VISIBLE may be set again on a view that already has
        // it.
        if(null != searchBar && isVisible && !searchBar.isShown())
            searchBar.setVisibility(View.VISIBLE);
        else if(null != searchBar && !isVisible && searchBar.isShown())
            searchBar.setVisibility(View.GONE);
    }

    /*----刷新header回调-----*/
    @Override
    public void doFileListRefresh(File folder) {
        // Reaches the refreshHeader hook, which is empty unless a subclass overrides it.
        refreshHeader(folder);
    }

    /*----进入编辑模式-----*/
    protected abstract void enterEditMode();

    /*----退出编辑模式-----*/
    protected abstract void exitEditMode();

    /*----返回上一层-----*/
    public boolean onBackPressed() {
        // Returns true when the back press was used here, so the caller handles it only on false.
        boolean ret = false;
        // Edit mode takes priority: the first back press only leaves edit mode and never pops a
        // folder.
        if(true == isEditMode)
        {
            exitEditMode();
            ret = true;
        }
        else
        {
            // The root list is never on the back stack, because only openDirectory adds entries.
            // Example: root, then A, then B gives 2 entries; the first back pops B, and the second
            // pops A with the count at 1, which also hides the return button. At 0 it returns
            // false.
            if(getChildFragmentManager().getBackStackEntryCount() > 1)
            {
                getChildFragmentManager().popBackStackImmediate();
                ret = true;
            }
            else if(getChildFragmentManager().getBackStackEntryCount() == 1)
            {
                // Immediate pop makes the previous list current before toggleReturnBtn runs,
                // rather than waiting for the next frame.
                getChildFragmentManager().popBackStackImmediate();
                isShowBack = false;
                toggleReturnBtn();
                ret = true;
            }
        }
        return ret;
    }

    public GcdFileListFrag getCurrentFileListFrag()
    {
        // Every list level uses the same tag. findFragmentByTag checks added fragments newest
        // first, so this is the top list; it returns null if no list has been added yet.
        return (GcdFileListFrag)getChildFragmentManager().findFragmentByTag(GcdFileListFrag.TAG);
    }

    protected void openFile(final File file)
    {
        if(ImageUtil.isImage(file.getExtension()))
        {
            // Only the company net-disk screen checks permissions before showing a picture. The
            // check is made on the current folder, not on the picture. An auth of READ_DOWNLOAD_DENIED opens the
            // viewer with notShowDownload set, and any other non-null auth opens it normally. If
            // the folder id is null, nothing is shown.
            if(this instanceof GcdCompanyNetDiskMainFrag)
            {
                // At the cabinet root there is no current folder, so no request is sent and no
                // loading alert appears.
                File curFolder = getCurrentFileListFrag().getCurrentFolder();
                Long fid = curFolder != null ? curFolder.getId() : null;
                if(fid != null)
                {
                    // The alert is keyed by this string, and each of the three callbacks below
                    // hides it with the same key so it never stays on screen.
                    getLocalActivity().gapiShowLoadingAlert("getCabinetAuthAction");
                    FileCabinetModel.getInstance().getCabinetFileAuthAction(fid, new HcAsyncTaskPostExe<FileCabinetAuthRT>()
                    {
                        @Override
                        protected void ok(FileCabinetAuthRT data)
                        {
                            // A null auth opens nothing, and only the alert is hidden.
                            Integer auth = data.auth;

                            if(auth != null)
                            {
                                if(auth == GcdConstants.CabinetAuthType.READ_DOWNLOAD_DENIED)
                                {
                                    openPic(file, true);
                                }
                                else
                                {
                                    openPic(file, false);
                                }
                            }
                            getLocalActivity().gapiHideLoadingAlert("getCabinetAuthAction");
                        }

                        @Override
                        protected void statusCodeErr(ZentevioRestapiRes<FileCabinetAuthRT> ret)
                        {
                            // super handles the error report, and the alert is hidden afterwards
                            // because the success path will not run.
                            super.statusCodeErr(ret);
                            getLocalActivity().gapiHideLoadingAlert("getCabinetAuthAction");
                        }

                        @Override
                        protected void ohterErr(int httpCode, Exception e)
                        {
                            super.ohterErr(httpCode, e);
                            getLocalActivity().gapiHideLoadingAlert("getCabinetAuthAction");
                        }

                    });
                }
            }
            else
            {
                openPic(file, false);
            }
        }
        else
        {
            // Files that are not images open according to the screen kind. Kinds PERSONAL, MY_SHARE and SEARCH
            // always pass true as the last argument. SHARE decides per request. COMPANY_NET_DISK
            // asks for the file's auth first. Any other kind, such as RECYCLE, does nothing.
            switch(kind)
            {
            case GcdConstants.FileKind.PERSONAL:
            case GcdConstants.FileKind.MY_SHARE:
            case GcdConstants.FileKind.SEARCH:
                try
                {
                    // A JSONException thrown anywhere in this call is turned into the
                    // download-failed toast instead of propagating.
                    LocalOpenUtil.doLocalOpenAndUpload(getLocalActivity(), "gcd", String.valueOf(file.getId()),
                        LocalOpenUtil.genUrlForGcdFile(file.getId(), true), file.getPid(), file.getAppName(),
                        true);
                }
                catch(JSONException e1)
                {
                    Toast.makeText(getLocalActivity(), getString(R.string.gcd2_download_fail), Toast.LENGTH_SHORT)
                        .show();
                }
                break;
            case GcdConstants.FileKind.SHARE:
                // At the share root there is no current folder, so the file opens at once with
                // false. Inside a shared folder the server is asked for the file's privileges
                // first.
                final File folder = getCurrentFileListFrag().getCurrentFolder();
                // 共享文件
                if(folder == null)
                {
                    try
                    {
                        LocalOpenUtil.doLocalOpenAndUpload(getLocalActivity(), "gcd", String.valueOf(file.getId()),
                            LocalOpenUtil.genUrlForGcdFile(file.getId(), true), file.getPid(), file.getAppName(),
                            false);
                    }
                    catch(JSONException e1)
                    {
                        Toast.makeText(getLocalActivity(), getString(R.string.gcd2_download_fail), Toast.LENGTH_SHORT)
                            .show();
                    }
                }
                // 共享文件夹
                else
                {
                    // No loading alert is shown on this request, so its error callbacks have
                    // nothing to hide.
                    FileShareModel.getInstance().getAccessPrivilegesAction(file.getId(), file.getAppName(),
                        new HcAsyncTaskPostExe<Object>()
                        {
                            @Override
                            protected void ok(Object data)
                            {
                                // The response body arrives untyped, so it is re-serialized with
                                // Gson and parsed as a JSONObject to read "privileges". optInt
                                // yields 0 when the key is missing or not numeric.
                                String tempJson = MobileJsonUtil.getGson().toJson(data);
                                try
                                {
                                    switch(new JSONObject(tempJson).optInt("privileges"))
                                    {
                                    case GcdConstants.FilePrivilege.ACCESS_REJECT:
                                        Toast.makeText(getLocalActivity(),
                                            getString(R.string.gcd2_fileList_access_reject), Toast.LENGTH_SHORT)
                                            .show();
                                        break;
                                    case GcdConstants.FilePrivilege.ACCESS_READABLE:
                                        try
                                        {
                                            LocalOpenUtil.doLocalOpenAndUpload(getLocalActivity(), "gcd",
                                                String.valueOf(file.getId()),
                                                LocalOpenUtil.genUrlForGcdFile(file.getId(), true), file.getPid(),
                                                file.getAppName(), false);
                                        }
                                        catch(JSONException e)
                                        {
                                            Toast.makeText(getLocalActivity(),
                                                getString(R.string.gcd2_download_fail), Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case GcdConstants.FilePrivilege.ACCESS_WRITABLE:
                                        try
                                        {
                                            LocalOpenUtil.doLocalOpenAndUpload(getLocalActivity(), "gcd",
                                                String.valueOf(file.getId()),
                                                LocalOpenUtil.genUrlForGcdFile(file.getId(), true), file.getPid(),
                                                "FielShareModel", true);
                                        }
                                        catch(JSONException e)
                                        {
                                            Toast.makeText(getLocalActivity(),
                                                getString(R.string.gcd2_download_fail), Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    default:
                                        break;
                                    }
                                }
                                catch(JSONException e)
                                {
                                    // A parse failure is only printed: nothing opens and no toast
                                    // is shown.
                                    e.printStackTrace();
                                }
                            }

                            // Both overrides only defer to the base handling; they exist to mirror
                            // the other request callbacks.
                            @Override
                            protected void statusCodeErr(ZentevioRestapiRes<Object> ret)
                            {
                                super.statusCodeErr(ret);
                            }

                            @Override
                            protected void ohterErr(int httpCode, Exception e)
                            {
                                super.ohterErr(httpCode, e);
                            }
                        });
                }
                break;
            case GcdConstants.FileKind.COMPANY_NET_DISK:
                // Unlike the image path, auth here is asked for the file itself, not its folder,
                // and no loading alert is used.
                FileCabinetModel.getInstance().getCabinetFileAuthAction(file.getId(),
                    new HcAsyncTaskPostExe<FileCabinetAuthRT>()
                    {
                        @Override
                        protected void ok(FileCabinetAuthRT data)
                        {
                            // A null Integer would throw NullPointerException when unboxed for the
                            // switch, so null is replaced by -1 first.
                            switch(data.auth != null ? data.auth : -1)
                            {
                            // The roles listed here pass true as the last argument, and the
                            // read-type roles below pass false.
                            case GcdConstants.CabinetAuthType.ADMIN:
                            case GcdConstants.CabinetAuthType.MANAGER:
                            case GcdConstants.CabinetAuthType.CREATOR:
                            case GcdConstants.CabinetAuthType.LEADER:
                            case GcdConstants.CabinetAuthType.WRITE:
                            case GcdConstants.CabinetAuthType.WRITE_SEE_SELF:
                                try
                                {
                                    LocalOpenUtil.doLocalOpenAndUpload(getLocalActivity(), "gcd",
                                        String.valueOf(file.getId()),
                                        LocalOpenUtil.genUrlForGcdFile(file.getId(), true), file.getPid(),
                                        file.getAppName(), true);
                                }
                                catch(JSONException e)
                                {
                                    Toast.makeText(getLocalActivity(), getString(R.string.gcd2_download_fail),
                                        Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case GcdConstants.CabinetAuthType.READ:
                            case GcdConstants.CabinetAuthType.NONE:
                            case GcdConstants.CabinetAuthType.READ_DOWNLOAD_DENIED:
                                try
                                {
                                    LocalOpenUtil.doLocalOpenAndUpload(getLocalActivity(), "gcd",
                                        String.valueOf(file.getId()),
                                        LocalOpenUtil.genUrlForGcdFile(file.getId(), true), file.getPid(),
                                        file.getAppName(), false);
                                }
                                catch(JSONException e)
                                {
                                    Toast.makeText(getLocalActivity(), getString(R.string.gcd2_download_fail),
                                        Toast.LENGTH_SHORT).show();
                                }
                                break;
                            // Any auth value not listed uses doLocalOpen, which takes no pid or
                            // app name.
                            default:
                                try
                                {
                                    LocalOpenUtil.doLocalOpen(getLocalActivity(), "gcd", String.valueOf(file.getId()),
                                        LocalOpenUtil.genUrlForGcdFile(file.getId(), true));
                                }
                                catch(JSONException e)
                                {
                                    Toast.makeText(getLocalActivity(), getString(R.string.gcd2_download_fail),
                                        Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }
                        }

                        @Override
                        protected void ohterErr(int httpCode, Exception e)
                        {
                            super.ohterErr(httpCode, e);
                        }

                        @Override
                        protected void statusCodeErr(ZentevioRestapiRes<FileCabinetAuthRT> ret)
                        {
                            super.statusCodeErr(ret);
                        }

                    });

            }
        }
    }

    private void openPic(File file, boolean notShowDownload)
    {
        // Builds the viewer message from every image in the current folder, so the user can swipe
        // between them starting at the tapped one.
        List<File> images = getCurrentFileListFrag().getImagesOfCurrentFolder();
        JSONObject messageBody = new JSONObject();
        JSONArray itemArray = new JSONArray();
        try
        {
            for(File image : images)
            {
                JSONObject item = new JSONObject();
                item.put("name", image.getName());
                item.put("size", image.getSize());
                // Each URL is the download base with the image id appended; an image with id 42
                // gets URL_GCD_DOWNLOAD_FILE + "42".
                item.put("url",
                    GcdConstants.URL.URL_GCD_DOWNLOAD_FILE + image.getId());
                itemArray.put(item);
            }
            messageBody.put("notShowDownload", notShowDownload);
            messageBody.put("files", itemArray);
            // `current` is whatever index getIndexOfImage reports for the tapped file within this
            // same list.
            messageBody.put("current", getCurrentFileListFrag().getIndexOfImage(file, images));
        }
        catch (JSONException e)
        {
            // On a JSON error the message is still sent below, with whatever fields were put
            // before the failure.
            Log.e(getLogTag(), "jsonObject put error");
        }

        // The viewer is opened with gapiSendMsgToProc, the same variant the search action uses.
        IGcontext.ProcParam p = new IGcontext.ProcParam(
                PicDownloadLocalActivity.class.getName(), null, messageBody, null, null);
        getLocalActivity().gapiSendMsgToProc(p);
    }

    protected void openDirectory(File folder) {
        // The new list reads "pid" and "kind" from these arguments to load the opened folder.
        Bundle bundle = new Bundle();
        bundle.putLong("pid", folder.getId());
        bundle.putInt("kind", kind);
        if(kind == GcdConstants.FileKind.SHARE && getCurrentFileListFrag() != null
            && getCurrentFileListFrag().getFileShareReceives() != null)
        {
            // A Bundle cannot hold this map directly, so it is passed as a JSON string. The
            // TypeToken keeps the Long keys and FileShareReceive values typed for whoever parses
            // it back. This is only done for kind SHARE.
            String tempJson = MobileJsonUtil.getGson().toJson(getCurrentFileListFrag().getFileShareReceives(),
                (new TypeToken<Map<Long, FileShareReceive>>()
                {
                }).getType());
            bundle.putString("fileShareReceives", tempJson);
        }

        // Each folder level is a fresh list fragment; the previous one is hidden, not removed, so
        // its list state is still there when back pops to it.
        Fragment newFragment = new GcdFileListFrag();
        newFragment.setArguments(bundle);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The four arguments are enter, exit, popEnter and popExit, so going back plays the two
        // left-to-right animations.
        ft.setCustomAnimations(R.anim.enter_right_left, R.anim.exit_right_left, R.anim.enter_left_right,
            R.anim.exit_left_to_right);
        ft.add(R.id.gcd2FileListFrag, newFragment, GcdFileListFrag.TAG);
        // The transaction has not run yet, so getCurrentFileListFrag still returns the list being
        // left, and that list is the one hidden.
        ft.hide(getCurrentFileListFrag());
        // Adding the entry is what lets onBackPressed undo this step; the null name means entries
        // are only popped by count.
        ft.addToBackStack(null);
        ft.commit();

        // commit is asynchronous, so the return button and header update before the new list is
        // attached.
        isShowBack = true;
        toggleReturnBtn();
        refreshHeader(folder);
    }

    protected void toggleReturnBtn() {
        // Edit mode hides the return button whatever isShowBack says.
        if(isEditMode) retView.setVisibility(View.GONE);
        else if(isShowBack) retView.setVisibility(View.VISIBLE);
        else retView.setVisibility(View.GONE);
    }

    protected Fragment getCurrentEditOptFrag() {
        // A kind other than the five listed leaves tag null.
        String tag = null;
        switch(kind)
        {
        case GcdConstants.FileKind.PERSONAL: // 我的文件
            tag = GcdFileEditOptFrag.TAG;
            break;
        case GcdConstants.FileKind.MY_SHARE: // 我的共享
            tag = GcdMyShareEditOptFrag.TAG;
            break;
        case GcdConstants.FileKind.SHARE: // 他的共享
            tag = GcdShareEditOptFrag.TAG;
            break;
        case GcdConstants.FileKind.RECYCLE: // 回收站
            tag = GcdRecycleEditOptFrag.TAG;
            break;
        case GcdConstants.FileKind.COMPANY_NET_DISK: // 企业网盘
            tag = "GcdCompanyNetDiskEditOptFrag";
            break;
        }

        // Returns null when no edit-options fragment with that tag is attached.
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    protected void fallToMenuActivity() {
        JSONObject messageBody = new JSONObject();
        try
        {
            // If the put fails, the error is only logged and the menu message is sent without
            // "kind".
            messageBody.put("kind", kind);
        }
        catch(JSONException e)
        {
            Log.e(getLogTag(), "click btn compomentHeaderTitle : jsonObject put error");
        }
        IGcontext.ProcParam p = new IGcontext.ProcParam(GcdMenuActivity.class.getName(), null, messageBody,
            null, null);
        getLocalActivity().gapiSendMsgToProcFall(p);
    }

    /**
     * Empty hook. openDirectory and doFileListRefresh call it with the folder that the header
     * should reflect.
     */
    protected void refreshHeader(File folder) { }

    /*-----打开GcdTransferActivity-----*/
    protected void doTransfer() {
        // Opens the transfer screen with no message body, using the Pop send variant.
        IGcontext.ProcParam p = new IGcontext.ProcParam(GcdTransferActivity.class.getName(), null, null, null, null);
        getLocalActivity().gapiSendMsgToProcPop(p);
    }

    protected void doSearchInputTap() {
        // The search screen gets no body, and empty strings for the last two parameters.
        IGcontext.ProcParam p = new IGcontext.ProcParam(GcdSearchActivity.class.getName(), null, null, "", "");
        getLocalActivity().gapiSendMsgToProc(p);
    }

    protected void doUpload() {
        // Builds a bottom action sheet with three upload choices and a cancel button. Each choice
        // dismisses the sheet before it opens a picker.
        final Dialog dialog = new Dialog(getLocalActivity());
        dialog.setContentView(R.layout.l_gcd2_upload_option);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.actionsheetAnimation);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout constants, so the sheet spans the
        // full width and only takes the height it needs.
        dialogWindow.setLayout(-1, -2);

        View tempBtn = null;

        // Photo upload opens the album browser; the two choices below open LocalSelectorActivity
        // with selType "doc" or "all".
        tempBtn = dialog.findViewById(R.id.gcd2BtnUploadPic);
        tempBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                JSONObject messageBody = new JSONObject();
                try
                {
                    // The kind is read from the current list, not from this fragment's `kind`
                    // field.
                    messageBody.put("bottomCls", "com.zentevio.mobile.gcd.fragments.GcdPhotoListBottom");
                    messageBody.put("kind", getCurrentFileListFrag().getKind());
                    JSONObject folderJO = null;
                    if(getCurrentFileListFrag().getCurrentFolder() != null) folderJO = getCurrentFileListFrag()
                        .getCurrentFolder().toJSONObject();
                    // At the root the folder is null, and org.json removes the key when it is
                    // given a null value, so "folderJO" is then absent from the message.
                    messageBody.put("folderJO", folderJO);
                    // The "select" callback is placed in the message before it is sent. It looks
                    // up the current list only when it fires, so a later folder change would
                    // direct the upload to whichever list is on top then.
                    getLocalActivity().gapiSetFuncToJson(messageBody, "select",
                        new IGcontext.JsonFunc()
                        {
                            @Override
                            public void exe(JSONObject o)
                            {
                                getCurrentFileListFrag().doUploadFileConfirm(o);
                            }
                        });
                }
                catch(JSONException e)
                {
                    Log.e(getLogTag(), "click btn gcd2BtnUploadPic : jsonObject put error");
                }
                // This is sent even when the JSON puts failed, carrying a partial body.
                IGcontext.ProcParam p = new IGcontext.ProcParam(AlbumBrowserLocalActivity.class.getName(), null,
                    messageBody, null, null);
                getLocalActivity().gapiSendMsgToProcPop(p);
            }
        });

        // Same flow as the photo button, with selType "doc" and LocalSelectorActivity as the
        // target.
        tempBtn = dialog.findViewById(R.id.gcd2BtnUploadDoc);
        tempBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                JSONObject messageBody = new JSONObject();
                try
                {
                    messageBody.put("selType", "doc");
                    messageBody.put("kind", getCurrentFileListFrag().getKind());
                    JSONObject folderJO = null;
                    if(getCurrentFileListFrag().getCurrentFolder() != null) folderJO = getCurrentFileListFrag()
                        .getCurrentFolder().toJSONObject();
                    messageBody.put("folderJO", folderJO);
                    getLocalActivity().gapiSetFuncToJson(messageBody, "select",
                        new IGcontext.JsonFunc()
                        {
                            @Override
                            public void exe(JSONObject o)
                            {
                                getCurrentFileListFrag().doUploadFileConfirm(o);
                            }
                        });
                }
                catch(JSONException e)
                {
                    Log.e(getLogTag(), "click btn gcd2BtnUploadDoc : jsonObject put error");
                }
                IGcontext.ProcParam p = new IGcontext.ProcParam(LocalSelectorActivity.class.getName(), null,
                    messageBody, null, null);
                getLocalActivity().gapiSendMsgToProcPop(p);
            }
        });

        // Same flow again, with selType "all".
        tempBtn = dialog.findViewById(R.id.gcd2BtnUploadAll);
        tempBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                JSONObject messageBody = new JSONObject();
                try
                {
                    messageBody.put("selType", "all");
                    messageBody.put("kind", getCurrentFileListFrag().getKind());
                    JSONObject folderJO = null;
                    if(getCurrentFileListFrag().getCurrentFolder() != null) folderJO = getCurrentFileListFrag()
                        .getCurrentFolder().toJSONObject();
                    messageBody.put("folderJO", folderJO);
                    getLocalActivity().gapiSetFuncToJson(messageBody, "select",
                        new IGcontext.JsonFunc()
                        {
                            @Override
                            public void exe(JSONObject o)
                            {
                                getCurrentFileListFrag().doUploadFileConfirm(o);
                            }
                        });
                }
                catch(JSONException e)
                {
                    Log.e(getLogTag(), "click btn gcd2BtnUploadAll : jsonObject put error");
                }
                IGcontext.ProcParam p = new IGcontext.ProcParam(LocalSelectorActivity.class.getName(), null,
                    messageBody, null, null);
                getLocalActivity().gapiSendMsgToProcPop(p);
            }
        });

        // Cancel only dismisses; nothing is sent.
        tempBtn = dialog.findViewById(R.id.gcd2BtnCancel);
        tempBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        // All listeners are attached before show, so the buttons work from the first tap.
        dialog.show();
    }

    protected void doNewFolder() {
        // Creates the folder in the list currently on top, which is the folder the user is
        // viewing.
        getCurrentFileListFrag().doNewFolder();
    }


}
