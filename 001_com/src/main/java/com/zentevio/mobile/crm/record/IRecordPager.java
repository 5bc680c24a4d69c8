/*
 * Describes one paged query: URL, type, type id, offset, step and extra parameters.
 */
package com.zentevio.mobile.crm.record;

import java.util.Map;

/**
 * crm记录分页接口
 */
public interface IRecordPager {


	//在子类中写好该类型对应查询的地址
	public String getUrl();
	
	public String getType();
	
	public String getTypeId();

	public int getOffset();

	public int getStep();

	public Map<String, Object> getParamMap();
}
