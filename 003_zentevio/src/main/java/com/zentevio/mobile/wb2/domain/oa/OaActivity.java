/*
 * A serializable bean of an activity's id, name, addr, content, start and end times, and three
 * recipient id lists, with plain getters and setters.
 */
package com.zentevio.mobile.wb2.domain.oa;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * An OA activity (event) as saved by its editor.
 */
public class OaActivity implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long activityId;
    private String name;
    private String addr;
    private String content;
    /**
     * The getters return the stored Date objects themselves, so changing one through a getter also
     * changes this activity.
     */
    private Date startTime;
    private Date endTime;
    /**
     * The three id lists are stored as given and may be null; a list passed in is shared with the
     * caller, not copied.
     */
    private List<Long> toUids;
    private List<Long> ccUids;
    private List<Long> bccUids;

    public Long getActivityId() {
        return activityId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public List<Long> getToUids() {
        return toUids;
    }

    public void setToUids(List<Long> toUids) {
        this.toUids = toUids;
    }

    public List<Long> getCcUids() {
        return ccUids;
    }

    public void setCcUids(List<Long> ccUids) {
        this.ccUids = ccUids;
    }

    public List<Long> getBccUids() {
        return bccUids;
    }

    public void setBccUids(List<Long> bccUids) {
        this.bccUids = bccUids;
    }
}
