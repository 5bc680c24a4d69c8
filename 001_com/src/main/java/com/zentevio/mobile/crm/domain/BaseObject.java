package com.zentevio.mobile.crm.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import com.zentevio.mobile.crm.CrmConstants;

import java.io.Serializable;

/**
 * Common parent for the CRM domain models here; every subclass is Serializable through it.
 */
public abstract class  BaseObject  extends JSONObjectAble implements Serializable {

	/**
	 * First letter of the name's pinyin, upper-cased; "#" when the name is empty or does not
	 * start with A-Z.
	 */
	protected static String alphaOf(String name) {
		String py = CrmConstants.getPinyinOfChinese(name);
		if (py == null) return "#";
		char c = Character.toUpperCase(py.charAt(0));
		return (c >= 'A' && c <= 'Z') ? String.valueOf(c) : "#";
	}
}
