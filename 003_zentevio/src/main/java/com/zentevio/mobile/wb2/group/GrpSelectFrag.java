/*
 * Shows the mail folders and the user's own tags as a selectable list over the root list fragment,
 * and lets the user create a new tag. onAttach calls performEditClick(true, null),
 * hideWriteAndEdit and arrowUp on the root fragment and fires the footer-hide event, and onDestroy
 * fires footer-show and calls showWriteAndEdit and arrowDown. The fragment's arguments must hold
 * an Options object under "options"; onActivityCreated reads it and then init builds the rows from
 * its folderListData. Tapping any row pops this fragment and passes the row's view tag to the root
 * fragment's tagSelect. Creating a tag goes through a dialog, then WbDataModel.tagAdd, then a new
 * row and a BC_NEW_SELF_TAG global event.
 */
package com.zentevio.mobile.wb2.group;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.library.component.EditConfirmDlg;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.wb2.BaseWbFragment;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.domain.Mmenu;
import com.zentevio.mobile.wb2.domain.WbFolderList;
import com.zentevio.mobile.wb2.domain.WbTag;
import com.zentevio.mobile.wb2.list.WbDataListFrag;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobileapp.framework.BaseRunnalble;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 工作台选择页,目录和私有分组切换.
 */
public class GrpSelectFrag extends BaseWbFragment {

  /**
   * Stays null until onActivityCreated, and init dereferences it at once, so init must not run
   * before that.
   */
  private Options options = null;
  /**
   * Filled in init; addOneSelTag appends to selfTagsVg, so it can only be called after init has
   * run.
   */
  private ViewHolder vh = new ViewHolder();
  /**
   * One listener serves every folder and tag row, and it casts the clicked view's tag to String,
   * so each row it is attached to must carry a String tag.
   */
  private WbOnClickListener selListener = null;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ((WbDataListFrag) getRootFrag()).performEditClick(true, null);
    ((WbDataListFrag) getRootFrag()).hideWriteAndEdit();
    ((WbDataListFrag) getRootFrag()).arrowUp();
    // hide footer nav
    getLocalActivity().gapiFireGlobalEvt(GlobalEvtConstants.TopPageFooterNav.UI_TOP_PAGE_FOOTER_HIDE, null);
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    return inflater.inflate(R.layout.l_wb_group_selector, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Read before init because every count, badge and self-tag row in init comes from
    // options.folderListData.
    this.options = (Options)getArguments().getSerializable("options");
    init();
  }

  private void init() {
    selListener = new WbOnClickListener(getWbDataListActivity().gapiGetConcurrentInitHelper()) {
      public void doClick(View v) {
        String tagSel = ((String) v.getTag());
        // Removes this selector synchronously before handing the selection to the root fragment.
        getFragmentManager().popBackStackImmediate();
        ((WbDataListFrag) getRootFrag()).tagSelect(tagSel);
      }
    };

    vh.itemDraft = (ViewGroup) getView().findViewById(R.id.wbGrpItemDarft);
    vh.itemInbox = (ViewGroup) getView().findViewById(R.id.wbGrpItemInbox);
    vh.itemSent = (ViewGroup) getView().findViewById(R.id.wbGrpItemSent);
    vh.itemSpam = (ViewGroup) getView().findViewById(R.id.wbGrpItemSpam);
    vh.itemStar = (ViewGroup) getView().findViewById(R.id.wbGrpItemStar);
    vh.itemTrash = (ViewGroup) getView().findViewById(R.id.wbGrpItemTrash);
    vh.itemDefault = (ViewGroup) getView().findViewById(R.id.wbGrpItemDefault);

    vh.selfTagsVg = (ViewGroup) getView().findViewById(R.id.wbGrpSelfTagsVg);
    vh.close = (ViewGroup) getView().findViewById(R.id.wbGrpClose);
    vh.newGrp = (ViewGroup) getView().findViewById(R.id.wbGrpNewGrp);

    /** update num */
    if (options.folderListData.getDrafts().getCount() > 0L) {
      TextView num = (TextView) vh.itemDraft.findViewById(R.id.wbGrpItemNum);
      num.setText(options.folderListData.getDrafts().getCount() + "");
      num.setVisibility(View.VISIBLE);
    }
    if (options.folderListData.getInbox().getCount() > 0L) {
      TextView num = (TextView) vh.itemInbox.findViewById(R.id.wbGrpItemNum);
      num.setText(options.folderListData.getInbox().getCount() + "");
      num.setVisibility(View.VISIBLE);
    }
    if (options.folderListData.getStarred().getCount() > 0L) {
      TextView num = (TextView) vh.itemStar.findViewById(R.id.wbGrpItemNum);
      num.setText(options.folderListData.getStarred().getCount() + "");
      num.setVisibility(View.VISIBLE);
    }
    if (options.folderListData.getTotalUnread() > 0L) {
      TextView num = (TextView) vh.itemDefault.findViewById(R.id.wbGrpItemNum);
      num.setText(options.folderListData.getTotalUnread() + "");
      num.setVisibility(View.VISIBLE);
    }

    // click
    vh.itemDraft.setOnClickListener(this.selListener);
    vh.itemInbox.setOnClickListener(this.selListener);
    vh.itemSent.setOnClickListener(this.selListener);
    vh.itemSpam.setOnClickListener(this.selListener);
    vh.itemStar.setOnClickListener(this.selListener);
    vh.itemTrash.setOnClickListener(this.selListener);
    vh.itemDefault.setOnClickListener(this.selListener);

    // add selfTags VG
    if (options.folderListData.getTags() != null) {
      for (WbTag it : options.folderListData.getTags()) {
        addOneSelTag(it);
      }
    }
    this.vh.close.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        getFragmentManager().popBackStackImmediate();
      }
    });
    this.vh.newGrp.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // DIALOG
        final EditConfirmDlg dlg = EditConfirmDlg.create(getLocalActivity());
        dlg.setCancelListener(new WbOnClickListener(getLocalActivity().gapiGetConcurrentInitHelper()) {
          public void doClick(View v) {
            dlg.dismiss();
          }
        }).setCancelText(getResources().getString(R.string.common_btns_cancel))
            .setOkText(getResources().getString(R.string.common_btns_confirm))
            .setTitle(getResources().getString(R.string.wb_btns_newGrp))
            .setOkListener(new WbOnClickListener(getLocalActivity().gapiGetConcurrentInitHelper()) {
              public void doClick(View v) {
                // The text is read before dismiss so the input is taken while the dialog is still
                // intact.
                final String tagName = dlg.getInputText();
                dlg.dismiss();
                // The typed name goes to tagAdd. ok2 handles a successful result, and
                // statusCodeErr2 handles an error status code.
                WbDataModel.getInstance().tagAdd(tagName,
                    new WbMailHcAsyncTaskPostExe<WbDataModel.TagAddRet>() {
                      protected void ok2(WbDataModel.TagAddRet data) {
                        Mmenu newMenu = data.getNewMmenu();
                        // Builds the local tag from the returned menu entry with a count of 0, so
                        // addOneSelTag shows no badge for it. It also sets a show order of 999.
                        WbTag newWbTag = new WbTag();
                        newWbTag.setId(newMenu.getTagId());
                        newWbTag.setName(newMenu.getTagName());
                        newWbTag.setCount(0L);
                        newWbTag.setShowOrder(999);

                        // add to view
                        addOneSelTag(newWbTag);

                        // fire new self tag event
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("newWbTag", newWbTag);
                        try {
                          JSONObject messageBody =
                              new JSONObject(MobileJsonUtil.getGson().toJson(map));
                          GrpSelectFrag.this.getLocalActivity().gapiFireGlobalEvt(
                              GlobalEvtConstants.Workbench.GrpEditor.BC_NEW_SELF_TAG, messageBody);
                        } catch (Exception e) {
                          Log.e(getLogTag(), "", e);
                        }
                      }

                      protected void statusCodeErr2(WbDataModel.TagAddRet data) {
                        // Only status 10 shows the already-exists toast. Any other error status
                        // produces no feedback here.
                        if (data.getStatus().intValue() == 10) {
                          Toast.makeText(GrpSelectFrag.this.getLocalActivity(),
                              R.string.wb_grpAlreadyExist, Toast.LENGTH_SHORT).show();
                        }
                      }
                    });
              }
            }).show();

        // Posting defers showing the input method until the current click handling has finished,
        // after the dialog's show call.
        v.post(new BaseRunnalble() {
          public void doRun() {
            getLocalActivity().showInputMethod(null);
          }
        });
      }
    });

  }

  final void addOneSelTag(WbTag it) {
    // The row is inflated with attachToRoot false so it gets the container's layout params without
    // being added yet. addView then appends it, so a newly created tag appears after the existing
    // ones.
    ViewGroup selfGrpItem =
        (ViewGroup) getLocalActivity().getLayoutInflater().inflate(
            R.layout.l_wb_group_selector_item, vh.selfTagsVg, false);
    TextView name = (TextView) selfGrpItem.findViewById(R.id.wbGrpSelfItemName);
    name.setText(it.getName());
    if (it.getCount() > 0L) {
      TextView num = (TextView) selfGrpItem.findViewById(R.id.wbGrpItemNum);
      num.setVisibility(View.VISIBLE);
      num.setText(it.getCount() + "");
    }
    // The id becomes the view tag that selListener casts to String and forwards to tagSelect.
    selfGrpItem.setTag(it.getId());
    selfGrpItem.setOnClickListener(this.selListener);
    vh.selfTagsVg.addView(selfGrpItem);
  }

  /**
   * Undoes each change made in onAttach: the footer is shown again and the root fragment's
   * write/edit controls and arrow are restored.
   */
  @Override
  public void onDestroy() {
    // show footer nav
    getLocalActivity().gapiFireGlobalEvt(GlobalEvtConstants.TopPageFooterNav.UI_TOP_PAGE_FOOTER_SHOW, null);
    ((WbDataListFrag) getRootFrag()).showWriteAndEdit();
    ((WbDataListFrag) getRootFrag()).arrowDown();
    super.onDestroy();
  }

  // vh
  static class ViewHolder {
    ViewGroup itemInbox = null;
    ViewGroup itemSent = null;
    ViewGroup itemStar = null;
    ViewGroup itemDraft = null;
    ViewGroup itemTrash = null;
    ViewGroup itemSpam = null;
    ViewGroup itemDefault = null;

    ViewGroup selfTagsVg = null;
    ViewGroup newGrp = null;
    ViewGroup close = null;
  }

  /**
   * tagSelect receives either a folder id or a tag id, the same values selListener forwards from
   * row tags.
   */
  public static interface TagSelect {
    /**
     * @param tagSel
     *          folderId || tagId
     */
    void tagSelect(String tagSel);
  }

  /**
   * Passed through the arguments Bundle as a Serializable. Serializing it also serializes
   * folderListData, which requires WbFolderList and its contents to be serializable.
   */
  public static class Options implements Serializable {
    private static final long serialVersionUID = 1L;
    public final WbFolderList folderListData;

    public Options(WbFolderList folderListData) {
      this.folderListData = folderListData;
    }

  }
}
