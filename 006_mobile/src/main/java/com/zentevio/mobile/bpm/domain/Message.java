/*
 * Holds one message on a work as a plain serializable bean: each field has only a getter and a
 * setter, so the values the server fills in pass through unchanged.
 */
package com.zentevio.mobile.bpm.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;

/**
 * A message left on a work at one flow step. cdate is "yyyy-MM-dd HH:mm:ss", set by the server.
 */
public class Message extends JSONObjectAble implements Serializable {

    private static final long serialVersionUID = -1840626358003196815L;

    /**
     * wid and auid start at 0 rather than null, so a message built locally returns a number from
     * these Long getters until a caller sets null.
     */
    private Long wid = 0L;
    private int fidx = 0;
    private Long auid = 0L;
    private String message = null;
    private String cdate = null;

    public Long getWid() {
        return wid;
    }

    public void setWid(Long wid) {
        this.wid = wid;
    }

    public int getFidx() {
        return fidx;
    }

    public void setFidx(int fidx) {
        this.fidx = fidx;
    }

    public Long getAuid() {
        return auid;
    }

    public void setAuid(Long auid) {
        this.auid = auid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }
}
