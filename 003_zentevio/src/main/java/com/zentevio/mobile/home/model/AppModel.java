/*
 * Singleton that asks the app-center service for one app's brief info, the installed app ids and
 * the user's opened app ids. Each method serializes a parameter map into jsonParams and posts it
 * with postAsyn2, expecting a raw JsonObject. In onPostExecute it builds a result with
 * genZentevioRestapiRes, sets data from one response key and passes the result to the caller's
 * callback.
 */
package com.zentevio.mobile.home.model;

import com.zentevio.mobile.Reg;
import com.zentevio.mobile.home.domain.BaseGapp;
import com.zentevio.mobile.home.domain.EtpApp;
import com.zentevio.mobile.home.domain.UserAppBriefInfo;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppModel extends BaseModel {
	
	/**
	 * Gson target for each element of the "userAppActives" array. The three Byte constants give
	 * the openStatus codes, and only STATUS_OPENED is tested in this class.
	 */
	public static class UserAppActive implements Serializable {
		private static final long serialVersionUID = 363246027283779219L;
		public static final Byte STATUS_NOT_OPEN = 0;
		public static final Byte STATUS_OPENED = 1;
		public static final Byte STATUS_EXPIRE = 2;
		public Long id;
		public Long uid;
		public Byte appPayMethod;
		public Long appId;
		public Long aspId;
		public Boolean tried;
		public Byte openStatus;
		public Integer usedMonth;
		public Integer totalMonth;
		public Integer orderNum;
		public Integer validOrderNum;
		public Date expireDate;
		public Integer remainingDays;
		public Integer validAuthMonth;
	}
	
	/**
	 * Fetches the brief info for one app. genZentevioRestapiRes gets the response before the null
	 * check, so it also runs when t is null.
	 */
	public void appBriefInfoCacheGet(Long appId, final HcAsyncTaskPostExe<UserAppBriefInfo> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/appCenterUserWeb/acuser/ajaxAppBriefInfoCacheGet";
		
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("appId", appId);
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Every request sends one form parameter, jsonParams, holding the map as JSON text; for
		// example, appId 42 becomes {"appId":42}.
		parameters.put("jsonParams", MobileJsonUtil.getGson().toJson(json));
		HcFactory.getGlobalHc().postAsyn2(url, parameters, new TypeToken<JsonObject>() {
		}, new AsyncTaskPostExe<JsonObject>() {

			@Override
			protected void onPostExecute(JsonObject t) {
				ZentevioRestapiRes<UserAppBriefInfo> gret = genZentevioRestapiRes(t);
				// When t is null or lacks the key, data keeps whatever genZentevioRestapiRes set,
				// and the callback below still runs.
				if(t != null && t.get("appBriefInfo") != null) {
					gret.setData(MobileJsonUtil.getGson().fromJson(t.get("appBriefInfo"), UserAppBriefInfo.class));
				}
				hcAsyncTaskPostExe.runExecute(gret);
			}
		});
	}
	
	public void appIdsInstalledGet(final HcAsyncTaskPostExe<List<Long>> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/appCenterUserWeb/acuser/ajaxAppIdsInstalledGet";
		
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("start", 0);
		// start 0 with Integer.MAX_VALUE as page size asks for every installed id in one page.
		json.put("pagesize", Integer.MAX_VALUE);
		List<Long> appIdsToCheck = new ArrayList<Long>();
		List<BaseGapp> appList = Reg.getInstance().getAllExApps();
		// Only EtpApp entries add their app id and other BaseGapp types are skipped; if there are
		// none, the list goes out as an empty array.
		for (BaseGapp app : appList) {
			if(app instanceof EtpApp) {
				EtpApp etpApp = (EtpApp) app;
				appIdsToCheck.add(etpApp.getAppId());
			}
		}
		json.put("appIdsToCheck", appIdsToCheck);
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("jsonParams", MobileJsonUtil.getGson().toJson(json));
		HcFactory.getGlobalHc().postAsyn2(url, parameters, new TypeToken<JsonObject>() {
		}, new AsyncTaskPostExe<JsonObject>() {

			@Override
			protected void onPostExecute(JsonObject t) {
				ZentevioRestapiRes<List<Long>> gret = genZentevioRestapiRes(t);
				if(t != null && t.get("appIds") != null) {
					// The anonymous TypeToken keeps List<Long> at run time, so Gson builds Long
					// elements instead of its default Double.
					TypeToken<List<Long>> tt = new TypeToken<List<Long>>() {
					};
					gret.setData((List<Long>) MobileJsonUtil.getGson().fromJson(t.get("appIds"), tt.getType()));
				}
				hcAsyncTaskPostExe.runExecute(gret);
			}
		});
	}
	
	public void userActiveAppIdsGet(final HcAsyncTaskPostExe<List<Long>> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/appCenterUserWeb/acuser/ajaxUserActiveAppsGet";
		
		// No fields are sent, so jsonParams is the empty object {}.
		Map<String, Object> json = new HashMap<String, Object>();
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("jsonParams", MobileJsonUtil.getGson().toJson(json));
		HcFactory.getGlobalHc().postAsyn2(url, parameters, new TypeToken<JsonObject>() {
		}, new AsyncTaskPostExe<JsonObject>() {

			@Override
			protected void onPostExecute(JsonObject t) {
				ZentevioRestapiRes<List<Long>> gret = genZentevioRestapiRes(t);
				// Starting from an empty list means data is never null: it stays empty for a null
				// response, a missing key or no opened apps.
				List<Long> appIds = new ArrayList<Long>();
				if(t != null && t.get("userAppActives") != null) {
					TypeToken<List<UserAppActive>> tt = new TypeToken<List<UserAppActive>>() {
					};
					List<UserAppActive> apps = (List<UserAppActive>) MobileJsonUtil.getGson().fromJson(t.get("userAppActives"), tt.getType());
					if(apps != null) {
						for (UserAppActive app:apps) {
							// Calling equals on the constant tolerates a null openStatus. For
							// example, statuses 1, 0, 2, 1 for ids 10, 11, 12, 13 yield [10, 13].
							if(UserAppActive.STATUS_OPENED.equals(app.openStatus)) {
								appIds.add(app.appId);
							}
						}
					}
				}
				gret.setData(appIds);
				
				hcAsyncTaskPostExe.runExecute(gret);
			}
		});
	}
	
	@Override
	public void destroyModel() {
		// Clears the singleton so the next getInstance builds a fresh model; callers holding the
		// old reference keep using it.
		AppModel.instance = null;
	}
	private static AppModel instance = null;
	private AppModel() {
		
	}
	/**
	 * Synchronized so concurrent first calls cannot create two instances; the constructor is
	 * private, so this is the only way to get one.
	 */
	public static synchronized AppModel getInstance() {
		if(AppModel.instance == null) {
			AppModel.instance = new AppModel();
		}
		return AppModel.instance;
	}
}
