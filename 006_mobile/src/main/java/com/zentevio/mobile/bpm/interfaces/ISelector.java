package com.zentevio.mobile.bpm.interfaces;

/**
 * Checkbox选择器接口
 * Checkbox选择器是用来管理一组listitem, 用于监听和统计哪些items需要进行checked操作
 */
public interface ISelector {
	/**
	 * 每当一个item被选中时，调用此方法
	 * @param obj 触发（点击）该item时的property, 该对象类型可据实际情况制定
	 */
	public boolean onItemSelect(Object obj);
	
	/**
	 * 判断指定item是否已被选择
	 */
	public boolean isSelected(Object obj);
	
	/**
	 * 采用数据变化通知机制
	 */
	public void notifyDataSetChange(Object obj);
	
	/**
	 * Takes no item argument, unlike the other methods, so it acts on the whole selection.
	 */
	public void clear();
	
	
}
