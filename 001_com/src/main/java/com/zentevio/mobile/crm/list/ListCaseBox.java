/*
 * Holds a count and a list of CaseBox items as public fields.
 */
package com.zentevio.mobile.crm.list;

import com.zentevio.mobile.crm.domain.CaseBox;

import java.util.List;

public class ListCaseBox {
	public int count;
	public List<CaseBox> list;
}
