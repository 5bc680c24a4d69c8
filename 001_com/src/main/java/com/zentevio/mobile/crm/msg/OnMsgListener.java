/*
 * Callback that receives a map from integer keys to integer values.
 */
package com.zentevio.mobile.crm.msg;

import java.util.Map;

public interface OnMsgListener {
	void onmsg(Map<Integer,Integer> map);
}
