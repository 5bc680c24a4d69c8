/*
 * Handles app messages whose id is "openContact" (matched ignoring case) by opening a contact
 * screen from the current activity. A positive "sender" opens CardInfoActivity with that value as
 * "userId"; any other value sends the original message body unchanged to ContactListActivity.
 */
package com.zentevio.mobile.contact;

import android.content.Context;
import android.util.Log;

import com.zentevio.mobile.Reg;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.contact.activity.local.CardInfoActivity;
import com.zentevio.mobile.contact.activity.local.ContactListActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONObject;

public class ContactAppMsgListener extends Reg.AppMsgListener{
	
	@Override
	protected void msgNotify(String appId, String msgId,
			JSONObject messageBody, Context mcontext) {
		if ("openContact".equalsIgnoreCase(msgId))
		{
			// optLong returns 0 when "sender" is missing or not a number, so such messages take
			// the list branch below; both branches require the context to be a BaseLocalActivity.
			long sender=messageBody.optLong("sender");
			
			if (sender>0)
			{
				try
				{
					JSONObject pbody=new JSONObject();
					pbody.put("userId", sender);
					
					IGcontext.ProcParam p = new IGcontext.ProcParam(CardInfoActivity.class.getName(),"",pbody,null,null);
					((BaseLocalActivity) mcontext).gapiSendMsgToProc(p);
				}
				catch(Exception ex)
				{
					Log.e(getLogTag(), "",ex);
				}
			}else
			{
				IGcontext.ProcParam p = new IGcontext.ProcParam(ContactListActivity.class.getName(),"",messageBody,null,null);
				BaseLocalActivity selfa=(BaseLocalActivity) mcontext;
				selfa.gapiSendMsgToProc(p);
			}
			
		}
	}

}
