/*
 * Response holder mapping task ids to sub-task lists and to boolean flags.
 */
package com.zentevio.mobile.epms.projectdetail;

import com.zentevio.mobile.epms.domain.Task;

import java.util.List;
import java.util.Map;

public class ListSubTask {
	public String UUID;
	public Map<Long, Boolean> result;
	public Map<Long, List<Task>> subMap;
}
