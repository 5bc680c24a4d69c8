/*
 * Declares canBind and readytogo flags, and getRecord, which takes and returns a Record.
 */
package com.zentevio.mobile.crm.record;

import com.zentevio.mobile.crm.domain.Record;

public interface IRecord {

	public boolean canBind();

	public Record getRecord(Record record);

	public boolean readytogo();
}
