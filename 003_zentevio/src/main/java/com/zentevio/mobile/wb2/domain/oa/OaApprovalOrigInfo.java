/*
 * Wraps a single OaApproval in a serializable holder; it is null until set.
 */
package com.zentevio.mobile.wb2.domain.oa;

import java.io.Serializable;

/**
 * The saved approval an editor starts from.
 */
public class OaApprovalOrigInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private OaApproval approval;

    public OaApproval getApproval() {
        return approval;
    }

    public void setApproval(OaApproval approval) {
        this.approval = approval;
    }
}
