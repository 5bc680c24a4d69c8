/*
 * Records how one OA item relates to one user: the item's current status, the user's own status,
 * the last operation and operator, an auto-send flag, and flags for sender, to, cc and bcc. The
 * four role flags are independent booleans, so a user can hold several or none. Subclasses for
 * activity, approval, task and vote add their own fields.
 */
package com.zentevio.mobile.wb2.domain.oa;

import java.io.Serializable;

/**
 * 该OA与用户的状态关系
 */
public class OaUserStatus implements Serializable {
    private static final long serialVersionUID = 6651803484890911707L;

    private String oaStatus;  // 当前OA状态
    private String userStatus;  // 该OA和用户关系的当前状态

    /**
     * Same names as the fields in BaseOaObj, but held separately; nothing in this class keeps the
     * two in step.
     */
    private String lastOperation;
    private String lastOperator;
    // 是否自动对公开讨论回复已阅
    private boolean autoSend;
    /**
     * All four role flags start false, and nothing here keeps them consistent with each other or
     * with OaMemberInfo's ptype.
     */
    private boolean from;
    private boolean to;
    private boolean cc;
    private boolean bcc;

    public String getLastOperation() {
        return lastOperation;
    }

    public void setLastOperation(String lastOperation) {
        this.lastOperation = lastOperation;
    }

    public String getLastOperator() {
        return lastOperator;
    }

    public void setLastOperator(String lastOperator) {
        this.lastOperator = lastOperator;
    }

    public boolean getAutoSend() {
        return autoSend;
    }

    public void setAutoSend(boolean autoSend) {
        this.autoSend = autoSend;
    }

    public boolean getFrom() {
        return from;
    }

    public void setFrom(boolean from) {
        this.from = from;
    }

    public boolean getTo() {
        return to;
    }

    public void setTo(boolean to) {
        this.to = to;
    }

    public boolean getCc() {
        return cc;
    }

    public void setCc(boolean cc) {
        this.cc = cc;
    }

    public boolean getBcc() {
        return bcc;
    }

    public void setBcc(boolean bcc) {
        this.bcc = bcc;
    }

    public String getOaStatus() {
        return oaStatus;
    }

    public void setOaStatus(String oaStatus) {
        this.oaStatus = oaStatus;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }
}
