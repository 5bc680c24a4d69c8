/*
 * Read-only view of a work item, implemented by Work: its identifiers, action, creation date, send
 * and sign ID lists, whether it has attachments, and its status.
 */
package com.zentevio.mobile.bpm.domain;

import java.util.List;

public interface AbstractWork {

    public Long getWid();
    public String getName();
    public Long getAuid();
    public String getAction();
    public Long getSuid();
    public String getCdate();
    public List<Long> getSendids();
    public List<Long> getSignids();
    public List<Long> getSignedids();
    public List<Long> getUnsignedids();
    public boolean hasAttachment();
    public WorkStatus getWstatus();

}
