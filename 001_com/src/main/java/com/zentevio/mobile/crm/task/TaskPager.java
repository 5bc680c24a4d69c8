/*
 * Supplies paging and request data for the task record list: a page size of 20 from offset 0, an
 * endpoint chosen by assign type, and query parameters taken from the shared TaskFilterHandler.
 * setFilterHandler must run before getUrl or getParamMap, since both read the handler.
 */
package com.zentevio.mobile.crm.task;

import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.record.IRecordPager;

import java.util.HashMap;
import java.util.Map;

public class TaskPager implements IRecordPager {

	private int step = 20;
	private int offset = 0;
	private TaskFilterHandler filterHandler;
	private String url = "mobile/listTaskCreatedForMobileAction.json";

	@Override
	public String getTypeId() {
		return "";
	}

	@Override
	public int getStep() {
		return this.step;
	}

	@Override
	public int getOffset() {
		return this.offset;
	}

	public String getType() {
		return "CRM";
	}

	/**
	 * TASK_ASSIGN_IASSIGN selects the created-tasks endpoint and any other type selects the
	 * assigned-tasks one. The field is rewritten on every call, so it follows the latest filter
	 * choice.
	 */
	public String getUrl() {
		if (this.filterHandler.getAssignType() == CrmConstants.TASK_ASSIGN_IASSIGN) {
			this.url = "mobile/listTaskCreatedForMobileAction.json";
		} else {
			this.url = "mobile/listTaskAssignedForMobileAction.json";
		}
		return this.url;
	}

	public void setFilterHandler(TaskFilterHandler filterHandler) {
		this.filterHandler = filterHandler;
	}

	/**
	 * For example, a limited status with both deadlines empty gives start 0, pageSize 20 and
	 * statusList only. Each deadline key is added only when its value is non-empty.
	 */
	public Map<String, Object> getParamMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("start", this.offset);
		map.put("pageSize", this.step);

		if (!this.filterHandler.getStatusUnlimit()) {
			map.put("statusList", this.filterHandler.getStatusList());
		}

		if (!this.filterHandler.getDeadlineStart().equals("")) {
			map.put("deadline_date_start", this.filterHandler.getDeadlineStart());
		}

		if (!this.filterHandler.getDeadlineEnd().equals("")) {
			map.put("deadline_date_end", this.filterHandler.getDeadlineEnd());
		}

		return map;
	}
}
