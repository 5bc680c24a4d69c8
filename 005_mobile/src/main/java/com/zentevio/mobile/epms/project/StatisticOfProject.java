/*
 * Plain holder for project ids and their total and finished task counts.
 */
package com.zentevio.mobile.epms.project;

import java.util.List;
import java.util.Map;

public class StatisticOfProject {
	public List<Long> pIds;
	public Map<Long, Integer> totalTaskMap;
	public Map<Long,Integer> finishTaskMap;
}
