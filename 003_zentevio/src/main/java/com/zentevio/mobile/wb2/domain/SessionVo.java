/*
 * Serializable holder for one mail session as listed: id, two titles, create and update times,
 * owner id and address, participants, sender names, folder, attachment flag, unread count, latest
 * snippet and an auto-sending flag. Each accessor reads or writes one field with no checks, and
 * only the deprecated mails list is given a starting value.
 */
package com.zentevio.mobile.wb2.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 邮件
 */
public class SessionVo implements Serializable 
{

    private static final long serialVersionUID = 1L;
    private String id;
    /**
     * Starts as an empty ArrayList, so getMails returns a usable list on a new object; setMails
     * can still replace it with null.
     */
    @Deprecated
    private List<String> mails = new ArrayList<String>();
    /**
     * Kept apart from title; setting one does not change the other.
     */
    private String identifyTitle;
    private String title;
    private Date createTime;
    private Date updateTime;
    private Long possessorZentevioId;
    private String possessorMailAddr;
    /**
     * Lists other than mails start as null, and every list is stored and returned by reference, so
     * edits through a getter's result change this object.
     */
    private List<WbMailSeParticipator> participators;
    private String wbDataId; // 对应wbData id
    /**
     * Primitive, so false by default and never null.
     */
    private boolean hasAttachment;
    private String folder; 
    private List<String> senderNames;
    /**
     * Null until set, and unboxing it to int then throws NullPointerException; nothing in this
     * class keeps it in line with the read state of any mail.
     */
    private Integer unreadedNum;
    private String lastMailSnippet;//最新一封邮件片段
    /**
     * Because the field is named isAutoSending, its accessors are getIsAutoSending and
     * setIsAutoSending, so bean tools see a property named isAutoSending rather than autoSending.
     */
    private Boolean isAutoSending;
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Deprecated
    public List<String> getMails()
    {
        return mails;
    }
    
    @Deprecated
    public void setMails(List<String> mails)
    {
        this.mails = mails;
    }

    public String getIdentifyTitle() {
        return identifyTitle;
    }

    public void setIdentifyTitle(String identifyTitle) {
        this.identifyTitle = identifyTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Long getPossessorZentevioId() {
        return possessorZentevioId;
    }

    public void setPossessorZentevioId(Long possessorZentevioId) {
        this.possessorZentevioId = possessorZentevioId;
    }

    public String getPossessorMailAddr() {
        return possessorMailAddr;
    }

    public void setPossessorMailAddr(String possessorMailAddr) {
        this.possessorMailAddr = possessorMailAddr;
    }

    public List<WbMailSeParticipator> getParticipators()
    {
        return participators;
    }

    public void setParticipators(List<WbMailSeParticipator> participators)
    {
        this.participators = participators;
    }

    public String getWbDataId()
    {
        return wbDataId;
    }

    public void setWbDataId(String wbDataId)
    {
        this.wbDataId = wbDataId;
    }

    public boolean isHasAttachment()
    {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment)
    {
        this.hasAttachment = hasAttachment;
    }

    public String getFolder()
    {
        return folder;
    }

    public void setFolder(String folder)
    {
        this.folder = folder;
    }

    public List<String> getSenderNames()
    {
        return senderNames;
    }

    public void setSenderNames(List<String> senderNames)
    {
        this.senderNames = senderNames;
    }

    public Integer getUnreadedNum()
    {
        return unreadedNum;
    }

    public void setUnreadedNum(Integer unreadedNum)
    {
        this.unreadedNum = unreadedNum;
    }

    public String getLastMailSnippet()
    {
        return lastMailSnippet;
    }

    public void setLastMailSnippet(String lastMailSnippet)
    {
        this.lastMailSnippet = lastMailSnippet;
    }

    public Boolean getIsAutoSending()
    {
        return isAutoSending;
    }

    public void setIsAutoSending(Boolean isAutoSending)
    {
        this.isAutoSending = isAutoSending;
    }

 

}
