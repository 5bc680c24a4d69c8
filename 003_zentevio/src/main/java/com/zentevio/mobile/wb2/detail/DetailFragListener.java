package com.zentevio.mobile.wb2.detail;

import com.zentevio.mobile.wb2.domain.WbRecord;

/**
 * A detail fragment told by its host that the shown record changed (star, tags, read state).
 */
public interface DetailFragListener {
	public void notifyWbRecordChange(WbRecord wbRecord, boolean needRefresh);
}
