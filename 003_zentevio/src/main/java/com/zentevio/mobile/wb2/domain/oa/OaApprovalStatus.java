/*
 * Per-user view of an approval: the OaUserStatus fields plus a flag for whether this user has
 * already handled it.
 */
package com.zentevio.mobile.wb2.domain.oa;

/**
 * OA审批看到的状态
 */
public class OaApprovalStatus extends OaUserStatus {
    private static final long serialVersionUID = 415147815736845219L;

    private boolean handled; // 是否处理过

    public boolean getHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
