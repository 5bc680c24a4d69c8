/*
 * Holder of three public fields that start as null: one Integer auth, a map of auths from Long to
 * Integer, and a list of FileCabinetAuth entries.
 */
package com.zentevio.mobile.gcd2.model.rt;

import com.zentevio.mobile.gcd2.domain.FileCabinetAuth;
import com.zentevio.mobile.util.JSONObjectAble;

import java.util.List;
import java.util.Map;

public class FileCabinetAuthRT extends JSONObjectAble {
	public Integer auth = null;
	public Map<Long, Integer> auths = null;
	public List<FileCabinetAuth> fileCabinetAuths = null;

	public FileCabinetAuthRT() {
	}

}
