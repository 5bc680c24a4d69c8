/*
 * Delegates JSON conversion in both directions to the Gson instance shared by MobileJsonUtil.
 */
package com.zentevio.mobile.gcd2.util.json;

import com.zentevio.mobile.util.MobileJsonUtil;

public class DyJsonUtil{
	
	 public static <T> T parseObject(String text, Class<T> clazz){
		return MobileJsonUtil.getGson().fromJson(text, clazz);
	 }
	 
	 public static String toJSONString(Object obj) throws Exception {
		 return MobileJsonUtil.getGson().toJson(obj);
	 }
}
