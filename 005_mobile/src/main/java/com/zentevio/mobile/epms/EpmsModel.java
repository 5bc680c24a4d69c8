/*
 * Keeps EPMS session state in one process-wide instance from getInstance: the logged-in user id,
 * the contact map, a project list and a left-menu flag. Code that needs the user id queues a
 * listener through listenOnLoginSuccess, and loginSuccess stores the id and then releases every
 * queued listener. login only fetches the id from the host app and hands it to its listener; it
 * does not store it. The request methods post through the global HTTP client and report through
 * the listener or callback they are given.
 */
package com.zentevio.mobile.epms;

import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class EpmsModel extends BaseModel {
	private static EpmsModel instance = null;
	
	/**
	 * Stays null until loginSuccess; getUid throws while it is null.
	 */
	Long userid = null;
	Map<Long, UserInfo> users = new HashMap<Long, UserInfo>();
	
	List<Project> projects;
	
	private boolean LEFT_MENU_READY = false;
	
	public void loginSuccess(long userid) {
		this.userid = userid;
		listenOnLoginSuccess(null);
	}
	
	/**
	 * ConcurrentHashMap allows entries to be removed while its keySet is being iterated, which the
	 * draining loop below relies on.
	 */
	ConcurrentHashMap<Long, OnFetchListener> loginLsns = new ConcurrentHashMap<Long, OnFetchListener> ();
	/**
	 * The listener is added first, so a call made after login fires it at once. Each entry is
	 * removed before it is called, and remove returns null for an entry already taken, so each
	 * listener fires at most once. With no id yet, listeners wait until loginSuccess, which calls
	 * this with null.
	 */
	public void listenOnLoginSuccess(OnFetchListener listener) {
		if(listener!=null) {
			loginLsns.put(UUID.randomUUID().getMostSignificantBits(), listener);
		}
		if(userid != null) {
			for(Long key : loginLsns.keySet()) {
				OnFetchListener lsn = loginLsns.remove(key);
				if(lsn != null) {
					lsn.onFetch(PostType.LOGIN.ordinal(), userid);
				}
			}
		}
	}
	
	public Long getUid() {
		if(userid == null) {
			throw new IllegalStateException();
		}
		return userid;
	}
	public UserInfo getContact(Long uid) {
		return users.get(uid);
	}
	/**
	 * Returns the live map, not a copy, so changes made by the caller affect the model.
	 */
	public Map<Long, UserInfo> getContactMap() {
		return users;
	}
	/**
	 * Builds a new map holding only users whose status is 1; a null or empty contact map gives an
	 * empty result.
	 */
	public Map<Long, UserInfo> getAvalibleContacts() {
		Map<Long, UserInfo> idUserMap = new HashMap<Long, UserInfo>();
		if (null != users && users.size() !=0){
			Collection<UserInfo> vals =  users.values();
			Iterator<UserInfo> us = vals.iterator();
			while(us.hasNext()) {
				UserInfo user = us.next();
				if(user.getUserStatus()==1){   //状态为1表示用户已激活
					idUserMap.put(user.getUserId(), user);
				}
			}
		}
		return idUserMap;
	}
	public void setContact(Map<Long, UserInfo> users) {
		this.users = users;
	}


	/**
	 * Asks the OS app for loginUserInfo and, when it is present, passes a map holding its userId
	 * under "uid" to fetchLsn; when it is absent, fetchLsn is never called.
	 */
	public void login(String methodInvokeKey, final OnFetchListener fetchLsn) {
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fetchLsn);

		String url = BaseApplication.httpCommonHost()+"/epms/sso/ssoAction";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("method_invoke_key", methodInvokeKey);
		parameters.put("state", "login");
		parameters.put("mobile","mobile");
		
		IGcontext gcontext = BaseApplication.getApp().getApplicationAsGcontext();
		JSONObject appParamMsgBody = new JSONObject();
		gcontext.gapiSetFuncToJson(appParamMsgBody, "cb", new IGcontext.JsonFunc() {
			
			@Override
			public void exe(JSONObject o) {
				JSONObject loginUserInfo = o.optJSONObject("loginUserInfo");
				if (loginUserInfo == null) {
					return;
				}
				Map<String, Object> retobj=new HashMap<String, Object>();
				retobj.put("uid", loginUserInfo.optLong("userId"));
				fetchLsn.onFetch(PostType.LOGIN.ordinal(), retobj); 
			}
		});
		gcontext.gapiSendMsgToApp(new IGcontext.AppParam(IGcontext.AppParam.NAME_OS,
				"os.loginUserInfoGet", appParamMsgBody));
	}
	
	public boolean isLeftMenuReady() {
		return LEFT_MENU_READY;
	}
	public void setLeftMenuReady(boolean LEFT_MENU_READY) {
		this.LEFT_MENU_READY = LEFT_MENU_READY;
	}
	
	/**
	 * Posts to EpmsConstants.copy2AppAttachment, so initUrl must already have run; the reply is
	 * parsed as an EpmsRestapiRes of a map.
	 */
	public void copy2AppAttachment(Long attid, Long pCreatorUid,
			OnFetchListener fetchLsn) {
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fetchLsn);
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("itemId", attid);
		parameters.put("pCreatorUid", pCreatorUid);

		HcFactory.getGlobalHc()
				.postAsyn(
						PostType.LOGIN.ordinal(),
						EpmsConstants.copy2AppAttachment,
						true,
						parameters,
						new TypeToken<EpmsRestapiRes<Map<String, Object>>>() {
						}, fetches);
	}
	public void listRoleBigproject(OnFetchListener fetchLsn) {
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fetchLsn);
		String url = EpmsConstants.HOST+"listRoleBigproject";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		HcFactory.getGlobalHc().postAsyn(
						PostType.LIST_BIGPROJECT_ROLE.ordinal(),
						url,
						parameters,
						new TypeToken<EpmsRestapiRes<Map<String, Object>>>() {
						}, fetches);
	}
	/* 判断是否有权限 */
	public void judgePermission(Long projectId, Long taskId,
			HcAsyncTaskPostExe<Map<String, Integer>> callback) {
		String url = EpmsConstants.QIYEHOME
				+ "/epms/mobile/judgePermissionForMobileAction.json";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// Null ids are left out of the request instead of being sent as empty values.
		if (projectId != null) {
			parameters.put("pId", projectId);
		}
		if (taskId != null) {
			parameters.put("tId", taskId);
		}
		HcFactory.getGlobalHc().postAsyn(url, parameters,
				new TypeToken<ZentevioRestapiRes<Map<String, Integer>>>() {
				}, callback);
	}
	@Override
	public void destroyModel() {
		instance = null;
	}
	/**
	 * Synchronized so two threads calling at once cannot create two instances.
	 */
	public static synchronized EpmsModel getInstance() {
		if (instance == null) {
			instance = new EpmsModel(); 
		}

		return instance;
	}
}
