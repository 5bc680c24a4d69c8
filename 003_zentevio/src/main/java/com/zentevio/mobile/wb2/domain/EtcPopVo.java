/*
 * Serializable holder for the settings of one receiving mail account: address and account name,
 * protocol, server address, port and SSL flag, copy and delete options, last sync time and state,
 * owner address and user id, and a tag set. Each getter returns its field as stored and each
 * setter stores its argument unchanged, with no checks, so any rule between fields is left to the
 * code that fills and reads the object. Boxed fields start as null.
 */
package com.zentevio.mobile.wb2.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class EtcPopVo
    implements Serializable
{
    /**
     * Kept fixed so serialized instances stay readable; changing it makes previously serialized
     * objects fail to deserialize.
     */
    private static final long   serialVersionUID = 1L;

    private String              id;
    private String              ownerMail;
    private String              mailAddr;          //接收邮箱
    private String              recUserName;       //收件服务器用户帐号
    
    /**
     * Nothing here limits the value to PROTOCOL_POP3 or PROTOCOL_IMAP; any string, or null, is
     * accepted.
     */
    private String              recProtocol;       //收件服务器类型如："pop3"/"imap"
    private String              recServerAddr;     //接收服务器地址
    /**
     * Null when unset; unboxing it to int, as in a call that takes a primitive port, throws
     * NullPointerException.
     */
    private Integer             recServerPort;     //邮件服务器端口
    private Boolean             recUseSsl;         //是否使用ssl安全连接
    
    private Boolean             keepCopy;          //是否在服务器端保留一封副本
    private Boolean             synDel;            //邮件同步后清空
    
    private Date                lastSynTime;
    private Integer             state;
    private Long                zentevioUserId;

    
    private Boolean             popOn;
    /**
     * The setter keeps the caller's set and the getter hands the same set back, so changes through
     * either reference show in both.
     */
    private Set<String>         recBindTags;
    
    private Boolean             notValid;            //不可用标识
    private Integer             downloadScope ;      //下载范围

    
    /**
     * Lowercase names meant to be compared with recProtocol; String.equals is case-sensitive, so
     * "POP3" does not match.
     */
    public final static String  PROTOCOL_POP3    = "pop3";
    public final static String  PROTOCOL_IMAP    = "imap";
    
    /**
     * new Integer gives a distinct object, so compare state with equals: state == STATE_SYN_ING is
     * false when state holds another Integer object with value 1.
     */
    public final static Integer STATE_SYN_ING    = new Integer(1);
    public final static Integer STATE_SYN_END    = new Integer(2);

    
    public String getId()
    {
        return id;
    }
    
    public void setId(String id)
    {
        this.id = id;
    }
    
    public String getOwnerMail()
    {
        return ownerMail;
    }
    
    public void setOwnerMail(String ownerMail)
    {
        this.ownerMail = ownerMail;
    }
    
    public String getRecProtocol()
    {
        return recProtocol;
    }
    
    public void setRecProtocol(String recProtocol)
    {
        this.recProtocol = recProtocol;
    }
    
    public String getRecServerAddr()
    {
        return recServerAddr;
    }
    
    public void setRecServerAddr(String recServerAddr)
    {
        this.recServerAddr = recServerAddr;
    }

    
    public Boolean getKeepCopy()
    {
        return keepCopy;
    }
    
    public void setKeepCopy(Boolean keepCopy)
    {
        this.keepCopy = keepCopy;
    }
    
    public Date getLastSynTime()
    {
        return lastSynTime;
    }
    
    /**
     * The Date is stored by reference, so later changes to it by the caller also change this
     * object's sync time.
     */
    public void setLastSynTime(Date lastSynTime)
    {
        this.lastSynTime = lastSynTime;
    }
    
    public Integer getState()
    {
        return state;
    }
    
    public void setState(Integer state)
    {
        this.state = state;
    }
    
    public Long getZentevioUserId()
    {
        return zentevioUserId;
    }
    
    public void setZentevioUserId(Long zentevioUserId)
    {
        this.zentevioUserId = zentevioUserId;
    }
    
    public Integer getRecServerPort()
    {
        return recServerPort;
    }
    
    public void setRecServerPort(Integer recServerPort)
    {
        this.recServerPort = recServerPort;
    }

    public Boolean getRecUseSsl()
    {
        return recUseSsl;
    }

    public void setRecUseSsl(Boolean recUseSsl)
    {
        this.recUseSsl = recUseSsl;
    }

    public Boolean getPopOn()
    {
        return popOn;
    }

    public void setPopOn(Boolean popOn)
    {
        this.popOn = popOn;
    }
    
    public String getRecUserName()
    {
        return recUserName;
    }

    public void setRecUserName(String recUserName)
    {
        this.recUserName = recUserName;
    }

    public Set<String> getRecBindTags()
    {
        return recBindTags;
    }

    public void setRecBindTags(Set<String> recBindTags)
    {
        this.recBindTags = recBindTags;
    }

    public Boolean getSynDel()
    {
        return synDel;
    }

    public void setSynDel(Boolean synDel)
    {
        this.synDel = synDel;
    }

    public String getMailAddr()
    {
        return mailAddr;
    }

    public void setMailAddr(String mailAddr)
    {
        this.mailAddr = mailAddr;
    }


    public Boolean getNotValid()
    {
        return notValid;
    }

    
    public void setNotValid(Boolean notValid)
    {
        this.notValid = notValid;
    }

    
    public Integer getDownloadScope()
    {
        return downloadScope;
    }

    
    public void setDownloadScope(Integer downloadScope)
    {
        this.downloadScope = downloadScope;
    }


    public void handleUnknown(String key, Object val)
    {
    }
}
