/*
 * Lazily created singleton that fetches saved search conditions of a given type from the server.
 * listSearchCondition posts search_type to the list endpoint and asks for the reply as a
 * ZentevioRestapiRes of ListCondition. A wrapper relays the outcome to the caller's
 * OnFetchListener. destroyModel drops the instance so that the next getInstance builds a new one.
 */
package com.zentevio.mobile.crm.menu;

import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchModel extends BaseModel{
	private static SearchModel instance = null;

	/**
	 * 获取条件筛选列表
	 */
	public void listSearchCondition(final int search_type, final OnFetchListener fetchLsn) {
		// Always reports LIST_SEARCH_CONDITION whatever post type arrives. Errors are passed on
		// to the caller's error callbacks.
		OnFetchListener fonFetch = new OnFetchListener() {
			@Override
			public void onFetch(int posttype, Object obj) {
				fetchLsn.onFetch(PostType.LIST_SEARCH_CONDITION.ordinal(), obj);
			}

			@Override
			public void ohterErr(int httpCode, Exception e) {
				fetchLsn.ohterErr(httpCode, e);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				fetchLsn.statusCodeErr(ret);
			}
		};

		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = CrmConstants.HOST + "searchCondition/listSearchConditionAction.json";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("search_type", search_type);
		// The anonymous TypeToken subclass keeps the generic response type available at runtime
		// for Gson; MenuActivity.onFetch casts the delivered object to ListCondition.
		HcFactory.getGlobalHc().postAsyn(PostType.LIST_SEARCH_CONDITION.ordinal(), url, parameters,
				new TypeToken<ZentevioRestapiRes<ListCondition>>() {
				}, fetches);
	}
	
	@Override
	public void destroyModel() {
		instance = null;
    }
    
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static SearchModel getInstance() {
		if (instance == null) {
			instance = new SearchModel();
		}
		return instance;
	}
}
