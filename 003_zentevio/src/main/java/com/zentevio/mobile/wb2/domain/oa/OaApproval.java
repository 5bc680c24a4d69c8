/*
 * An approval item on top of BaseOaObj, adding an approval id and create and end times. getOaId
 * and getOaType return that id and the approval type tag. copy builds a fresh approval from the
 * shared content and recipients, and isEnd checks the status against one fixed string.
 */
package com.zentevio.mobile.wb2.domain.oa;

import com.zentevio.mobile.wb2.domain.WbConstants;

import java.util.Date;

/**
 * OA审批
 */
public class OaApproval extends BaseOaObj {
    private static final long serialVersionUID = 6713671455203876358L;

    private Long approvalId;
    private Date createTime;
    private Date endTime;

    /**
     * The copy gets the current time as its create time and no approval id, status, end time or
     * send time. Its recipient sets are the same instances as this one's, so neither object owns
     * them alone.
     */
    public OaApproval copy() {
        OaApproval ret = new OaApproval();
        ret.setCreateTime(new Date());
        ret.setBccUids(bccUids);
        ret.setCcUids(ccUids);
        ret.setToUids(toUids);
        ret.setName(name);
        ret.setContent(content);
        ret.setType(type);
        ret.setUrgent(urgent);
        ret.setUid(uid);
        ret.setHasAttachment(hasAttachment); // 带附件转发审批
        return ret;
    }

    public boolean isEnd() {
        // The literal goes first, so a null status returns false instead of throwing.
        return "\u5ba1\u6279\u7ed3\u675f".equals(status);
    }

    @Override
    public Long getOaId() {
        return getApprovalId();
    }

    @Override
    public String getOaType() {
        return WbConstants.WB_TYPE_APPROVAL;
    }

    public Long getApprovalId() {
        return approvalId;
    }

    public void setApprovalId(Long approvalId) {
        this.approvalId = approvalId;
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
    
}
