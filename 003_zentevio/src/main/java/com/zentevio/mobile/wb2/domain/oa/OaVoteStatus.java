/*
 * Per-user view of a vote: the OaUserStatus fields plus the poll result list and whether this user
 * has already voted.
 */
package com.zentevio.mobile.wb2.domain.oa;

import java.util.List;

/**
 * OA投票看到的状态
 */
public class OaVoteStatus extends OaUserStatus {
    private static final long serialVersionUID = 5663430698695586302L;

    // 投票结果列表vo
    private List<OaVotePollInfo> pollInfoList;

    // 自己是否已经投过票
    private boolean polled;

    public boolean getPolled() {
        return polled;
    }

    public void setPolled(boolean polled) {
        this.polled = polled;
    }

    /**
     * Null until set; unlike BaseOaObj's recipient getters, no empty default is substituted.
     */
    public List<OaVotePollInfo> getPollInfoList() {
        return pollInfoList;
    }

    public void setPollInfoList(List<OaVotePollInfo> pollInfoList) {
        this.pollInfoList = pollInfoList;
    }
}
