/*
 * Lets the user choose which tags apply to a set of records. Each tag row and an inbox row carries
 * a tri-state checkbox: checked, unchecked, or partly applied. Rows keep their tag id as the view
 * tag and their state under the wbGrpTagChkState key. The initial state of each row comes from
 * folding over the records, and clicks cycle through the allowed states. Confirm sends only fully
 * checked and unchecked rows to tagAlter, then broadcasts the change and closes. A dialog can
 * create a new tag, which is appended as a checked row. If the launch message has no folder list,
 * it is fetched before init runs.
 */
package com.zentevio.mobile.wb2.group;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.library.component.EditConfirmDlg;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.domain.Mmenu;
import com.zentevio.mobile.wb2.domain.WbFolderList;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.WbTag;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbDataModel.TagAddRet;
import com.zentevio.mobile.wb2.model.WbDataModel.TagAlterRet;
import com.zentevio.mobile.wb2.model.WbDataModel.TagCheckInfo;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobileapp.framework.BaseRunnalble;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONObject;

public class GrpEditorActivity extends BaseLocalActivity {

    /**
     * Used only as the starting value of the fold in getInitSelClass, and left as the result when
     * there are no records.
     */
    private static final int chkstate_not_init = -1;
    private static final int chkstate_uncheck = 0;
    private static final int chkstate_check = 1;
    /**
     * "Part" state: some but not all of the records carry the tag.
     */
    private static final int chkstate_apart = 2;

    private ViewHolder vh = new ViewHolder();
    private Options options;

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
        setContentView(R.layout.l_wb_group_editor);
        TypeToken<GrpEditorActivity.Options> typeToken = new TypeToken<GrpEditorActivity.Options>() {};
        // Options are deserialized with Gson from the JSON message body that opened this activity.
        options = MobileJsonUtil.getGson().fromJson(messageBody.toString(), typeToken.getType());

        if (options.folderListData != null) {
            init();
        } else {
            WbDataModel.getInstance().folderListGet(new HcAsyncTaskPostExe<WbFolderList>() {
                @Override
                protected void ok(WbFolderList data) {
                    options.folderListData = data;
                    init();
                }
            });
        }
    }

    /**
     * The row stores the tag id as its view tag, which the click listener and genTagCheckInfos
     * read back. It is added to the container before setSelect, so the confirm count already
     * includes it.
     */
    final void addOneSelTag(WbTag tag, int chkstate) {
        ViewGroup tagVg = (ViewGroup) getLayoutInflater().inflate(R.layout.l_wb_group_editor_item, vh.selfTagsVg, false);
        tagVg.setTag(tag.getId());
        TextView name = (TextView) tagVg.findViewById(R.id.wbGrpSelfItemName);
        name.setText(tag.getName());
        vh.selfTagsVg.addView(tagVg);
        setSelect(tagVg, chkstate);
    }


    private void init() {
        vh.selfTagsVg = (ViewGroup) findViewById(R.id.wbGrpSelfTagsVg);
        vh.inbox = (ViewGroup) findViewById(R.id.wbGrpItemInbox);
        // confirm must be looked up before the first setSelect call, because setSelect rewrites
        // the confirm button's text.
        vh.confirm = (Button) findViewById(R.id.wbGrpConfirm);

        // The inbox row takes part like a tag, using the id held in its own view tag.
        setSelect(vh.inbox, getInitSelClass((String) vh.inbox.getTag()));
        for (final WbTag tag : options.folderListData.getTags()) {
            addOneSelTag(tag, getInitSelClass(tag.getId()));
        }

        findViewById(R.id.wbGrpClose).setOnClickListener(new WbOnClickListener(gapiGetConcurrentInitHelper()) {
            public void doClick(View v) {
                gapiProcClose();
            }
        });

        vh.confirm.setOnClickListener(new WbOnClickListener(gapiGetConcurrentInitHelper()) {
            public void doClick(View v) {
                // The request is sent only when gapiLockAndChkBtn returns true for the button.
                if (gapiLockAndChkBtn(v)) {
                    List<TagCheckInfo> tagCheckInfos = genTagCheckInfos();
                    List<String> wbDataIds = new ArrayList<String>();
                    for (WbRecord r : options.wbRecords) {
                        wbDataIds.add(r.getWbDataId());
                    }
                    WbDataModel.getInstance().tagAlter(wbDataIds, tagCheckInfos,
                            new WbMailHcAsyncTaskPostExe<TagAlterRet>() {
                                @Override
                                protected void ok2(TagAlterRet data) {
                                    try {
                                        // On success a toast is shown and the same records are
                                        // broadcast with BC_WB_TAGS_CHANGE, then the activity
                                        // closes. A JSON error is only logged and leaves the
                                        // screen open.
                                        Toast.makeText(GrpEditorActivity.this, R.string.wb_oa_modifySuc, Toast.LENGTH_SHORT).show();
                                        Map<String, Object> body = new HashMap<String, Object>();
                                        body.put("wbRecords", options.wbRecords);
                                        JSONObject bodyJson = new JSONObject(MobileJsonUtil.getGson().toJson(body));
                                        gapiFireGlobalEvt(GlobalEvtConstants.Workbench.GrpEditor.BC_WB_TAGS_CHANGE, bodyJson);
                                        gapiProcClose();
                                    } catch (Exception e) {
                                        Log.e(getLogTag(), "", e);
                                    }
                                }
                            }
                    );
                }
            }

        });

        final WbOnClickListener toCheckClickListener = new WbOnClickListener(gapiGetConcurrentInitHelper()) {
                public void doClick(View v) {
                    String tagId = (String) v.getTag();
                    int[] candidateClsArr;
                    // A row that started partly applied may cycle back to "part"
                    // (part→check→uncheck→part). Other rows only toggle between check and uncheck.
                    if (getInitSelClass(tagId) == chkstate_apart) {
                        candidateClsArr = new int[]{chkstate_apart, chkstate_check, chkstate_uncheck};
                    } else {
                        candidateClsArr = new int[]{chkstate_check, chkstate_uncheck};
                    }

                    int curSelState = (Integer) v.getTag(R.id.wbGrpTagChkState);
                    // For example, uncheck is at index 2 of the three-state array, and (2+1)%3
                    // gives 0, so it becomes part. A state missing from the array (-1) gives index
                    // -1 and moves to the first entry.
                    int index = ArrayUtils.indexOf(candidateClsArr, curSelState);
                    int newidx = (index + 1) % candidateClsArr.length;
                    int targetCls = candidateClsArr[newidx];

                    setSelect((ViewGroup) v, targetCls);
                }

            };
        // Listeners are attached only after every initial row exists; rows added later must get
        // the listener separately.
        for (final ViewGroup vg : getToCheckVgs()) {
            vg.setOnClickListener(toCheckClickListener);
        }


        findViewById(R.id.wbGrpNewGrp).setOnClickListener(new WbOnClickListener(gapiGetConcurrentInitHelper()) {
            public void doClick(View v) {
                // 新 标签
                final EditConfirmDlg dlg = EditConfirmDlg.create(GrpEditorActivity.this);
                dlg.setCancelListener(new WbOnClickListener(gapiGetConcurrentInitHelper()) {
                    public void doClick(View v) {
                        dlg.dismiss();
                    }
                }).setCancelText(getResources().getString(R.string.common_btns_cancel))
                        .setOkText(getResources().getString(R.string.common_btns_confirm))
                        .setTitle(getResources().getString(R.string.wb_btns_newGrp))
                        .setOkListener(new WbOnClickListener(gapiGetConcurrentInitHelper()) {
                            public void doClick(View v) {
                                final String tagName = dlg.getInputText();
                                dlg.dismiss();
                                WbDataModel.getInstance().tagAdd(tagName,
                                        new WbMailHcAsyncTaskPostExe<TagAddRet>() {
                                            @Override
                                            protected void ok2(TagAddRet data) {
                                                // The new tag starts with count 0 and show order
                                                // 999, and it appears checked.
                                                Mmenu newMenu = data.getNewMmenu();
                                                WbTag newWbTag = new WbTag();
                                                newWbTag.setId(newMenu.getTagId());
                                                newWbTag.setName(newMenu.getTagName());
                                                newWbTag.setCount(0L);
                                                newWbTag.setShowOrder(999);
                                                addOneSelTag(newWbTag, chkstate_check);
                                                // addView appends, so the last child is the row just
                                                // added and needs the shared click listener.
                                                vh.selfTagsVg.getChildAt(vh.selfTagsVg.getChildCount() - 1).setOnClickListener(toCheckClickListener);

                                                Map<String, Object> map = new HashMap<String, Object>();
                                                map.put("newWbTag", newWbTag);
                                                try {
                                                    JSONObject messageBody = new JSONObject(MobileJsonUtil.getGson().toJson(map));
                                                    gapiFireGlobalEvt(GlobalEvtConstants.Workbench.GrpEditor.BC_NEW_SELF_TAG, messageBody);
                                                } catch (Exception e) {
                                                    Log.e(getLogTag(), "", e);
                                                }
                                            }

                                            @Override
                                            protected void statusCodeErr2(TagAddRet ret) {
                                                // Only status 10 gives feedback here, a toast saying
                                                // the tag already exists.
                                                if (ret.getStatus() == 10) {
                                                    Toast.makeText(GrpEditorActivity.this, R.string.wb_grpAlreadyExist,Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            }
                                        }
                                );
                            }
                        }).show();

                // Posted to the view so the keyboard request runs after the dialog has been shown.
                v.post(new BaseRunnalble() {
                    @Override
                    public void doRun() {
                        showInputMethod(null);
                    }
                });
            }

                    }

        );
        // Called last, once all rows exist and all buttons have their WbOnClickListener.
        gapiGetConcurrentInitHelper().setAllReady(true);

    }

    /**
     * Inbox first, then tag rows in display order, matching the order used for the count and for
     * the request.
     */
    private List<ViewGroup> getToCheckVgs() {
        List<ViewGroup> toChecks = new ArrayList<ViewGroup>();
        toChecks.add(vh.inbox);
        for (int i = 0; i < vh.selfTagsVg.getChildCount(); i++) {
            toChecks.add((ViewGroup) vh.selfTagsVg.getChildAt(i));
        }
        return toChecks;
    }

    private void setSelect(ViewGroup tagVg, int chkstate) {
        tagVg.setTag(R.id.wbGrpTagChkState, chkstate);
        ImageView chkbox = (ImageView) tagVg.findViewById(R.id.wbGrpChk);


        // A state with no case, such as -1, keeps the current drawable.
        switch (chkstate) {
            case chkstate_uncheck:
                chkbox.setImageDrawable(getResources().getDrawable(R.drawable.ui_ico_check_false));
                break;
            case chkstate_check:
                chkbox.setImageDrawable(getResources().getDrawable(R.drawable.ui_ico_check_true));
                break;
            case chkstate_apart:
                chkbox.setImageDrawable(getResources().getDrawable(R.drawable.ui_ico_check_part));
                break;
        }
        // The confirm label is refreshed on every state change with the number of fully checked
        // rows.
        vh.confirm.setText(getResources().getString(R.string.wb_confirmSelectedGrpsTmpl,
                getCheckCount()
        ));
    }

    private int getCheckCount() {
        int ret = 0;
        List<ViewGroup> toChecks = getToCheckVgs();
        for (int i = 0; i < toChecks.size(); i++) {
            // Only fully checked rows are counted; partly applied rows are not.
            if ((Integer) toChecks.get(i).getTag(R.id.wbGrpTagChkState) == chkstate_check) {
                ret++;
            }
        }
        return ret;
    }

    private List<TagCheckInfo> genTagCheckInfos() {
        List<TagCheckInfo> tagCheckInfos = new ArrayList<TagCheckInfo>();
        List<ViewGroup> toChecks = getToCheckVgs();
        for (ViewGroup vg : toChecks) {
            String tagId = (String) vg.getTag();
            int chkState = (Integer) vg.getTag(R.id.wbGrpTagChkState);
            // Partly applied and uninitialized rows are left out of the request; only explicit
            // check and uncheck are sent.
            if (chkState == chkstate_uncheck) {
                TagCheckInfo tagCheckInfo = new TagCheckInfo(tagId, false);
                tagCheckInfos.add(tagCheckInfo);
            }else if (chkState == chkstate_check) {
                TagCheckInfo tagCheckInfo = new TagCheckInfo(tagId, true);
                tagCheckInfos.add(tagCheckInfo);
            }
        }
        return tagCheckInfos;
    }

    /**
     * Folds over the records. A tag on every record gives check, on none gives uncheck, and on
     * some gives part. For example, tags [t1], [t1,t2] and [] give part for t1, and for t2 give
     * uncheck, then part, then part. A record with null tags counts as not carrying the tag.
     */
    private int getInitSelClass(String tagId) {
        int result = chkstate_not_init;
        for (WbRecord r : options.wbRecords) {
            if (r.getTags()!=null && r.getTags().contains(tagId)) {
                if (result == chkstate_not_init) {
                    result = chkstate_check;
                } else if (result == chkstate_check) {
                    result = chkstate_check;
                } else if (result == chkstate_apart) {
                    result = chkstate_apart;
                } else if (result == chkstate_uncheck) {
                    result = chkstate_apart;
                }
            } else {
                if (result == chkstate_not_init) {
                    result = chkstate_uncheck;
                } else if (result == chkstate_check) {
                    result = chkstate_apart;
                } else if (result == chkstate_apart) {
                    result = chkstate_apart;
                } else if (result == chkstate_uncheck) {
                    result = chkstate_uncheck;
                }
            }
        }
        return result;
    }

    static class ViewHolder {
        ViewGroup inbox;
        ViewGroup selfTagsVg;
        Button confirm;
    }

    /**
     * Filled by Gson from the launch message; folderListData may be null and is then loaded in
     * doOnCreate.
     */
    public static class Options {
        public WbFolderList folderListData;
        public List<WbRecord> wbRecords;

        public WbFolderList getFolderListData() {
            return folderListData;
        }

        public void setFolderListData(WbFolderList folderListData) {
            this.folderListData = folderListData;
        }

        public List<WbRecord> getWbRecords() {
            return wbRecords;
        }

        public void setWbRecords(List<WbRecord> wbRecords) {
            this.wbRecords = wbRecords;
        }
    }

}
