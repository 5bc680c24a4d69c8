/*
 * Serializable holder for one mail message shown in detail: its ids, sender, recipients, subject,
 * plain-text and HTML bodies, attachments, status flags, timestamps and preformatted date strings,
 * plus links to the session, account and data record it belongs to. It extends JSONObjectAble, and
 * the constructor does nothing beyond calling that superclass constructor. Each getter returns its
 * field and each setter stores its argument, with no checks or derived values, so related fields
 * such as the two update times, the report flags, and the dates with their formatted strings stay
 * consistent only if callers set them together.
 */
package com.zentevio.mobile.wb2.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 邮件明细
 */
public class MailDetailVo
    extends JSONObjectAble
    implements Serializable
{
    /**
     * Fixed so that serialized instances remain readable; changing it breaks deserializing data
     * written earlier.
     */
    private static final long   serialVersionUID = 1L;
    private String              msgId;
    /**
     * Held by reference, so changes the caller later makes to this sender object are seen here
     * too.
     */
    private WbMailFrom          mailFrom;
    /**
     * Lists are stored and returned by reference and start as null; none is created here, so
     * callers must check for null before iterating.
     */
    private List<WbMailRecipient>       recipients;          // 收件人
    private String              subject;                            // 邮件主题
    private List<AttachmentVo>      attachmentVos;              // 所含附件数据
    private String              plainText;                          // 纯文本内容
    private String              htmlContent;                  // 网页内容
    /**
     * Primitive flags start as false in a new object and can never be null, unlike the Boolean
     * fields further down, which start as null.
     */
    private boolean             urgent;                             // 是否为紧急邮件

    private boolean             draft;                              // 邮件草稿
    private boolean             reported;                           // 该邮件是否有汇报
    private boolean             seen;                               // 是否已读
    private boolean             needRpt;                            // 是否需要回执
    private boolean             sentIfNeedRpt;                      // 接收人已发送回执

    private String              replyMsgId;                         // 被回复邮件id
    private String              mailSeId;                           // 所属mailSe
    private String              bindMail;
    private String              wbDataId;                           // 对应wb-data的数据id
    private String              accountMail;
    /**
     * Dates are stored by reference, so a caller that changes the Date after setting it also
     * changes this object's value.
     */
    private Date                startTime;
    private Date                updateTime;
    /**
     * Holds whatever string the caller sets; it is not computed from startTime or updateTime here,
     * so changing a date does not refresh it.
     */
    private String              detailFormatedDate ;        // 格式化后的时间

    private String              smtpAccountId;                      // mail acc id
    /**
     * Null and an empty list are both possible and are different stored states; nothing here turns
     * one into the other.
     */
    private List<String>        delAttachmentIdsBeforeSend;         // 发送之前需要删除的附件
    private String              ctBrief;
    private Boolean             mblLastMsgRef;
    /**
     * Separate from msgId; setting one leaves the other unchanged.
     */
    private String              messageID; // eml's messageID
    /**
     * Not part of attachmentVos; code that lists attachments must read this field on its own.
     */
    private AttachmentVo        zipAttachment;  // 附件zip打包
    
    /**
     * Null, TRUE and FALSE are three distinct states; unboxing a null value, as in if
     * (getGiveRpt()), throws NullPointerException.
     */
    private Boolean             giveRpt;
    private String              needRptAddr;
    private String              needRptPerson;                      // 需要汇报的人
    /**
     * Independent of updateTime: setting either one leaves the other as it was, so code that needs
     * both must set both.
     */
    private Long                updateTimeMs;
    private Boolean             bcc;                         // 是否为密送
    private String              detailFormatedDate2;                // 邮件正文上方时间格式
    private String              mailboxName;
    
    public String getMailboxName()
    {
        return mailboxName;
    }
    
    public void setMailboxName(String mailboxName)
    {
        this.mailboxName = mailboxName;
    }
    
    public boolean isDraft()
    {
        return draft;
    }

    public void setDraft(boolean draft)
    {
        this.draft = draft;
    }
    
    /**
     * Leaves every field at its default: null references and false flags.
     */
    public MailDetailVo()
    {
        super();
    }

    public String getMsgId()
    {
        return msgId;
    }

    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    public String getSmtpAccountId()
    {
        return smtpAccountId;
    }

    public void setSmtpAccountId(String smtpAccountId)
    {
        this.smtpAccountId = smtpAccountId;
    }

    public WbMailFrom getMailFrom()
    {
        return mailFrom;
    }

    public void setMailFrom(WbMailFrom mailFrom)
    {
        this.mailFrom = mailFrom;
    }

    public List<WbMailRecipient> getRecipients()
    {
        return recipients;
    }

    public void setRecipients(List<WbMailRecipient> recipients)
    {
        this.recipients = recipients;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public List<AttachmentVo> getAttachmentVos()
    {
        return attachmentVos;
    }

    public void setAttachmentVos(List<AttachmentVo> attachmentVos)
    {
        this.attachmentVos = attachmentVos;
    }

    public String getPlainText()
    {
        return plainText;
    }

    public void setPlainText(String plainText)
    {
        this.plainText = plainText;
    }

    public String getHtmlContent()
    {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent)
    {
        this.htmlContent = htmlContent;
    }

    public boolean isUrgent()
    {
        return urgent;
    }

    public void setUrgent(boolean urgent)
    {
        this.urgent = urgent;
    }

    /**
     * Not tied to sentIfNeedRpt, needRptAddr or needRptPerson; setting this flag does not clear or
     * fill them.
     */
    public boolean isNeedRpt()
    {
        return needRpt;
    }

    public void setNeedRpt(boolean needRpt)
    {
        this.needRpt = needRpt;
    }

    public String getReplyMsgId()
    {
        return replyMsgId;
    }

    public void setReplyMsgId(String replyMsgId)
    {
        this.replyMsgId = replyMsgId;
    }

    public String getMailSeId()
    {
        return mailSeId;
    }

    public void setMailSeId(String mailSeId)
    {
        this.mailSeId = mailSeId;
    }
    
    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public Date getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime)
    {
        this.updateTime = updateTime;
    }

    public String getNeedRptAddr()
    {
        return needRptAddr;
    }
    
    public void setNeedRptAddr(String needRptAddr)
    {
        this.needRptAddr = needRptAddr;
    }
    
    public String getNeedRptPerson()
    {
        return needRptPerson;
    }
    
    public void setNeedRptPerson(String needRptPerson)
    {
        this.needRptPerson = needRptPerson;
    }

    public Boolean getGiveRpt()
    {
        return giveRpt;
    }
    
    public void setGiveRpt(Boolean giveRpt)
    {
        this.giveRpt = giveRpt;
    }
    
    public String getBindMail()
    {
        return bindMail;
    }
    
    public void setBindMail(String bindMail)
    {
        this.bindMail = bindMail;
    }
    
    /**
     * Primitive boolean properties use the is prefix, so bean tools map this to the property seen;
     * the Boolean ones such as giveRpt use get.
     */
    public boolean isSeen()
    {
        return seen;
    }
    
    public void setSeen(boolean seen)
    {
        this.seen = seen;
    }
    
    public boolean isSentIfNeedRpt()
    {
        return sentIfNeedRpt;
    }
    
    public void setSentIfNeedRpt(boolean sentIfNeedRpt)
    {
        this.sentIfNeedRpt = sentIfNeedRpt;
    }

    public String getAccountMail()
    {
        return accountMail;
    }

    public void setAccountMail(String accountMail)
    {
        this.accountMail = accountMail;
    }

    public String getWbDataId()
    {
        return wbDataId;
    }

    public void setWbDataId(String wbDataId)
    {
        this.wbDataId = wbDataId;
    }

    /**
     * Returns the stored list itself, so adding or removing ids through the result changes this
     * object's list.
     */
    public List<String> getDelAttachmentIdsBeforeSend()
    {
        return delAttachmentIdsBeforeSend;
    }

    public void setDelAttachmentIdsBeforeSend(List<String> delAttachmentIdsBeforeSend)
    {
        this.delAttachmentIdsBeforeSend = delAttachmentIdsBeforeSend;
    }


    public String getCtBrief()
    {
        return ctBrief;
    }

    
    public void setCtBrief(String ctBrief)
    {
        this.ctBrief = ctBrief;
    }

    
    public Boolean getMblLastMsgRef()
    {
        return mblLastMsgRef;
    }

    
    public void setMblLastMsgRef(Boolean mblLastMsgRef)
    {
        this.mblLastMsgRef = mblLastMsgRef;
    }

    public String getMessageID()
    {
        return messageID;
    }

    public void setMessageID(String messageID)
    {
        this.messageID = messageID;
    }

    public AttachmentVo getZipAttachment()
    {
        return zipAttachment;
    }

    public void setZipAttachment(AttachmentVo zipAttachment)
    {
        this.zipAttachment = zipAttachment;
    }
    public boolean isReported()
    {
        return reported;
    }

    public void setReported(boolean reported)
    {
        this.reported = reported;
    }
    
    public String getDetailFormatedDate()
    {
        return detailFormatedDate;
    }

    public void setDetailFormatedDate(String detailFormatedDate)
    {
        this.detailFormatedDate = detailFormatedDate;
    }

    public String getDetailFormatedDate2()
    {
        return detailFormatedDate2;
    }

    
    public void setDetailFormatedDate2(String detailFormatedDate2)
    {
        this.detailFormatedDate2 = detailFormatedDate2;
    }

    
    /**
     * Boxed Long, so it returns null until set; unboxing that null to long throws
     * NullPointerException.
     */
    public Long getUpdateTimeMs()
    {
        return updateTimeMs;
    }

    
    public void setUpdateTimeMs(Long updateTimeMs)
    {
        this.updateTimeMs = updateTimeMs;
    }


    
    public Boolean getBcc()
    {
        return bcc;
    }


    
    /**
     * Any Boolean, including null, is stored as given; no recipient field is updated to match.
     */
    public void setBcc(Boolean bcc)
    {
        this.bcc = bcc;
    }
    
    

}
