/*
 * One step of a template's workflow, converted to and from JSON through JSONObjectAble. It is
 * linked to a template by tmplid and positioned by an int idx. It also carries a name, a
 * description, a terminal flag, send and sign ID lists, and a FlowOption holding rules, targets
 * and countersign settings.
 */
package com.zentevio.mobile.bpm.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.util.List;

public class Flow extends JSONObjectAble {

    private Long uid = 0L;
    
    private Long tmplid = 0L;
    
    /**
     * idx is a primitive int, while uid and tmplid are boxed Longs that default to 0L. So an unset
     * index reads as 0, and the IDs can still be set to null.
     */
    private int idx = 0;
    
    private String name = null;
    
    private String description = null;
    
    /**
     * A boxed Boolean that starts as false. A setter call or parsed JSON can still make it null,
     * and unboxing a null value throws.
     */
    private Boolean terminal = false;
    
    /**
     * sendids, signids and option start null, unlike Work's lists, which start empty, so callers
     * must null-check them.
     */
    private List<Long> sendids = null;
    
    private List<Long> signids = null;
    
    private FlowOption option = null;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getTmplid() {
        return tmplid;
    }

    public void setTmplid(Long tmplid) {
        this.tmplid = tmplid;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getTerminal() {
        return terminal;
    }

    public void setTerminal(Boolean terminal) {
        this.terminal = terminal;
    }

    public List<Long> getSendids() {
        return sendids;
    }

    public void setSendids(List<Long> sendids) {
        this.sendids = sendids;
    }

    public List<Long> getSignids() {
        return signids;
    }

    public void setSignids(List<Long> signids) {
        this.signids = signids;
    }

    public FlowOption getOption() {
        return option;
    }

    public void setOption(FlowOption option) {
        this.option = option;
    }
}
