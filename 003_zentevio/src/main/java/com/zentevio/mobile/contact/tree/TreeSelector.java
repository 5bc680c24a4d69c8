package com.zentevio.mobile.contact.tree;

import java.util.List;

/**
 * 人员选择器
 */
public interface TreeSelector {

	/**
	 * 选择器的类型
	 */
	public String getType();
	
	/**
	 * 选中节点后回调
	 * 
	 * @param ids 选中的id
	 */
	public void select(List<Long> ids);
}
