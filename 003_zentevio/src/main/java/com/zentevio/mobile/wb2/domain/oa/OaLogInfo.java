/*
 * Plain serializable bean with a getter and setter per field and no logic; WbOaModel.oaLogGet
 * returns a list of these, one per history entry, each carrying a time, a text and the acting
 * user's name.
 */
package com.zentevio.mobile.wb2.domain.oa;

import java.io.Serializable;
import java.util.Date;

/**
 * One line of an OA record history.
 */
public class OaLogInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Date createTime;
    private String detail;
    private String userName;

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
