/*
 * One member of an OA item: the user, the member's status in it, and a ptype string for their
 * role.
 */
package com.zentevio.mobile.wb2.domain.oa;

import com.zentevio.mobile.wb2.domain.WbUser;

/**
 * apollo oa各种类型的成员
 */
public class OaMemberInfo {

    /**
     * Role constants for from, to and cc; nothing in this class checks ptype against them.
     */
    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String CC = "cc";

    // oa成员信息
    private WbUser user;

    // oa成员在OA中状态
    private String status;

    // 类型区分
    private String ptype;

    /**
     * Status and ptype start as empty strings, not null, while user stays null until set.
     */
    public OaMemberInfo(){
        status = "";
        ptype = "";
    }

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public WbUser getUser() {
        return user;
    }

    public void setUser(WbUser user) {
        this.user = user;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    
    
}
