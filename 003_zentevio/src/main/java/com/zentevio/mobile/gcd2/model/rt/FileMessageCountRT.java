/*
 * Holder of a public map from String keys to Long counts, with no initializer.
 */
package com.zentevio.mobile.gcd2.model.rt;

import com.zentevio.mobile.util.JSONObjectAble;

import java.util.Map;

public class FileMessageCountRT extends JSONObjectAble {
	public Map<String, Long> fileMessageCounts;
	
	public FileMessageCountRT() {
	}
	
	
}
