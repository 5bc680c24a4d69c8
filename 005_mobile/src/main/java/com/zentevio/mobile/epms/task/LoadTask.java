/*
 * Plain holder for a Task and its parent Task.
 */
package com.zentevio.mobile.epms.task;

import com.zentevio.mobile.epms.domain.Task;

public class LoadTask {
	public Task root;
	public Task parentTask;
}
