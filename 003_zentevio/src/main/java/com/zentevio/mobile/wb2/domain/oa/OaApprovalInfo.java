package com.zentevio.mobile.wb2.domain.oa;

import java.util.Date;

/**
 * An approval as the server returns it, with its end time.
 */
public class OaApprovalInfo extends OaInfo {
    private static final long serialVersionUID = 1L;

    private Date endTime;

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
