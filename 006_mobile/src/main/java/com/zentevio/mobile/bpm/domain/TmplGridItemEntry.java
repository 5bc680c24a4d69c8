package com.zentevio.mobile.bpm.domain;

/**
 * Entry of template item of template grid.
 *
 */
public class TmplGridItemEntry {

    /**
     * Template ID
     */
    private Long tmplId = null;
    
    /**
     * Template name.
     */
    private String tmplName = null;
    
    /**
     * Total work count of the template.
     */
    private int tmplWorkTotalCount = 0;
    
    /**
     * Unread work count of the template.
     */
    private int tmplWorkUnreadCount = 0;

    /**
     * Null until set.
     */
    public Long getTmplId() {
        return tmplId;
    }

    public void setTmplId(Long tmplId) {
        this.tmplId = tmplId;
    }

    public String getTmplName() {
        return tmplName;
    }

    public void setTmplName(String tmplName) {
        this.tmplName = tmplName;
    }

    /**
     * Primitive int, so a missing count reads as 0 rather than null.
     */
    public int getTmplWorkTotalCount() {
        return tmplWorkTotalCount;
    }

    public void setTmplWorkTotalCount(int tmplWorkTotalCount) {
        this.tmplWorkTotalCount = tmplWorkTotalCount;
    }

    public int getTmplWorkUnreadCount() {
        return tmplWorkUnreadCount;
    }

    public void setTmplWorkUnreadCount(int tmplWorkUnreadCount) {
        this.tmplWorkUnreadCount = tmplWorkUnreadCount;
    }
}
