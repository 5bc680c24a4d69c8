/*
 * Holds a narrowed search condition as a plain bean: the selected tag, a start offset, a page
 * size, a data type and an AdvancedQuery. It extends JSONObjectAble and implements Serializable.
 * Its fields are public and also exposed through getters and setters, so both routes read and
 * write the same state.
 */
package com.zentevio.mobile.wb2.params;

import com.zentevio.mobile.util.JSONObjectAble;
import com.zentevio.mobile.wb2.model.WbDataModel.AdvancedQuery;

import java.io.Serializable;

/**
 * 搜索条件(实际)
 */
public class SearchCondNarrow extends JSONObjectAble implements Serializable {
	
	/**
	 * Fixed at 1; changing it stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 当前标签
	 */
	public String tagSelect;
	
	/**
	 * 从哪里开始
	 */
	public Integer start;
	
	/**
	 * 页码大小
	 */
	public Integer pageSize;
	
	/**
	 * 数据类型
	 */
	public String wbDataType;
	
	/**
	 * 高级查询对象
	 */
	public AdvancedQuery advancedQuery;

	public String getTagSelect() {
		return tagSelect;
	}

	public void setTagSelect(String tagSelect) {
		this.tagSelect = tagSelect;
	}

	public Integer getStart() {
		return start;
	}

	public void setStart(Integer start) {
		this.start = start;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public String getWbDataType() {
		return wbDataType;
	}

	public void setWbDataType(String wbDataType) {
		this.wbDataType = wbDataType;
	}

	public AdvancedQuery getAdvancedQuery() {
		return advancedQuery;
	}

	public void setAdvancedQuery(AdvancedQuery advancedQuery) {
		this.advancedQuery = advancedQuery;
	}
	
	
}
