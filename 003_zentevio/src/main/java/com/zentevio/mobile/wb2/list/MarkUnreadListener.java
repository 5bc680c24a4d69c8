package com.zentevio.mobile.wb2.list;

import android.view.View;

import com.zentevio.mobile.library.component.OperateDlg;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.list.BodyFragFooter.GenSelRet;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbDataModel.TagAlterRet;
import com.zentevio.mobile.wb2.model.WbDataModel.TagCheckInfo;
import com.zentevio.mobile.wb2.model.WbDataModel.WbRecordGetRet;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;

import java.util.ArrayList;
import java.util.List;

class MarkUnreadListener implements View.OnClickListener {
  final BodyFragFooter footer;

  private final OperateDlg dlg;

  MarkUnreadListener(BodyFragFooter footer, OperateDlg dlg) {
    this.footer = footer;
    this.dlg = dlg;
  }

  @Override
  public void onClick(final View btn) {
    dlg.dismiss();
    final GenSelRet selobj = footer
        .genSel();
    if (selobj != null) {

      final List<String> tagIdChecks = new ArrayList<String>();
      tagIdChecks.add(WbConstants.TAG_UNREADED);
      final List<TagCheckInfo> tagCheckInfos = WbDataModel
          .getInstance().genTagCheckInfos(
              tagIdChecks, "");
      WbDataModel
          .getInstance()
          .tagAlter(
              selobj.wbDataIds,
              tagCheckInfos,
              new WbMailHcAsyncTaskPostExe<TagAlterRet>() {
                @Override
                protected void ok2(
                    TagAlterRet data) {
                  for (WbRecord r : selobj.wbRecords) {
                    if (r.getTags() != null) {
                      r.getTags().remove(
                          WbConstants.TAG_READED);
                      r.getTags()
                          .add(
                              WbConstants.TAG_UNREADED);
                    }
                  }
                  footer.wbDataListBodyFrag
                      .getWbDataListAdapter()
                      .notifyDataSetChanged();
                  for (final String wbDataId : selobj.wbDataIds) {
                    WbDataModel.getInstance().wbRecordGet(
                        wbDataId,
                        new WbMailHcAsyncTaskPostExe<WbRecordGetRet>() {
                          @Override
                          protected void ok2(WbRecordGetRet data) {
                            if (data != null
                                && data.getWbRecord() != null)
                            {
                              footer.wbDataListBodyFrag.getWbDataListAdapter().appendOrReplaceItem(
                                  data.getWbRecord());
                            }
                          }
                        });
                  }
                  footer.wbDataListFrag
                  .performEditClick(true,
                      null);
                }
              });
    } else {
      footer.baseLocalActivity
      .gapiRemoveLockBtn(btn);
    }
  }
}
