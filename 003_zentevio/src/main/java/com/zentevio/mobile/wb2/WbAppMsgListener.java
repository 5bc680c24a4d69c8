/*
 * Handles a message-center event announcing a new wb item. It marks the item read, then opens a
 * matching screen by sending a JSON message through the BaseLocalActivity passed in as context.
 * msgNotify picks the route from the message's type and wbDataId. Mail items and items with no
 * type are first fetched asynchronously through WbDataModel, and the callback chooses between a
 * not-found toast, the detail screen and the mail session list. goToDetail builds the detail
 * message for the routes that carry mail fields, while the no-type callback builds a smaller one
 * from the fetched record.
 */
package com.zentevio.mobile.wb2;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.zentevio.mobile.ZentevioApplication;
import com.zentevio.mobile.R;
import com.zentevio.mobile.Reg;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.msgcenter.activity.local.MsgCenterMainFrag;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.session.WbMailSessionActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WbAppMsgListener extends Reg.AppMsgListener {

    /**
     * Resources come from the application object, not from a Context argument, so string lookups
     * here and in the asynchronous callbacks don't depend on which context msgNotify received.
     */
    private Resources getResources(){
        return ZentevioApplication.getApp().getResources();
    }

    /**
     * Sends WbDetailActivity a body holding exactly one record entry and one mail entry, both
     * built from the arguments, with both position fields set to 0, the index of that single
     * entry. Any exception, including a failed cast of context to BaseLocalActivity, is caught and
     * only logged, so the caller gets no signal when navigation did not happen.
     */
    private void goToDetail(String wbDataId, String type, String msgId, String mailSeId, String messageID, Context context, boolean isNewActivity){
        JSONObject detailMsgBody = new JSONObject();
        try {
            detailMsgBody.put("from", "otherApp");
            detailMsgBody.put("enterPageName", getResources().getString(R.string.wb_message));
            detailMsgBody.put("searchCondNarrow", new JSONObject());

            JSONArray wbRecordsj = new JSONArray();
            JSONObject wbj = new JSONObject();
            wbj.put("wbDataId", wbDataId);
            wbj.put("type", type);
            wbRecordsj.put(wbj);

            detailMsgBody.put("wbRecords", wbRecordsj);
            detailMsgBody.put("curWbRecordPox", 0);

            JSONArray mailsJ = new JSONArray();
            JSONObject mailJ = new JSONObject();
            mailJ.put("wbDataId", wbDataId);
            mailJ.put("msgId", msgId);
            mailJ.put("mailSeId", mailSeId);
            mailJ.put("messageID", messageID);
            mailsJ.put(mailJ);
            detailMsgBody.put("mailDetailVos", mailsJ);
            detailMsgBody.put("curMailDetailVoPox", 0);

            if(isNewActivity) {
                // The target screen is named by class name and the body is the JSON built above;
                // the context must be a BaseLocalActivity to reach gapiSendMsgToProc.
                IGcontext.ProcParam pp = new IGcontext.ProcParam(WbDetailActivity.class.getName(), null, detailMsgBody, null, null);
                ((BaseLocalActivity)context).gapiSendMsgToProc(pp);
            } else {
                IGcontext.ProcParam pp = new IGcontext.ProcParam(WbDetailActivity.class.getName(), null, detailMsgBody, null, null);
                context = (BaseLocalActivity)context;
                ((BaseLocalActivity)context).gapiSendMsgToProc(pp);
            }
        } catch (Exception e) {
            Log.e(getLogTag(), "", e);
        }
    }

    @Override
    protected void msgNotify(String app, String eventId, JSONObject messageBody, final Context context) {
            // Only this event id is handled, compared ignoring case, so
            // "os_msgcenter_event_wb_new" also matches; every other event returns with no effect.
            if("OS_MSGCENTER_EVENT_WB_NEW".equalsIgnoreCase(eventId)) {
                JSONObject wbmsgbody = messageBody;
                // optString yields an empty string for a missing key, so a body without type or
                // wbDataId reaches the branches below with empty values rather than null.
                final String wbDataId = wbmsgbody.optString("wbDataId");
                final String type = wbmsgbody.optString("type");
                JSONObject data = wbmsgbody.optJSONObject("data");
                // A missing data object is replaced by an empty one, so the optString calls below
                // return empty strings instead of failing on null.
                if (data == null) {
                    data = new JSONObject();
                }

                //设置已读信息
                List<String> wbDataIds = new ArrayList<String>();
                wbDataIds.add(wbDataId);
                List<WbDataModel.TagCheckInfo> tagCheckInfos = new ArrayList<WbDataModel.TagCheckInfo>();
                tagCheckInfos.add(new WbDataModel.TagCheckInfo("readed", true));
                // The read flag is requested before any routing and regardless of type, so it is
                // sent even when the fetch later finds the record deleted.
                WbDataModel.getInstance().tagAlter(wbDataIds, tagCheckInfos, null);

                if(StringUtils.isNotEmpty(type)) {
                    // The mail fields are read only when a type is present; for example data
                    // {"msgId":"m1"} gives msgId "m1" and empty mailSeId and messageID.
                    final String msgId = data.optString("msgId");
                    final String mailSeId = data.optString("mailSeId");
                    final String messageID = data.optString("messageID");

                    if("mail".equalsIgnoreCase(type)) {
                        // Mail items are fetched first because the target screen depends on the
                        // record: a missing record shows a toast, a record with one message opens
                        // the detail, and any other count opens the session list.
                        WbDataModel.getInstance().wbRecordGet(wbDataId, new WbMailHcAsyncTaskPostExe<WbDataModel.WbRecordGetRet>() {
                            @Override
                            protected void ok2(WbDataModel.WbRecordGetRet wbRecordGetRet) {
                                WbRecord wbRecord = wbRecordGetRet.getWbRecord();
                                if(wbRecord == null) {
                                    // With no record, the user gets the deleted-item tip and the
                                    // loading indicator tagged by MsgCenterMainFrag is hidden,
                                    // because no screen will be opened.
                                    Toast t = Toast.makeText(context, R.string.wb_msgDeletedTip, Toast.LENGTH_SHORT);
                                    t.show();
                                    ((BaseLocalActivity)context).gapiHideLoadingAlert(MsgCenterMainFrag.TAG_LOADING);
                                } else {
                                    if(wbRecord.getNum() == 1) { //只有一个消息记录时，直接进入详情页面
                                        goToDetail(wbDataId, type, msgId, mailSeId, messageID, context, true);
                                    } else {
                                        JSONObject listMsgBody = new JSONObject();
                                        try {
                                            // The whole record, serialized by toJSONObject,
                                            // becomes the session screen's message body; a
                                            // serialization failure is only logged and nothing
                                            // opens.
                                            listMsgBody.put("wbRecord", wbRecord.toJSONObject());
                                            ((BaseLocalActivity)context).gapiSendMsgToProc(new IGcontext.ProcParam(WbMailSessionActivity.class.getName(), null, listMsgBody, null, null));
                                        } catch (JSONException e) {
                                            Log.e(getLogTag(), "", e);
                                        }
                                    }
                                }
                            }
                        });

                    } else {
                        // Non-mail types skip the fetch and open the detail screen straight from
                        // the event's own fields.
                        goToDetail(wbDataId, type, msgId, mailSeId, messageID, context, false);
                    }
                } else if(StringUtils.isNotEmpty(wbDataId)) {
                    // With no type the route can't be chosen from the event, so the record is
                    // fetched and its own id and type are used; when wbDataId is also empty, only
                    // the read flag is sent.
                    WbDataModel.getInstance().wbRecordGet(wbDataId, new WbMailHcAsyncTaskPostExe<WbDataModel.WbRecordGetRet>() {
                        @Override
                        public void ok2(WbDataModel.WbRecordGetRet wbRecordGetRet) {
                            WbRecord wbRecord = wbRecordGetRet.getWbRecord();
                            if (wbRecord == null) {
                                Toast t = Toast.makeText(context, R.string.wb_msgDeletedTip, Toast.LENGTH_SHORT);
                                t.show();
                                ((BaseLocalActivity) context).gapiHideLoadingAlert(MsgCenterMainFrag.TAG_LOADING);
                            } else {
                                JSONObject detailMsgBody = new JSONObject();
                                try {
                                    detailMsgBody.put("from", "otherApp");
                                    detailMsgBody.put("enterPageName", getResources().getString(R.string.wb_message));
                                    detailMsgBody.put("searchCondNarrow", new JSONObject());

                                    JSONArray wbRecordsj = new JSONArray();
                                    JSONObject wbj = new JSONObject();
                                    // Unlike goToDetail, this body takes the id and type from the
                                    // fetched record and carries no mailDetailVos or its position
                                    // field.
                                    wbj.put("wbDataId", wbRecord.getWbDataId());
                                    wbj.put("type", wbRecord.getType());
                                    wbRecordsj.put(wbj);

                                    detailMsgBody.put("wbRecords", wbRecordsj);
                                    detailMsgBody.put("curWbRecordPox", 0);

                                    IGcontext.ProcParam pp = new IGcontext.ProcParam(WbDetailActivity.class.getName(), null, detailMsgBody, null, null);
                                    ((BaseLocalActivity) context).gapiSendMsgToProc(pp);
                                } catch (Exception e) {
                                    Log.e(getLogTag(), "", e);
                                }
                            }
                        }
                    });
                }
            }
    }
}
