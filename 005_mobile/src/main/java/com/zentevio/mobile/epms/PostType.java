/*
 * Names each request kind; listeners receive the ordinal as an int, and valueOf(int) maps it back.
 */
package com.zentevio.mobile.epms;

public enum PostType
{
	LOAD_PROJECT,LOAD_MSG,LOGIN,LOAD_MILESTONE,LOAD_RUNNINGTASK,LOAD_MILESTONE_TASK,LOAD_SUB_TASK
	,LOAD_PARENT_TASK,LOAD_TASK,LOAD_LOGS,ADD_LOG,DELETE_LOG,CHANGE_PROGRESS,LOAD_PROJECT_MEMBER
	,SAVE_TASK,LOAD_ATTACHMENT,UPLOAD_ATT,REFLRESH_ATT,SAVE_MILESTONE,LOAD_NUM_MSG,DELETE_ATT
	,DELETE_TASK,OS_LOADSTAFFS,OS_LOADCOMPANY,MSG_NOFITY,LOAD_PROJECT_LEADER,LOAD_PROJECT_ASSIGNER
	,LOAD_PROJECT_UPR,CHECK_TASK_ATTACHMENT,LOAD_PROJECT_TASK,LIST_BIGPROJECT_ROLE,OS_CONTACT
	,LOAD_ALL_LOGS,LIST_ICO_ATTACHMENT,LOAD_ALL_ATTACHMENT,UPLOAD_LIST_ATT,SAVE_ATT_GCD,JUDGE_PERMISSION
	,LIST_GROUP,STATISTIC_PROJECT,LIST_PROJECTS;
		
	/**
	 * Only ordinals from 0 to values().length - 1 are accepted, so valueOf(2) gives LOGIN.
	 * Reordering the constants changes every ordinal.
	 */
	public static PostType valueOf(int ordinal)
	{
		if (ordinal < 0 || ordinal >= values().length)
		{
			throw new IndexOutOfBoundsException("Invalid ordinal");
		}
		return values()[ordinal];
	}
}
