/*
 * A vote item on top of BaseOaObj, adding a vote id, single-choice, anonymous and public-result
 * flags, an option list, a minimum and maximum number of picks, and create and end times. copy
 * builds a new vote from this one's settings and content. isEnd and isComplete read the inherited
 * status field. By default a voter may pick one to two options, and the option list starts empty.
 */
package com.zentevio.mobile.wb2.domain.oa;

import com.zentevio.mobile.wb2.domain.WbConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * OA 投票
 */
public class OaVote extends BaseOaObj {
    private static final long serialVersionUID = -5820715377363944123L;

    private Long voteId;
    private boolean radio = false;  // 选项是否是单选
    private boolean secret = false; // 是否是匿名投票
    private boolean open = false;   // 投票结果是否公开
    private Date endTime;
    private Date createTime;
    /**
     * Starts as an empty list, and copy hands this same list instance to the new vote.
     */
    private List<String> options = new ArrayList<String>();
    /**
     * The pick range defaults to 1 through 2. The setters accept any int, and nothing here checks
     * that min is at most max or compares either with options.size() or radio.
     */
    private int minVoteNum = 1;
    private int maxVoteNum = 2;
    
    @Override
    public Long getOaId() {
        return getVoteId();
    }

    @Override
    public String getOaType() {
        return WbConstants.WB_TYPE_VOTE;
    }

    /**
     * The copy gets the current time as its create time and keeps every vote setting. It leaves
     * out voteId, status, end time, send time, isDrafts and autoSend, and its recipient sets and
     * options list are the same instances as this vote's.
     */
    public OaVote copy() {
        OaVote ret = new OaVote();
        ret.setCreateTime(new Date());
        ret.setRadio(radio);
        ret.setMaxVoteNum(maxVoteNum);
        ret.setMinVoteNum(minVoteNum);
        ret.setOpen(open);
        ret.setSecret(secret);
        ret.setOptions(options);
        ret.setBccUids(bccUids);
        ret.setCcUids(ccUids);
        ret.setToUids(toUids);
        ret.setName(name);
        ret.setContent(content);
        ret.setType(type);
        ret.setUrgent(urgent);
        ret.setUid(uid);
        ret.setHasAttachment(hasAttachment); // 带附件转发投票
        return ret;
    }

    /**
     * True only when status equals the fixed literal; a null status returns false.
     */
    public boolean isEnd() {
        return "\u6295\u7968\u7ed3\u675f".equals(status) || isComplete();
    }

    public boolean isComplete() {
        return "\u6295\u7968\u7ed3\u675f".equals(status);
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public Long getVoteId() {
        return voteId;
    }

    public void setVoteId(Long voteId) {
        this.voteId = voteId;
    }

    public boolean getRadio() {
        return radio;
    }

    public void setRadio(boolean radio) {
        this.radio = radio;
    }

    public boolean getSecret() {
        return secret;
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
    }

    public boolean getOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getMinVoteNum() {
        return minVoteNum;
    }

    public void setMinVoteNum(int minVoteNum) {
        this.minVoteNum = minVoteNum;
    }

    public int getMaxVoteNum() {
        return maxVoteNum;
    }

    public void setMaxVoteNum(int maxVoteNum) {
        this.maxVoteNum = maxVoteNum;
    }
}
