/*
 * Pairs a WbRecord with a checked flag that starts false. The only constructor takes the record,
 * with no null check.
 */
package com.zentevio.mobile.wb2.domain;

import java.io.Serializable;

public class WbRecordEx implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean checked;
    private WbRecord wbRecord;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public WbRecord getWbRecord() {
        return wbRecord;
    }

    public void setWbRecord(WbRecord wbRecord) {
        this.wbRecord = wbRecord;
    }
    public WbRecordEx(WbRecord wbRecord){
        this.wbRecord = wbRecord;
    }

}
