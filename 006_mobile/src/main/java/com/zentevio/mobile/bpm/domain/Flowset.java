/*
 * Serializable, JSON-convertible record that ties a template ID to an int fidx and an editable
 * flag.
 */
package com.zentevio.mobile.bpm.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;

public class Flowset extends JSONObjectAble implements Serializable {

    private static final long serialVersionUID = 5361546243130868311L;

    private Long tmplid = 0L;

    private int fidx = 0;

    private Boolean editable = false;

    public Long getTmplid() {
        return tmplid;
    }

    public void setTmplid(Long tmplid) {
        this.tmplid = tmplid;
    }

    public int getFidx() {
        return fidx;
    }

    public void setFidx(int fidx) {
        this.fidx = fidx;
    }

    public Boolean getEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean equals(Object obj) {
        // Only fidx is compared, so two Flowsets with different tmplid but the same fidx count as
        // equal and collide in sets and maps.
        return obj == this || (obj instanceof Flowset && ((Flowset) obj).getFidx() == this.fidx);
    }

    @Override
    public int hashCode() {
        // Returns fidx directly, which stays consistent with equals.
        return fidx;
    }
}
