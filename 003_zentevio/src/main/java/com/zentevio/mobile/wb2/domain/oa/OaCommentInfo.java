/*
 * Holds one comment on an OA item: an id, the text, the sender, cc and bcc users, a send time, a
 * read flag and a nested draft of the same type. Users are stored as WbUser objects in lists, not
 * as the uid sets that BaseOaObj keeps. No field has a default beyond Java's null and false.
 */
package com.zentevio.mobile.wb2.domain.oa;

import com.zentevio.mobile.util.JSONObjectAble;
import com.zentevio.mobile.wb2.domain.WbUser;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Oa评论信息
 */
public class OaCommentInfo extends JSONObjectAble implements Serializable {
    private static final long serialVersionUID = -2511816915457929590L;

    private String id;
    private String content;  // 评论内容
    private WbUser fromUser;
    /**
     * Lists keep the order users were given and allow duplicates, unlike the Set fields of
     * BaseOaObj.
     */
    private List<WbUser> ccUsers;
    private List<WbUser> bccUsers;
    private Date sendTime;
    private boolean readed; //已读
    /**
     * Because the draft has the same type, it can carry its own draft in turn; nothing here limits
     * the depth.
     */
    private OaCommentInfo draftComment; //草稿

    /**
     * Defaults to false, so a comment counts as unread until setReaded(true) is called.
     */
    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public WbUser getFromUser() {
        return fromUser;
    }

    public void setFromUser(WbUser fromUser) {
        this.fromUser = fromUser;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public OaCommentInfo getDraftComment() {
        return draftComment;
    }

    public void setDraftComment(OaCommentInfo draftComment) {
        this.draftComment = draftComment;
    }
    
}
