/*
 * Serializable bean with no logic that pairs a participant's user id with a progress value. The id
 * is a Long, so it may be null; the progress is an int and reads 0 when unset.
 */
package com.zentevio.mobile.wb2.domain.oa;

import java.io.Serializable;

/**
 * One participant progress on an OA task.
 */
public class OaTaskProgress implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long uid;
    private int progress;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
