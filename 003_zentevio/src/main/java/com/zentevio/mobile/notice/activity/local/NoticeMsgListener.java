/*
 * Turns an incoming app message into a request to open NoticeActivity. It wraps the event id and
 * the body under "centerMsgBody" so that NoticeActivity can read the notice id from there.
 */
package com.zentevio.mobile.notice.activity.local;

import android.content.Context;
import android.util.Log;

import com.zentevio.mobile.Reg;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class NoticeMsgListener extends Reg.AppMsgListener {

    public NoticeMsgListener() {
    }

    @Override
    protected void msgNotify(String app, String eventId, JSONObject messageBody, Context context) {
        
        try{
            JSONObject m=new JSONObject();
            // A null event id is stored as an empty string.
            m.put("event", StringUtils.trimToEmpty(eventId));
            m.put("messageBody", messageBody);
            
            JSONObject m2=new JSONObject();
            m2.put("centerMsgBody", m);
            
            IGcontext.ProcParam pp=new IGcontext.ProcParam(NoticeActivity.class.getName(), null, m2, null, null);
            // The context must be a BaseLocalActivity. Otherwise the cast throws, and the
            // exception is only logged.
            BaseLocalActivity activity=(BaseLocalActivity)context;
            activity.gapiSendMsgToProcNotAnim(pp);
        }catch(Exception e){
            Log.e(this.getLogTag(), "", e);
        }
    }

}
