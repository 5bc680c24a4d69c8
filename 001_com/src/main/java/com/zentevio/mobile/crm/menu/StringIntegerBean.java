/*
 * Holds a string key and an integer value; equality and hash depend only on the key.
 */
package com.zentevio.mobile.crm.menu;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * map
 */
public class StringIntegerBean implements Serializable {

	private static final long serialVersionUID = -5442907794743151074L;
	public String key;
	public Integer value;

	@Override
	public boolean equals(Object o) {
		if (o instanceof StringIntegerBean) {
			StringIntegerBean stringIntegerBean = (StringIntegerBean) o;
			// A null or empty key never equals anything, not even an identical bean.
			if (StringUtils.isNotEmpty(this.key) && this.key.equals(stringIntegerBean.key)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

}
