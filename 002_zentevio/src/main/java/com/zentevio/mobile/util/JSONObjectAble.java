/*
 * Base for beans that become org.json objects by serialising with the shared Gson and reparsing
 * the text; failures are logged under getLogTag and rethrown unchecked.
 */
package com.zentevio.mobile.util;

import android.util.Log;

import com.zentevio.mobile.library.base.NotObscure;

import org.json.JSONObject;

public abstract class JSONObjectAble implements NotObscure {
	
	protected String getLogTag(){
		return this.getClass().getSimpleName();
	}

	
	public JSONObject toJSONObject() {
		try {
			return new JSONObject(MobileJsonUtil.getGson().toJson(this));
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
			throw new RuntimeException();
		}
	}
}
