/*
 * Holder that pairs a raw Gson JsonObject fileMessage, null by default, with a Long count.
 */
package com.zentevio.mobile.gcd2.model.rt;

import com.zentevio.mobile.util.JSONObjectAble;
import com.google.gson.JsonObject;

public class FileMessageRT extends JSONObjectAble {
	public JsonObject fileMessage=null;
	public Long count;
	public FileMessageRT() {
	}
	
	
}
