/*
 * Static helpers for the wb2 screens. They show a compose chooser that opens the approval, vote,
 * activity, task or mail editor, and map a box or tag id to a display name. They also send a file
 * to the image or generic download screen, collect user ids from a CardSelector, and spot finished
 * items by markers in a title. Strings come from application-level resources, and screens are
 * started by giving the BaseLocalActivity an IGcontext.ProcParam that names the target activity
 * class. Shared state is limited to the static pattern and the marker array.
 */
package com.zentevio.mobile.wb2.util;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zentevio.mobile.ZentevioApplication;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.commons.activity.local.FileDownloadActivity;
import com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity;
import com.zentevio.mobile.gcd2.util.ImageUtil;
import com.zentevio.mobile.library.component.OperateDlg;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.wb2.coms.cardselector.CardSelector;
import com.zentevio.mobile.wb2.coms.cardselector.SelectorCard;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbFolderList;
import com.zentevio.mobile.wb2.domain.WbTag;
import com.zentevio.mobile.wb2.domain.WbUser;
import com.zentevio.mobile.wb2.edit.oa.OaActivityEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaApprovalEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaTaskEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaVoteEditActivity;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.writemail.WriteMailActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class WbUtil {


    /**
     * Anchored at the end and case-insensitive, so "plan.GRID" matches and "plan.grid.txt" does
     * not.
     */
    public static Pattern gridPattern = Pattern.compile("\\.grid$", Pattern.CASE_INSENSITIVE);

    /**
     * Status markers searched for by isEnd; a title containing any one of them counts as finished.
     */
    static String[] endArrays = {"[已终止]", "[任务完成]", "[审批通过]", "[活动结束]", "[任务结束]", "[投票结束]", "[审批结束]"};

    /**
     * Resolves strings through the application object, so these helpers need no activity context
     * for labels.
     */
    private static Resources getResources() {
        return ZentevioApplication.getApp().getResources();
    }

    /**
     * Yields "zentevio:WbUtil", the tag goToDownload logs under.
     */
    public static String getLogTag() {
        return "zentevio:" + WbUtil.class.getSimpleName();
    }

    /**
     * Builds a chooser with five buttons in this order: approval, vote, activity, task, mail. Each
     * listener dismisses the dialog first, then asks the activity to open the matching editor
     * through gapiSendMsgToProcPop with only the class name set.
     */
    public static void wbWriteClick(final BaseLocalActivity localActivity) {
        // Declared final so every button listener can capture it and dismiss it.
        final OperateDlg dlg = OperateDlg.create(localActivity);
        dlg.addBtn(getResources().getString(R.string.wb_btns_sendApproval), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                localActivity.gapiSendMsgToProcPop(new IGcontext.ProcParam(OaApprovalEditActivity.class.getName(), null, null, null, null));
            }
        });
        dlg.addBtn(getResources().getString(R.string.wb_btns_sendVote), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                localActivity.gapiSendMsgToProcPop(new IGcontext.ProcParam(OaVoteEditActivity.class.getName(), null, null, null, null));
            }
        });
        dlg.addBtn(getResources().getString(R.string.wb_btns_sendActivity), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                localActivity.gapiSendMsgToProcPop(new IGcontext.ProcParam(OaActivityEditActivity.class.getName(), null, null, null, null));
            }
        });
        dlg.addBtn(getResources().getString(R.string.wb_btns_sendTask), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                localActivity.gapiSendMsgToProcPop(new IGcontext.ProcParam(OaTaskEditActivity.class.getName(), null, null, null, null));
            }
        });
        dlg.addBtn(getResources().getString(R.string.wb_btns_sendMail), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Mail is offered only after the cached config is read. A user with a blank Zentevio
                // email gets a toast instead of the mail editor.
                WbDataModel.getInstance().cfgsGetCache(new WbMailHcAsyncTaskPostExe<WbDataModel.CfgsGetRet>() {
                    @Override
                    protected void ok2(WbDataModel.CfgsGetRet data) {
                        WbUser u = data.getWbUser();
                        if (StringUtils.isBlank(u.getZentevioEmail())) {
                            Toast.makeText(localActivity, R.string.wb_noMailServiceTip, Toast.LENGTH_SHORT).show();
                        } else {
                            localActivity.gapiSendMsgToProcPop(new IGcontext.ProcParam(WriteMailActivity.class.getName(), null, null, null, null));
                        }
                    }
                });
            }
        }).show();
    }


    /**
     * Built-in box ids are checked first against fixed constants. Any other id is looked up among
     * the tags by id, and the first tag whose id equals tagSelect gives the name. folderListData
     * is read only in that fallback, so it must be non-null there. An unmatched id, or a null or
     * empty tag list, yields an empty string.
     */
    public static String getTagName(String tagSelect, WbFolderList folderListData) {
        if (StringUtils.equals(WbConstants.TAG_DRAFTS, tagSelect)) {
            return getResources().getString(R.string.wb_boxDraftBox);
        } else if (StringUtils.equals(WbConstants.TAG_SENT, tagSelect)) {
            return getResources().getString(R.string.wb_boxSended);
        } else if (StringUtils.equals(WbConstants.TAG_INBOX, tagSelect)) {
            return getResources().getString(R.string.wb_boxInbox);
        } else if (StringUtils.equals(WbConstants.TAG_STARRED, tagSelect)) {
            return getResources().getString(R.string.wb_boxStar);
        } else if (StringUtils.equals(WbConstants.WBDATA_FOLDER_DEFAUT, tagSelect)) {
            return getResources().getString(R.string.wb_boxDefault);
        } else if (StringUtils.equals(WbConstants.WBDATA_FOLDER_TRASH, tagSelect)) {
            return getResources().getString(R.string.wb_boxDeleted);
        } else if (StringUtils.equals(WbConstants.WBDATA_FOLDER_SPAM, tagSelect)) {
            return getResources().getString(R.string.wb_boxTrash);
        } else {
            List<WbTag> tags = folderListData.getTags();
            if (tags != null && tags.size() > 0) {
                for (WbTag tag : tags) {
                    if (StringUtils.equals(tagSelect, tag.getId())) {
                        return tag.getName();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Trims before matching, so "a.grid " with trailing space still counts as a grid file.
     */
    public static boolean isGrip(String fileName) {
        return WbUtil.gridPattern.matcher(StringUtils.trim(fileName)).find();
    }


    public static class GoToDownloadOptions {
        public String fileName;
        public String fileSize;
    }

    /**
     * Packs name, size, url and, when present, gcdFid under a "file" object, and attaches
     * save2GcdCb to the same body under that key. It then picks the target screen from the file
     * extension. Any exception while building or sending is logged and not rethrown, so the caller
     * gets no error back.
     */
    public static void goToDownload(final BaseLocalActivity baseLocalActivity, String fileName, String fileSize, String url, Long gcdFid, final IGcontext.JsonFunc save2GcdCb) {
        try {
            String ext = FileUtil.getExt(fileName);
            JSONObject messageBody = new JSONObject();
            JSONObject fileJ = new JSONObject();
            fileJ.put("name", fileName);
            fileJ.put("size", fileSize);
            fileJ.put("url", url);
            // A null gcdFid leaves the key out entirely instead of storing a null value.
            if (gcdFid != null) {
                fileJ.put("gcdFid", gcdFid);
            }
            messageBody.put("file", fileJ);
            baseLocalActivity.gapiSetFuncToJson(messageBody, "save2GcdCb", save2GcdCb);
            // Image extensions go to the picture download screen; every other extension goes to
            // the generic file download screen.
            if (ImageUtil.isImage(ext)) {
                baseLocalActivity.gapiSendMsgToProc(new IGcontext.ProcParam(PicDownloadLocalActivity.class.getName(), null, messageBody, null, null));
            } else {
                baseLocalActivity.gapiSendMsgToProc(new IGcontext.ProcParam(FileDownloadActivity.class.getName(), null, messageBody, null, null));
            }
        } catch (Exception ex) {
            Log.e(WbUtil.getLogTag(), "", ex);
        }
    }

    /**
     * Collects every non-null user id from the selector in card order; unlike getUidsFromCb, ids
     * of zero or below are kept. When a callback is given it is handed to cs.getCards separately,
     * while the returned list is always built from the no-argument getCards.
     */
    public static List<Long> getUids(CardSelector cs, AsyncTaskPostExe<List<SelectorCard>> callback) {
        if (callback != null) {
            cs.getCards(callback);
        }
        List<SelectorCard> cards = cs.getCards();
        List<Long> uids = new ArrayList<Long>();
        for (SelectorCard sc : cards) {
            if (sc.getUserId() != null) {
                uids.add(sc.getUserId());
            }
        }
        return uids;
    }

    /**
     * Receives the resolved ids plus the labels of cards that had no usable id.
     */
    public interface GetUidsFromCbCallback {
        void callback(List<Long> uids, List<String> notFound);
    }

    /**
     * 获取CardSelector选取的人
     */
    public static void getUidsFromCb(CardSelector cs, final GetUidsFromCbCallback callback) {
        // Sorts each card into one of two lists when the cards are delivered. Example: cards with
        // userId 7, with userId 0 plus a name, and with a null userId and only an email give uids
        // [7] and notFound [that name, that email]; a card with no id, name or email is dropped.
        cs.getCards(new AsyncTaskPostExe<List<SelectorCard>>() {
            @Override
            protected void onPostExecute(List<SelectorCard> selectorCards) {
                List<Long> uids = new ArrayList<Long>();
                List<String> notFound = new ArrayList<String>();
                // A null card list still reaches the callback, with both lists empty.
                if (selectorCards != null) {
                    for (SelectorCard sc : selectorCards) {
                        if (sc.getUserId() != null && sc.getUserId() > 0) {//user不应为字符串名字或邮箱
                            uids.add(sc.getUserId());
                        } else {
                            // The name is preferred over the email when both are set.
                            if (StringUtils.isNotBlank(sc.getName())) {
                                notFound.add(sc.getName());
                            } else if (StringUtils.isNotBlank(sc.getEmail())) {
                                notFound.add(sc.getEmail());
                            }
                        }
                    }
                }
                // Called without a null check, so callback must not be null.
                callback.callback(uids, notFound);
            }
        });
    }


    /**
     * Returns true as soon as any marker occurs anywhere in the title, not only at its end. title
     * must not be null, since indexOf is called on it directly.
     */
    public static boolean isEnd(String title) {
        for (int i = 0; i < endArrays.length; i++) {
            int index = title.indexOf(endArrays[i]);
            if (index != -1) {
                return true;
            }
        }
        return false;
    }
}
