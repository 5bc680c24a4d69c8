/*
 * Vote settings on top of OaInfo: single-choice, anonymous and public-result flags, an upper pick
 * limit and an end time. Unlike OaVote, it holds no minimum pick count and no option list.
 */
package com.zentevio.mobile.wb2.domain.oa;

import java.util.Date;

/**
 * apollo传回的投票信息的基本类
 */
public class OaVoteInfo extends OaInfo {
    private static final long serialVersionUID = -6025228278434591202L;

    private boolean radio = false;  // 选项是否是单选
    private boolean secret = false; // 是否是匿名投票
    private boolean open = false;   // 投票结果是否公开
    private int maxVoteNum = 2;     // 可选择选项数量上限
    private Date endTime;           // 投票结束期限


    /**
     * Default false, so results count as not public until setOpen(true) is called.
     */
    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean getSecret() {
        return secret;
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public boolean getRadio() {
        return radio;
    }

    public void setRadio(boolean radio) {
        this.radio = radio;
    }

    public int getMaxVoteNum() {
        return maxVoteNum;
    }

    public void setMaxVoteNum(int maxVoteNum) {
        this.maxVoteNum = maxVoteNum;
    }
}
