/*
 * Handles the login step. onStart shows a loading alert and sends a "userLoginAppCheck" message to
 * the host app, with a callback attached. The callback hands the returned key to doLogin, and
 * EpmsModel reports the result back through onFetch. On a LOGIN result, onFetch records it in
 * symbal, stores the user id, hides the alert, opens RunningTaskActivity and closes this screen.
 */
package com.zentevio.mobile.epms;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zentevio.mobile.epms.running.RunningTaskActivity;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class HelloAndroidActivity extends BaseActivity implements OnFetchListener,View.OnClickListener
{
	/**
	 * Counts finished requests by type; onFetch adds LOGIN and onClick checks for it.
	 */
	private SyncSymbal symbal = new SyncSymbal();
    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject intentData)
    {
    	
    	this.setContentView(R.layout.l_epms_hello);
    	
    }

    @Override
    protected void onStart()
    {
    	super.onStart();
    	this.gapiShowLoadingAlert(getLogTag());
   	
   		JSONObject messageBody = new JSONObject();
   		try
   		{
   			messageBody.put("client_id", "YOUR_CLIENT_ID");
   			IGcontext.AppParam af = new IGcontext.AppParam(
					IGcontext.AppParam.NAME_OS, "userLoginAppCheck",
					messageBody);
			// The callback is stored in messageBody under "cb" before the message is sent, so the
			// host's reply reaches exe and then doLogin.
			gapiSetFuncToJson(messageBody, "cb", new IGcontext.JsonFunc()
   			{
   				
   				@Override
   				public void exe(JSONObject data)
   				{
   				    doLogin(data);
   					Log.i(getLogTag(), data.toString());
   				}
   			});
   			this.gapiSendMsgToApp(af);
   			
   		}
   		catch (JSONException e)
		{
   			Log.e(getLogTag(), "",e);
		}

   		
    }

    @Override
    protected void onDestroy()
    {
   
    	super.onDestroy();
      
    }
    
    
    @Override
    public void onClick(View v)
    {
    	if(!symbal.check(PostType.LOGIN))
    	{}
    	
    }


	@Override
	public void onFetch(int posttype, Object data)
	{
		if( posttype== PostType.LOGIN.ordinal())
		{
			symbal.add(PostType.LOGIN);
			// The uid goes through its string form into BigDecimal, so "1234" and "1234.0" both
			// give 1234 from longValue.
			BigDecimal uid = new BigDecimal(((Map)data).get("uid").toString());
			
			EpmsModel.getInstance().loginSuccess(uid.longValue());
			
			JSONObject messageBody = new JSONObject();

			IGcontext.ProcParam p= new IGcontext.ProcParam(
					RunningTaskActivity.class.getName(), "",
					messageBody,null,null);
			// The alert is hidden and RunningTaskActivity is requested before this process is
			// closed.
			this.gapiHideLoadingAlert(getLogTag());
			this.gapiSendMsgToProcNotAnim(p);
			this.gapiProcClose();
		}
	}


	@Override
	public void ohterErr(int httpCode, Exception e)
	{
	}


	@Override
	public void statusCodeErr(ZentevioRestapiRes ret)
	{
	}
	
	/**
	 * Passes this activity as the listener, so the login result arrives in onFetch; optString
	 * yields an empty string when the key is absent.
	 */
	public void doLogin(JSONObject p)
	{
		EpmsModel.getInstance().login(
				p.optString("method_invoke_key"),this);
	}
}
