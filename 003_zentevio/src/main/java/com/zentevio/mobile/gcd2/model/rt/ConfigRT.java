/*
 * Plain holder for a single Config value in the public configs field, null by default.
 */
package com.zentevio.mobile.gcd2.model.rt;

import com.zentevio.mobile.gcd2.domain.Config;

public class ConfigRT {
	public Config configs = null;
	
	public ConfigRT() {
	}
}
