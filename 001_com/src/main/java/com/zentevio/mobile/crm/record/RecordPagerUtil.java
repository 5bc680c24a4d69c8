/*
 * Builds a record pager's base query: an optional filter keyed by its type text, the offset as
 * start, the page size, and createDate and deadline set to 0.
 */
package com.zentevio.mobile.crm.record;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RecordPagerUtil {

	public static Map<String, Object> getParamMap(IRecordPager pager) {
		Map<String, Object> map = new HashMap<String, Object>();

		if (!StringUtils.isEmpty(pager.getType())) {
			// 查询条件
			map.put(pager.getType(), pager.getTypeId());
		}

		map.put("start", pager.getOffset());
		map.put("pageSize", pager.getStep());
		map.put("createDate", 0);
		map.put("deadline", 0);
		
		return map;
	}
}
