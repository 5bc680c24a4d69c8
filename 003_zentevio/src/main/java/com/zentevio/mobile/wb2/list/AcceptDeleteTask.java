package com.zentevio.mobile.wb2.list;

import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.domain.WbFolderList;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.google.gson.JsonObject;

class AcceptDeleteTask extends
    HcAsyncTaskPostExe<JsonObject> {
  final BodyFragFooter footer;

  AcceptDeleteTask(BodyFragFooter footer) {
    this.footer = footer;
  }

  @Override
  protected void ok(JsonObject data) {
	footer.wbDataListBodyFrag.getWbDataListAdapter().delItemAll();

	// 刷新头部count
	WbDataModel.getInstance().folderListGet(
				new HcAsyncTaskPostExe<WbFolderList>() {

					@Override
					protected void ok(WbFolderList data) {

						footer.wbDataListFrag.refreshHeader(
								footer.wbDataListFrag.getCurTagSelect(),
								data, footer.wbDataListFrag.getCurWbUser());
					}
				});

    //收回选中的按钮
	footer.wbDataListFrag.performEditClick(true, null);
  }

  @Override
  protected void statusCodeErr(
      ZentevioRestapiRes<JsonObject> ret) {
    if (ret.getStatus() == 99) {
      Toast.makeText(footer.baseLocalActivity,
          R.string.wb_listOaNotCompleteDeleteFailTip,
          Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void ohterErr(int httpCode, Exception e) {
    super.ohterErr(httpCode, e);
    footer.wbDataListFrag.performEditClick(true, null);
  }

}
