/*
 * Per-user view of a task: the OaUserStatus fields plus a progress value and a list of progress
 * entries.
 */
package com.zentevio.mobile.wb2.domain.oa;

import java.util.List;

/**
 * OA任务看到的状态
 */
public class OaTaskStatus extends OaUserStatus {
    private static final long serialVersionUID = -7201540998737773449L;

    // 任务进度百分比
    private int progress;

    // 任务进度安排表
    private List<OaTaskProgress> progressList;

    /**
     * Returns the stored int as is; this class does not limit it to 0 through 100.
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public List<OaTaskProgress> getProgressList() {
        return progressList;
    }

    public void setProgressList(List<OaTaskProgress> progressList) {
        this.progressList = progressList;
    }
}
