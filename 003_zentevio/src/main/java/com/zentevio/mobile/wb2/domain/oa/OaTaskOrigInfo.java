package com.zentevio.mobile.wb2.domain.oa;

import java.io.Serializable;

/**
 * The saved task an editor starts from.
 */
public class OaTaskOrigInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private OaTask task;

    public OaTask getTask() {
        return task;
    }

    public void setTask(OaTask task) {
        this.task = task;
    }
}
