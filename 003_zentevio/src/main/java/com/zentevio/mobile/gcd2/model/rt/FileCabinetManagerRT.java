/*
 * Holder whose only field is a public list of FileCabinetManager entries, null until something
 * assigns it.
 */
package com.zentevio.mobile.gcd2.model.rt;

import com.zentevio.mobile.gcd2.model.FileCabinetManager;
import com.zentevio.mobile.util.JSONObjectAble;

import java.util.List;

public class FileCabinetManagerRT extends JSONObjectAble {
	public List<FileCabinetManager> managers=null;

	public FileCabinetManagerRT() {
	}



}
