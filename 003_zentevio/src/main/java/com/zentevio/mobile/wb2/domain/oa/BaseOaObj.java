/*
 * Holds the fields that the approval, task and vote classes in this package share: an owner uid, a
 * type, a status, a name and content, three recipient uid sets, some flags and a send time. Each
 * subclass supplies its own id through getOaId and its own type tag through getOaType. The
 * approval, task and vote subclasses each also add a copy method and an end check, both built on
 * the fields kept here. The recipient getters hide a null field behind a fresh empty set, and
 * getSize sums the sizes of name and content.
 */
package com.zentevio.mobile.wb2.domain.oa;

import com.zentevio.mobile.util.JSONObjectAble;
import com.zentevio.util.Util;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Subclasses must implement getOaId and getOaType; everything else is inherited state with plain
 * accessors.
 */
public abstract class BaseOaObj extends JSONObjectAble implements Serializable {
    private static final long serialVersionUID = -8778208278955030669L;

    /**
     * A String id kept apart from the numeric id that getOaId returns; the subclasses' copy
     * methods do not carry it over.
     */
    protected String oaDataId;
    protected Long uid;
    protected String type;
    protected String status;
    protected String name;
    protected String content;
    protected String lastOperation;
    protected String lastOperator;

    /**
     * Both flags default to false, and the shown copy methods pass them on to the new object.
     */
    protected boolean hasAttachment = false;
    protected boolean urgent = false;
    /**
     * These sets stay null until a setter runs; read them through the getters, which never return
     * null.
     */
    protected Set<Long> bccUids;
    protected Set<Long> ccUids;
    protected Set<Long> toUids;
    protected boolean autoSend;
    protected boolean isDrafts = false; //是否草稿发送过来的
    protected Date sendTime;

    /**
     * Only the name and content count, each measured by Util.getSize; recipients, attachments and
     * dates add nothing.
     */
    public long getSize(){
        return Util.getSize(name) + Util.getSize(content);
    }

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

    public boolean getUrgent() {
        return urgent;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Each shown subclass returns its own id field here, so this can be null until that id is set.
     */
    public abstract Long getOaId();

    /**
     * Returns a fixed WbConstants tag in each shown subclass, which with getOaId identifies the
     * object's kind and id.
     */
    public abstract String getOaType();

    public String getOaDataId() {
        return oaDataId;
    }

    public void setOaDataId(String oaDataId) {
        this.oaDataId = oaDataId;
    }

    public boolean getHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    /**
     * A null field yields a new empty set on every call, so adding to that set changes nothing
     * stored here; call setCcUids first to keep changes.
     */
    public Set<Long> getCcUids() {
        return ccUids == null ? new HashSet<Long>() : ccUids;
    }

    public void setCcUids(Set<Long> ccUids) {
        this.ccUids = ccUids;
    }

    /**
     * Same null rule as getCcUids: a fresh empty set, not stored.
     */
    public Set<Long> getBccUids() {
        return bccUids == null ? new HashSet<Long>() : bccUids;
    }

    public void setBccUids(Set<Long> bccUids) {
        this.bccUids = bccUids;
    }

    /**
     * Same null rule as getCcUids.
     */
    public Set<Long> getToUids() {
        return toUids == null ? new HashSet<Long>() : toUids;
    }

    public void setToUids(Set<Long> toUids) {
        this.toUids = toUids;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public boolean getIsDrafts() {
        return isDrafts;
    }

    public void setIsDrafts(boolean isDrafts) {
        this.isDrafts = isDrafts;
    }
}
