/*
 * Base class for CRM activities. It puts the login user into the CrmModel singleton before the
 * subclass's three-argument doOnCreate runs, and it starts CrmService on every resume. getContact
 * serves the contact map from CrmModel's cache, or fills it from two OS requests whose replies
 * join through contactsync. loadAppVar runs the manager and belonging-user fetches side by side
 * and fires ET_APP_VAR_READY once both have succeeded, using the boolean fields below as shared
 * state.
 */
package com.zentevio.mobile.crm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.crm.model.UserModel;
import com.zentevio.mobile.crm.service.CrmSrv;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseActivity extends GActivity {
	protected Map<Long, UserInfo> users;
	
	/**
	 * isAppVarReady latches once both lists have loaded. The next two flags record each list on
	 * its own. gettingAppVar marks a request pair that is still in flight.
	 */
	private boolean isAppVarReady = false;
	private boolean hasLoadedManagers = false;
	private boolean hasLoadedBelongUsers = false;
	private boolean gettingAppVar = false;

	//begin---------load contact dialog----------
	protected SyncSymbal contactsync = new SyncSymbal();
	//end-----------load contact dialog----------

	protected abstract void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody);

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// This must come before the subclass's doOnCreate, because CrmModel.getUid reads this
		// login user.
		CrmModel.getInstance().setLoginUserInfo(((BaseApplication) getApplication()).getLoginUserInfo());
		doOnCreate(savedInstanceState, gapiGetInitEventId(), gapiGetInitMessageBody());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent serviceIntent = new Intent(this, CrmSrv.class);
		// Starting an already running service only delivers another start command to it, so
		// calling this on each resume is harmless.
		startService(serviceIntent);
	}

	public void openContact(UserInfo user) {

		try {
			JSONObject messageBody = new JSONObject();
			messageBody.put("userId", user.getUserId());

			// Sends the user id to the card activity. A JSON error is logged, and no message is
			// sent.
			IGcontext.ProcParam p = new IGcontext.ProcParam("com.zentevio.mobile.contact.activity.local.CardInfoActivity", "", messageBody, null, null);
			gapiSendMsgToProc(p);
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
	}

	public void getContact(final OnFetchListener listener) {
		// This is CrmModel's own map object, so every put below writes straight into the cache,
		// even before setContact is called.
		users = CrmModel.getInstance().getContactMap();
		// An empty cache triggers the two loads. Otherwise the listener is called at once, on the
		// caller's thread.
		if(users.size()<1){
			// Both request types are registered before sending. Each reply adds its own type and
			// then checks, so whichever reply satisfies check() delivers the map.
			contactsync.lock(PostType.OS_LOADSTAFFS, PostType.OS_LOADCOMPANY);
			JSONObject  staffMessageBody = new JSONObject();
			gapiSetFuncToJson(staffMessageBody, "cb",new IGcontext.JsonFunc(){
				public void exe(JSONObject o){
					contactsync.add(PostType.OS_LOADSTAFFS);
                    JSONArray ja = o.optJSONArray("staffs");
                    // The reply must carry a staffs array. Each element is parsed by Gson into a
                    // UserInfo keyed by user id, so a duplicate id overwrites the earlier entry.
                    for(int i = 0 ; i < ja.length(); i++){
                        JSONObject jo = ja.optJSONObject(i);
                        UserInfo user = MobileJsonUtil.getGson().fromJson(jo.toString(), UserInfo.class);
                        users.put(user.getUserId(), user);
                    }
					if(contactsync.check()){
						listener.onFetch(PostType.OS_CONTACT.ordinal(), users);
						CrmModel.getInstance().setContact(users);
					}
				}
		    });
			
			JSONObject  companyMessageBody = new JSONObject();
			gapiSetFuncToJson(companyMessageBody, "cb",new IGcontext.JsonFunc(){
				public void exe(JSONObject o){
					contactsync.add(PostType.OS_LOADCOMPANY);
					// The company reply must hold a company object. It is stored in the same map
					// as one more UserInfo.
					UserInfo user = MobileJsonUtil.getGson().fromJson(o.opt("company").toString(), UserInfo.class);
					users.put(user.getUserId(), user);
					if(contactsync.check()){
						listener.onFetch(PostType.OS_CONTACT.ordinal(), users);
						CrmModel.getInstance().setContact(users);
					}
				}
		    });
			
			// Both callbacks are attached to their bodies before either request is sent, so each
			// reply finds its cb.
			gapiSendMsgToApp(new IGcontext.AppParam(IGcontext.AppParam.NAME_OS, "os.loadStaffs", staffMessageBody));
			gapiSendMsgToApp(new IGcontext.AppParam(IGcontext.AppParam.NAME_OS, "os.loadCompany", companyMessageBody));
			
			
		}else{
			listener.onFetch(PostType.OS_CONTACT.ordinal(), users);
		}
	}
	
	protected void loadAppVar(){
		// Once ready, later calls fire the event again without refetching.
		if(isAppVarReady){
			gapiFireGlobalEvt("ET_APP_VAR_READY",null);
		}else if(!gettingAppVar){
			gettingAppVar = true;
			UserModel.getInstance().listManager(new OnFetchListener() {
				@Override
				public void statusCodeErr(ZentevioRestapiRes arg0) { gettingAppVar = false; }
				@Override
				public void ohterErr(int arg0, Exception arg1) { gettingAppVar = false; }
				@Override
				public void onFetch(int arg0, Object arg1) {
					hasLoadedManagers = true;
					Log.i(getLogTag(), "listManager done:" + (hasLoadedManagers && hasLoadedBelongUsers));
					// Both onFetch handlers run this test, so the event fires from whichever fetch
					// finishes second, in either order.
					if( hasLoadedManagers && hasLoadedBelongUsers){
						isAppVarReady = true;
						gettingAppVar = false;
						gapiFireGlobalEvt("ET_APP_VAR_READY",null);
					}
				}
			});
			UserModel.getInstance().listBelongUid(new OnFetchListener() {
				@Override
				public void statusCodeErr(ZentevioRestapiRes arg0) {
					gettingAppVar = false;
				}
				@Override
				public void ohterErr(int arg0, Exception arg1) {
					gettingAppVar = false;
				}
				@Override
				public void onFetch(int arg0, Object arg1) {
					hasLoadedBelongUsers = true;
					Log.i(getLogTag(), "listBelongUid done:" + (hasLoadedManagers && hasLoadedBelongUsers));
					if( hasLoadedManagers && hasLoadedBelongUsers){
						isAppVarReady = true;
						gettingAppVar = false;
						gapiFireGlobalEvt("ET_APP_VAR_READY",null);
					}
				}
			});
		}
	}
}
