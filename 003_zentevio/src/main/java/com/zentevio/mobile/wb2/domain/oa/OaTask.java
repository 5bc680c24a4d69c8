/*
 * A task item on top of BaseOaObj, adding a task id, an address, a priority and create and end
 * times. isEnd combines four status checks into one answer, and three of them are also available
 * alone. copy makes a fresh task from this one's content, settings and recipients.
 */
package com.zentevio.mobile.wb2.domain.oa;

import com.zentevio.mobile.wb2.domain.WbConstants;

import java.util.Date;

/**
 * OA任务
 */
public class OaTask extends BaseOaObj {
    private static final long serialVersionUID = 5457505931577169594L;

    private Long taskId;
    private String addr;
    private String priority;
    private Date endTime;
    private Date createTime;

    @Override
    public Long getOaId() {
        return getTaskId();
    }

    @Override
    public String getOaType() {
        return WbConstants.WB_TYPE_TASK;
    }

    /**
     * Create time becomes the current time and addr and priority carry over. The task id, status,
     * end time, send time, isDrafts and autoSend stay at their defaults, and the recipient sets
     * are the same instances as this task's.
     */
    public OaTask copy() {
        OaTask ret = new OaTask();
        ret.setCreateTime(new Date());
        ret.setAddr(addr);
        ret.setPriority(priority);
        ret.setBccUids(bccUids);
        ret.setCcUids(ccUids);
        ret.setToUids(toUids);
        ret.setName(name);
        ret.setContent(content);
        ret.setType(type);
        ret.setUrgent(urgent);
        ret.setUid(uid);
        ret.setHasAttachment(hasAttachment); // 带附件转发任务
        return ret;
    }

    /**
     * True when status equals any of four fixed strings: one checked only here, and three shared
     * with isCompleted, isCanceled and isExpired.
     */
    public boolean isEnd() {
        return "\u4efb\u52a1\u7ed3\u675f".equals(status) || isCompleted() || isCanceled() || isExpired();
    }

    /**
     * These three checks each compare status with one literal placed first, so a null status
     * returns false instead of throwing.
     */
    public boolean isCompleted() {
        return "\u4efb\u52a1\u5b8c\u6210".equals(status);
    }

    public boolean isCanceled() {
        return "\u53d1\u8d77\u4eba\u7ec8\u6b62".equals(status);
    }

    public boolean isExpired() {
        return "\u5df2\u5230\u671f".equals(status);
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

}
