package com.zentevio.mobile.wb2.list;

import com.zentevio.mobile.wb2.model.WbDataModel.WbRecordGetRet;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;

class ClearRecordGetTask extends  WbMailHcAsyncTaskPostExe<WbRecordGetRet> {
  final BodyFragFooter footer;

  ClearRecordGetTask(BodyFragFooter footer) {
    this.footer = footer;
  }

  @Override
  protected void ok2(WbRecordGetRet data) {
    if (data != null && data.getWbRecord() != null)
    {
      footer.wbDataListBodyFrag.getWbDataListAdapter().appendOrReplaceItem(data.getWbRecord());
    }
  }
}
