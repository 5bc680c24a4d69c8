/*
 * Static helpers for a list screen of records. They turn paging and filter input into a
 * search-condition JSON, and route a tapped record to the right screen through the activity's
 * message-to-process call. Mail drafts are fetched from the server before the write-mail screen
 * opens. Other mail opens a detail or session screen, other non-draft records open a detail
 * screen, and drafts of task, activity, vote or approval open their edit screens. Detail screens
 * get the search condition, a slim id-and-type copy of the whole list, and the tapped record's
 * position in it.
 */
package com.zentevio.mobile.wb2.util;

import android.content.res.Resources;
import android.util.Log;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbFolderList;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.edit.oa.OaActivityEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaApprovalEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaTaskEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaVoteEditActivity;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.model.WbMailModel;
import com.zentevio.mobile.wb2.session.WbMailSessionActivity;
import com.zentevio.mobile.wb2.writemail.WriteMailActivity;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListUtil {
    
    private static final String TAG_LOAD = "loading";

    private static String getLogTag() {
        return ListUtil.class.getSimpleName();
    }
    
    private static Resources getResources() {
        return BaseApplication.getApp().getResources(); 
    }
    
    /**
     * Returns null instead of throwing if building the JSON fails. A null advancedQuery simply
     * leaves that key out.
     */
    public static JSONObject genSearchCond(String tagSelect, Integer start,String wbDataType, WbDataModel.AdvancedQuery advancedQuery, int pageSize) {
        JSONObject ret = null;
        try {
            ret = new JSONObject();
            ret.put("tagSelect", tagSelect);
            ret.put("start", start);
            ret.put("wbDataType", wbDataType);
            ret.put("pageSize", pageSize);
            if(advancedQuery != null) {
                ret.put("advancedQuery", advancedQuery.toJSONObject());
            }
        } catch(Exception e) {
            Log.e(getLogTag(), "", e);
            ret = null;
        }
        return ret;
    }
    
    /**
     * searchCond must be non-null on every non-draft path, because optString is called on it.
     * wbRecords must be non-null for the id loop.
     */
    public static void tapNav(final BaseLocalActivity activity,final  WbFolderList folderListData, 
            final WbRecord wbRecord, List<WbRecord> wbRecords, final JSONObject searchCond, String fromInput) throws Exception {
        // Shown before any branch. The async draft path hides it in its callbacks, and the
        // synchronous paths hide it right after sending.
        activity.gapiShowLoadingAlert(TAG_LOAD);
        
        // A blank or null fromInput falls back to the default source name passed on as "from".
        String from = fromInput;
        if (StringUtils.isBlank(from)) {
            from = "wbDataList";
        }
        String wbId = wbRecord.getWbDataId();
        // Ids in list order. This lets the tapped record's position be looked up below.
        List<String> wbIds = new ArrayList<String>();
        for(WbRecord r : wbRecords) {
            wbIds.add(r.getWbDataId());
        }
        // Mail has three routes: a draft never sent and not auto-sending is loaded first and then
        // edited; a one-mail record opens the detail screen; any other count opens the session
        // screen.
        if (StringUtils.equals(wbRecord.getType(), WbConstants.WB_TYPE_MAIL)) {
            // 邮件
            if(wbRecord.isDraft() && wbRecord.getNum() == 0L && !wbRecord.isAutoSend()) {
            	// 直接进编辑框
            	WbMailModel.getInstance().grpGet(wbRecord.getObjId(), wbRecord.getWbDataId(), new WbMailHcAsyncTaskPostExe<WbMailModel.GrpGetRet>() {
            		@Override
            		protected void ok2(WbMailModel.GrpGetRet data) {
            			try {
            				JSONObject messageBody = new JSONObject();
            				// Uses the first mail of the session. An empty list throws here; the
            				// catch logs it and hides the loading alert.
            				messageBody.put("msgId", data.getMailSession().getMails().get(0));
            				messageBody.put("mailSeId", wbRecord.getObjId());
            				messageBody.put("wbDataId", wbRecord.getWbDataId());
            				BaseLocalActivity.gapiSetAuth2MessageBody(messageBody);
            				
            				IGcontext.ProcParam procParam = new IGcontext.ProcParam(
            						WriteMailActivity.class.getName(), null, messageBody, null, null);
            				activity.gapiSendMsgToProc(procParam);
            				activity.gapiHideLoadingAlert(TAG_LOAD);
            			} catch(Exception e) {
            				Log.e(getLogTag(), "", e);
            				activity.gapiHideLoadingAlert(TAG_LOAD);
            			}
            		}
            		
            		@Override
            		protected void ohterErr2(int httpCode, Exception e) {
            			// Runs the base error handling first, then clears the loading alert so it
            			// does not stay up after a failed fetch.
            			super.ohterErr2(httpCode, e);
            			activity.gapiHideLoadingAlert(TAG_LOAD);
            		}

            		@Override
            		protected void statusCodeErr2(WbMailModel.GrpGetRet ret) {
            			super.statusCodeErr2(ret);
            			activity.gapiHideLoadingAlert(TAG_LOAD);
            		}
            	});
            } else {
                // A count of exactly 1 goes to the single-record detail view. Any other non-draft
                // count, including 0, opens the session screen.
                if(wbRecord.getNum() == 1) {
                    String tagSelect = searchCond.optString("tagSelect");
                    JSONObject messageBody = new JSONObject();
                    messageBody.put("from", from);
                    if(StringUtils.isNotBlank(tagSelect)) {
                        // Names the entry page after the selected tag. Without a tag the tap is
                        // taken to come from a search, so the search label is used.
                        messageBody.put("enterPageName", WbUtil.getTagName(tagSelect, folderListData));
                    } else {
                        messageBody.put("enterPageName", getResources().getString(R.string.wb_btns_search));
                    }
                    messageBody.put("searchCondNarrow", searchCond);
                    messageBody.put("wbRecords", narrowWbRecords(wbRecords));
                    // Position of the tapped id in the list. For example, ids [a, b, c] with wbId
                    // b gives 1, and an id not in the list gives -1.
                    messageBody.put("curWbRecordPox", ArrayUtils.indexOf(wbIds.toArray(), wbId));

                    // With org.json, putting a null value removes the key, so these two keys end
                    // up absent from the message.
                    messageBody.put("mailDetailVos", null);
                    messageBody.put("curMailDetailVoPox", null);
                    
                    activity.gapiSendMsgToProc(new IGcontext.ProcParam(WbDetailActivity.class.getName(), null, messageBody, null, null));
                } else {
                    JSONObject messageBody = new JSONObject();
                    messageBody.put("wbRecord", wbRecord.toJSONObject());
                    
                    activity.gapiSendMsgToProc(new IGcontext.ProcParam(WbMailSessionActivity.class.getName(), null, messageBody, null, null));
                }
                activity.gapiHideLoadingAlert(TAG_LOAD);
            }
        } else {
        	boolean isDraft = false;
        	// Auto-send drafts count as non-drafts here, so they open in the detail view rather
        	// than an editor.
        	isDraft = wbRecord.isDraft() && !wbRecord.isAutoSend();
        	if(!isDraft){
        		String tagSelect = searchCond.optString("tagSelect");
        		JSONObject messageBody = new JSONObject();
        		messageBody.put("from", from);
        		if(StringUtils.isNotBlank(tagSelect)) {
        			messageBody.put("enterPageName", WbUtil.getTagName(tagSelect, folderListData));
        		} else {
        			messageBody.put("enterPageName", getResources().getString(R.string.wb_btns_search));
        		}
        		messageBody.put("searchCondNarrow", searchCond);
        		messageBody.put("wbRecords", narrowWbRecords(wbRecords));
        		messageBody.put("curWbRecordPox", ArrayUtils.indexOf(wbIds.toArray(), wbId));
        		
        		messageBody.put("mailDetailVos", null);
        		messageBody.put("curMailDetailVoPox", null);
        		
        		activity.gapiSendMsgToProc(new IGcontext.ProcParam(WbDetailActivity.class.getName(), null, messageBody, null, null));
        	}else{
        		// Each draft type opens its own edit screen with the full record. A draft of any
        		// other type sends nothing, but the alert is still hidden below.
        		if(StringUtils.equals(wbRecord.getType(), WbConstants.WB_TYPE_TASK)){
        			JSONObject messageBody = new JSONObject();
                    messageBody.put("wbRecord", wbRecord.toJSONObject());
                    
                    activity.gapiSendMsgToProc(new IGcontext.ProcParam(OaTaskEditActivity.class.getName(), null, messageBody, null, null));
        		} else if(StringUtils.equals(wbRecord.getType(), WbConstants.WB_TYPE_ACTIVITY)){
        			JSONObject messageBody = new JSONObject();
                    messageBody.put("wbRecord", wbRecord.toJSONObject());
                    
                    activity.gapiSendMsgToProc(new IGcontext.ProcParam(OaActivityEditActivity.class.getName(), null, messageBody, null, null));
        		} else if(StringUtils.equals(wbRecord.getType(), WbConstants.WB_TYPE_VOTE)){
        			JSONObject messageBody = new JSONObject();
                    messageBody.put("wbRecord", wbRecord.toJSONObject());
                    
                    activity.gapiSendMsgToProc(new IGcontext.ProcParam(OaVoteEditActivity.class.getName(), null, messageBody, null, null));
        		} else if(StringUtils.equals(wbRecord.getType(), WbConstants.WB_TYPE_APPROVAL)){
        			JSONObject messageBody = new JSONObject();
                    messageBody.put("wbRecord", wbRecord.toJSONObject());
                    
                    activity.gapiSendMsgToProc(new IGcontext.ProcParam(OaApprovalEditActivity.class.getName(), null, messageBody, null, null));
        		}
        	}
            activity.gapiHideLoadingAlert(TAG_LOAD);
        }
    }
    
    /**
     * Keeps only id and type per record to keep the message small. A null list gives an empty
     * array.
     */
    public static JSONArray narrowWbRecords(List<WbRecord> wbRecords) {
        JSONArray ret = new JSONArray();
        if(wbRecords != null) {
            for(int i = 0; i < wbRecords.size(); i++) {
                JSONObject o = new JSONObject();
                WbRecord r = wbRecords.get(i);
                try {
                    o.put("wbDataId", r.getWbDataId());
                    o.put("type", r.getType());
                    // Put by index so positions match the ids list used for curWbRecordPox. If one
                    // record fails, its slot is skipped, and a later put pads the gap with null.
                    ret.put(i, o);
                } catch(Exception e) {
                    Log.e(getLogTag(), "", e);
                }
            }
        }
        
        return ret;
    }

}
