package com.zentevio.mobile.wb2.domain.oa;

import java.io.Serializable;

/**
 * The saved vote an editor starts from.
 */
public class OaVoteOrigInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private OaVote vote;

    public OaVote getVote() {
        return vote;
    }

    public void setVote(OaVote vote) {
        this.vote = vote;
    }
}
