/*
 * A serializable base bean for OA records, holding content, creation and send times, the sender
 * and three recipient lists; OaApprovalInfo extends it with an end time.
 */
package com.zentevio.mobile.wb2.domain.oa;

import com.zentevio.mobile.wb2.domain.WbUser;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * What the server returns for any OA record: content, times and people.
 */
public class OaInfo implements Serializable {
    /**
     * Subclasses declare their own serialVersionUID as well.
     */
    private static final long serialVersionUID = 1L;

    private String content;
    private Date createTime;
    private Date sendTime;
    private WbUser fromUser;
    /**
     * The user lists are stored and returned as the same objects and may be null, so check them
     * before iterating.
     */
    private List<WbUser> toUsers;
    private List<WbUser> ccUsers;
    private List<WbUser> bccUsers;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public WbUser getFromUser() {
        return fromUser;
    }

    public void setFromUser(WbUser fromUser) {
        this.fromUser = fromUser;
    }

    public List<WbUser> getToUsers() {
        return toUsers;
    }

    public void setToUsers(List<WbUser> toUsers) {
        this.toUsers = toUsers;
    }

    public List<WbUser> getCcUsers() {
        return ccUsers;
    }

    public void setCcUsers(List<WbUser> ccUsers) {
        this.ccUsers = ccUsers;
    }

    public List<WbUser> getBccUsers() {
        return bccUsers;
    }

    public void setBccUsers(List<WbUser> bccUsers) {
        this.bccUsers = bccUsers;
    }
}
