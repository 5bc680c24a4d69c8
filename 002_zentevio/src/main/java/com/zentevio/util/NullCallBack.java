/*
 * CallBack whose call ignores the response and always returns null.
 */
package com.zentevio.util;

/**
 * 什么都没做
 */
public class NullCallBack implements CallBack<Object>{

	@Override
	public Object call(String str) {
		return null;
	}

}
