/*
 * Adds a Task and a modified flag to the Project access.
 */
package com.zentevio.mobile.epms;

import com.zentevio.mobile.epms.domain.Task;

public interface ITask extends IProject
{
	Task getTask();
	boolean isModify();
}
