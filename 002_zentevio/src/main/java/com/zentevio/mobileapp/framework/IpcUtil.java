/*
 * Returns the text after a funcId's first '@', or an empty string.
 */
package com.zentevio.mobileapp.framework;

public class IpcUtil {

	public static String getListenActionFromFuncId(String funcId) {
		int idx = funcId.indexOf('@');
		return idx > -1 ? funcId.substring(idx + 1) : "";
	}

}
