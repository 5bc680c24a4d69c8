/*
 * Base activity for the module. It routes creation to a three-argument doOnCreate with the
 * framework's initial event id and message body, opens a contact card in another process by user
 * id, and starts EpmsSrv on every resume. getContact serves the contact map cached in EpmsModel;
 * if it is empty, it fetches staff and company through two OS messages whose callbacks fill that
 * map.
 */
package com.zentevio.mobile.epms;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zentevio.mobile.epms.service.EpmsSrv;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseActivity extends GActivity {
	protected Map<Long, UserInfo> users;
	protected SyncSymbal contactsync = new SyncSymbal();

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		doOnCreate(savedInstanceState, gapiGetInitEventId(),
				gapiGetInitMessageBody());
	}

	/**
	 * Failures while building or sending the message are only logged.
	 */
	public void openContact(UserInfo user) {
		JSONObject jo;
		try {
			jo = new JSONObject();
			jo.put("userId", user.getUserId());
			IGcontext.ProcParam p = new IGcontext.ProcParam(
					"com.zentevio.mobile.contact.activity.local.CardInfoActivity",
					"", jo, null, null);
			this.gapiSendMsgToProc(p);
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}

	}

	/**
	 * getContact info
	 */
	public void getContact(final OnFetchListener listener) {
		// users is the map held by EpmsModel, so the callbacks below fill it in place.
		users = EpmsModel.getInstance().getContactMap();

		if (users.size() < 1) {
			// Both post types are locked before either message is sent. Each callback adds its own
			// type, and the listener is called and the map saved only once contactsync.check()
			// passes.
			contactsync.lock(PostType.OS_LOADSTAFFS, PostType.OS_LOADCOMPANY);
			JSONObject staffMessageBody = new JSONObject();

			gapiSetFuncToJson(staffMessageBody, "cb", new IGcontext.JsonFunc() {
				@Override
				public void exe(JSONObject o) {
					contactsync.add(PostType.OS_LOADSTAFFS);
					JSONArray ja = o.optJSONArray("staffs");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.optJSONObject(i);
						UserInfo user = MobileJsonUtil.getGson().fromJson(
								jo.toString(), UserInfo.class);
						users.put(user.getUserId(), user);
					}
					if (contactsync.check()) {
						listener.onFetch(PostType.OS_CONTACT.ordinal(), users);
						EpmsModel.getInstance().setContact(users);
					}
				}
			});

			JSONObject companyMessageBody = new JSONObject();
			gapiSetFuncToJson(companyMessageBody, "cb", new IGcontext.JsonFunc() {
				@Override
				public void exe(JSONObject o) {
					contactsync.add(PostType.OS_LOADCOMPANY);

					// The company is stored in the same map as a UserInfo, keyed by its user id.
					UserInfo user = MobileJsonUtil.getGson().fromJson(
							o.opt("company").toString(), UserInfo.class);
					users.put(user.getUserId(), user);
					
					if (contactsync.check()) {
						listener.onFetch(PostType.OS_CONTACT.ordinal(), users);
						EpmsModel.getInstance().setContact(users);
					}
				}
			});

			gapiSendMsgToApp(new IGcontext.AppParam(IGcontext.AppParam.NAME_OS,"os.loadStaffs", staffMessageBody));
			gapiSendMsgToApp(new IGcontext.AppParam(IGcontext.AppParam.NAME_OS,"os.loadCompany", companyMessageBody));
		}else{
			// A non-empty cache is handed over at once, with no OS messages.
			listener.onFetch(PostType.OS_CONTACT.ordinal(), users);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Started on each resume; starting a running service again only delivers another start
		// command.
		Intent intent = new Intent();
		intent.setClassName(this, EpmsSrv.class.getName());
		startService(intent);
	}

	protected abstract void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody);

}
