/*
 * Base for the wb models: it builds the "/wb" URL prefix on the common HTTP host and offers two
 * helpers, one that wraps a parameter map as a single JSON query value and one that joins items
 * into a delimited string.
 */
package com.zentevio.mobile.wb2.model;

import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseApplication;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseWbModel extends BaseModel {
	protected final String urlPre = BaseApplication.httpCommonHost() + "/wb";

	/**
	 * 生成httpcomponent query param
	 * 
	 * @param json
	 * @return
	 */
	protected Map<String, Object> genHcParams(Map<String, Object> json) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Gson serializes the whole map into one JSON string, stored under the single "jsonParams"
		// key.
		parameters.put("jsonParams", MobileJsonUtil.getGson().toJson(json));
		return parameters;
	}
	
	
	/**
	 * The token goes only between items, so [1, 2, 3] with "," gives "1,2,3"; a null or empty
	 * collection gives an empty string.
	 */
	protected <T extends Object> String list2str(Collection<T> items, String splitToken) {
		final StringBuilder ret = new StringBuilder();
		if (items != null) {
			Iterator<T> it = items.iterator();
			while (it.hasNext()) {
				ret.append(it.next().toString());
				if (it.hasNext()) {
					ret.append(splitToken);
				}
			}
		}
		return ret.toString();
	}
}
