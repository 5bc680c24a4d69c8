/*
 * Holds one running-task reply: tasks grouped by key, projects by id, plus request type and target
 * user.
 */
package com.zentevio.mobile.epms.running;

import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.domain.Task;

import java.util.List;
import java.util.Map;

public class ListRunningTask {
	public String type;
	public Long targetUser;
	public Map<String, List<Task>> tResult;
	public Long pResultSize;
	public Map<Long, Project> pResult;
	public Map<Long, Project> parentProjectMap;
}
