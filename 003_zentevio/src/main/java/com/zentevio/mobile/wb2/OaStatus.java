/*
 * Constant display labels for the status of activities, tasks, votes and approvals, grouped by
 * name prefix.
 */
package com.zentevio.mobile.wb2;

/**
 * oa模块各类消息的状态文字
 */
public interface OaStatus {
	public static final String ACTIVITY_NOT_ACCEPTED = "活动待接受";
	/**
	 * Same text as TASK_ACCEPTED. The REFUSED, CANCELLED and EXPIRED pairs also match, so
	 * comparing label text cannot tell an activity from a task.
	 */
	public static final String ACTIVITY_ACCEPTED = "已接受";
	public static final String ACTIVITY_REFUSED = "已拒绝";
	public static final String ACTIVITY_CANCELLED = "发起人终止";
	public static final String ACTIVITY_COMPLETE = "已结束";
	public static final String ACTIVITY_PREPARING = "活动未开始";
	public static final String ACTIVITY_RUNNING = "活动进行中";
	public static final String ACTIVITY_END = "活动结束";
	public static final String ACTIVITY_EXPIRED = "已到期";
	public static final String ACTIVITY_TERMINATE = "无人接受";
	
	public static final String TASK_NOT_ACCEPTED = "任务待接受";
	public static final String TASK_ACCEPTED = "已接受";
	public static final String TASK_REFUSED = "已拒绝";
	public static final String TASK_CANCELLED = "发起人终止";
	public static final String TASK_COMPLETE = "任务完成";
	public static final String TASK_RUNNING = "任务进行中";
	public static final String TASK_END = "任务结束";
	public static final String TASK_EXPIRED = "已到期";
	public static final String TASK_TERMINATE = "所有人拒绝";
	
	public static final String VOTE_NOT_POLL = "待投票";
	public static final String VOTE_POLLED = "已投票";
	public static final String VOTE_RUNNING = "投票中";
	public static final String VOTE_END = "投票结束";
	/**
	 * Same text as VOTE_END, so the two states show the same label.
	 */
	public static final String VOTE_COMPLETE = "投票结束";
	
	public static final String APPROVAL_NOT_APPROVE = "待审批";
	public static final String APPROVAL_APPROVEING = "审批中";
	public static final String APPROVAL_APPROVED = "已审批";
	public static final String APPROVAL_END = "审批结束";
}
