/*
 * Serializable holder for one user's mail settings: default outgoing account, reply and subject
 * options, an auto-reply window with HTML and text content, spam options, the built-in SMTP/POP
 * switch with a day count, and forwarding. Each accessor reads or writes one field with no checks,
 * so limits such as start before end are left to callers. New objects start with enableSmtpPop,
 * forwardMailPass and forwardMailEnable false, forwardAndKeep true and popDaysAgo 30; every other
 * field starts as null.
 */
package com.zentevio.mobile.wb2.domain;

import java.io.Serializable;

public class UserMailConfigVo implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * The field is named Id while getId and setId expose the property id; code that reads fields
     * by name rather than through the accessors must use Id.
     */
    private String Id;
    private Long zentevioUserId;
    private String defaultSmtp;
    private Boolean replyWithContent;
    private String subjectLang;
    private Boolean autoReply;
    /**
     * The setters do not check that the start is before the end, and either value may be null.
     */
    private Long autoReplyStrat;//自动回复开始时间
    private Long autoReplyEnd;//自动回复结束时间
    private String autoReplyContent;//自动回复内容
    /**
     * Stored apart from autoReplyContent; setting one does not derive or update the other.
     */
    private String autoReplyContentTxt;//自动回复文本部分
    private Boolean autoReplyMyCardsOnly;
    /**
     * Kept apart from the start and end values; nothing here clears or adjusts them when this is
     * set.
     */
    private Boolean autoReplyFullDay;//全天自动回复
    /**
     * Free-form strings; no set of allowed values is checked here.
     */
    private String spamLev;//垃圾过滤级别
    private String spamDeal;//垃圾处理方案
    
    private boolean enableSmtpPop = false;// 是否启用内置smtp和pop服务
    /**
     * Boxed, so the default of 30 can be replaced with null through setPopDaysAgo; unboxing that
     * null throws NullPointerException.
     */
    private Integer popDaysAgo = 30;
    private String forwardMail;//转发邮件地址
    private boolean forwardMailPass;
    private boolean forwardMailEnable;//是否开启
    /**
     * The only forwarding flag that starts true; forwardMailPass and forwardMailEnable start
     * false.
     */
    private boolean forwardAndKeep = true;//是否保留副本
    
    public String getId()
    {
        return Id;
    }
    /**
     * The parameter is lowercase id and the field uppercase Id, so the plain assignment needs no
     * this prefix.
     */
    public void setId(String id)
    {
        Id = id;
    }
    public Long getZentevioUserId()
    {
        return zentevioUserId;
    }
    public void setZentevioUserId(Long zentevioUserId)
    {
        this.zentevioUserId = zentevioUserId;
    }
    public String getDefaultSmtp()
    {
        return defaultSmtp;
    }
    public void setDefaultSmtp(String defaultSmtp)
    {
        this.defaultSmtp = defaultSmtp;
    }
    public Boolean getReplyWithContent()
    {
        return replyWithContent;
    }
    public void setReplyWithContent(Boolean replyWithContent)
    {
        this.replyWithContent = replyWithContent;
    }
    public String getSubjectLang()
    {
        return subjectLang;
    }
    public void setSubjectLang(String subjectLang)
    {
        this.subjectLang = subjectLang;
    }
    public Boolean getAutoReply()
    {
        return autoReply;
    }
    public void setAutoReply(Boolean autoReply)
    {
        this.autoReply = autoReply;
    }
    public Long getAutoReplyStrat()
    {
        return autoReplyStrat;
    }
    public void setAutoReplyStrat(Long autoReplyStrat)
    {
        this.autoReplyStrat = autoReplyStrat;
    }
    public Long getAutoReplyEnd()
    {
        return autoReplyEnd;
    }
    public void setAutoReplyEnd(Long autoReplyEnd)
    {
        this.autoReplyEnd = autoReplyEnd;
    }
    public String getAutoReplyContent()
    {
        return autoReplyContent;
    }
    public void setAutoReplyContent(String autoReplyContent)
    {
        this.autoReplyContent = autoReplyContent;
    }
    public Boolean getAutoReplyMyCardsOnly()
    {
        return autoReplyMyCardsOnly;
    }
    public void setAutoReplyMyCardsOnly(Boolean autoReplyMyCardsOnly)
    {
        this.autoReplyMyCardsOnly = autoReplyMyCardsOnly;
    }
    public Boolean getAutoReplyFullDay()
    {
        return autoReplyFullDay;
    }
    public void setAutoReplyFullDay(Boolean autoReplyFullDay)
    {
        this.autoReplyFullDay = autoReplyFullDay;
    }
    public String getSpamLev()
    {
        return spamLev;
    }
    public void setSpamLev(String spamLev)
    {
        this.spamLev = spamLev;
    }
    public String getSpamDeal()
    {
        return spamDeal;
    }
    public void setSpamDeal(String spamDeal)
    {
        this.spamDeal = spamDeal;
    }
    
    public String getAutoReplyContentTxt() {
        return autoReplyContentTxt;
    }
    
    public void setAutoReplyContentTxt(String autoReplyContentTxt) {
        this.autoReplyContentTxt = autoReplyContentTxt;
    }
    
    public boolean isEnableSmtpPop() {
        return enableSmtpPop;
    }
    
    public void setEnableSmtpPop(boolean enableSmtpPop) {
        this.enableSmtpPop = enableSmtpPop;
    }
    
    public Integer getPopDaysAgo() {
        return popDaysAgo;
    }
    
    public void setPopDaysAgo(Integer popDaysAgo) {
        this.popDaysAgo = popDaysAgo;
    }

    public String getForwardMail()
    {
        return forwardMail;
    }

    public void setForwardMail(String forwardMail)
    {
        this.forwardMail = forwardMail;
    }

    public boolean isForwardMailPass()
    {
        return forwardMailPass;
    }

    public void setForwardMailPass(boolean forwardMailPass)
    {
        this.forwardMailPass = forwardMailPass;
    }


    public boolean isForwardMailEnable()
    {
        return forwardMailEnable;
    }


    public void setForwardMailEnable(boolean forwardMailEnable)
    {
        this.forwardMailEnable = forwardMailEnable;
    }

    public boolean isForwardAndKeep()
    {
        return forwardAndKeep;
    }

    public void setForwardAndKeep(boolean forwardAndKeep)
    {
        this.forwardAndKeep = forwardAndKeep;
    }
    
    
}
