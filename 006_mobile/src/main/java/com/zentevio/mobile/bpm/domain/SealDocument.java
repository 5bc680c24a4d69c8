package com.zentevio.mobile.bpm.domain;

import java.io.Serializable;

/**
 * An electronic seal the user may apply. passIndependent: the seal has its own password;
 * passCell: applying it needs a code sent to the user's mobile.
 */
public class SealDocument implements Serializable {

    private static final long serialVersionUID = 8423177046180394571L;

    private Long sealId = null;
    private String name = null;
    private String serial = null;
    private boolean passIndependent = false;
    private boolean passCell = false;

    public Long getSealId() {
        return sealId;
    }

    public void setSealId(Long sealId) {
        this.sealId = sealId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public boolean isPassIndependent() {
        return passIndependent;
    }

    public void setPassIndependent(boolean passIndependent) {
        this.passIndependent = passIndependent;
    }

    public boolean isPassCell() {
        return passCell;
    }

    public void setPassCell(boolean passCell) {
        this.passCell = passCell;
    }
}
