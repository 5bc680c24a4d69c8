/*
 * Lazily created singleton that requests the custom list for a given type from the
 * listCustomAction endpoint. One overload wraps the caller's OnFetchListener and passes it to the
 * global client with the LOAD_CUSTOM post type. The other hands an HcAsyncTaskPostExe straight
 * through. Both send only the type parameter and expect a ZentevioRestapiRes wrapping ListCustom.
 */
package com.zentevio.mobile.crm.model;

import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.contact.ListCustom;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <pre>
 * 自定义列、字段
 * </pre>
 * 
 */
public class CustomModel extends BaseModel {
	private static CustomModel instance = null;

	/**
	 * 加载自定义列表
	 */
	public void listCustom(int type, final OnFetchListener fetchLsn) {
		// Errors are passed on to fetchLsn as they are; success is tagged
		// LOAD_CUSTOM.
		OnFetchListener fonFetch = new OnFetchListener() {
			public void ohterErr(int httpCode, Exception ex) {
				fetchLsn.ohterErr(httpCode, ex);
			}

			public void statusCodeErr(ZentevioRestapiRes varRet) {
				fetchLsn.statusCodeErr(varRet);
			}

			public void onFetch(int posttype, Object object) {
				fetchLsn.onFetch(PostType.LOAD_CUSTOM.ordinal(), object);
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = CrmConstants.HOST + "custom/listCustomAction.json";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("type", type);
		// The anonymous TypeToken subclass keeps the generic response type available at runtime,
		// so Gson can parse the reply into ZentevioRestapiRes<ListCustom>.
		HcFactory.getGlobalHc().postAsyn(PostType.LOAD_CUSTOM.ordinal(), url, parameters,
				new TypeToken<ZentevioRestapiRes<ListCustom>>() {
				}, fetches);
	}

	/**
	 * 加载自定义列表
	 */
	public void listCustom(int type, HcAsyncTaskPostExe<ListCustom> hcAsyncTaskPostExe) {
		String url = CrmConstants.HOST + "custom/listCustomAction.json";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("type", type);
		HcFactory.getGlobalHc().postAsyn(url, parameters,
				new TypeToken<ZentevioRestapiRes<ListCustom>>() {
				}, hcAsyncTaskPostExe);
	}

	public void destroyModel() {
		// Clearing the static reference makes the next getInstance build a fresh model; callers
		// that still hold a reference keep the old one.
		CustomModel.instance = null;
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public synchronized static CustomModel getInstance() {
		if (CustomModel.instance == null) {
			CustomModel.instance = new CustomModel();
		}
		return CustomModel.instance;
	}
}
