/*
 * Keeps an ordered list of formula components, pushes recalculation requests carrying other
 * controls' values to each one, and gathers each result into a WorkVal list. The ArrayList keeps
 * registration order and accepts the same component twice, in which case it is refreshed and
 * collected twice.
 */
package com.zentevio.mobile.bpm.util;

import com.zentevio.mobile.bpm.custom.BpmComFormula;
import com.zentevio.mobile.bpm.domain.WorkVal;

import java.util.ArrayList;
import java.util.List;

/**
 * 观察者辅助类:计算组件<br/>
 * <p/>
 * 主要功能:管理所有的计算组件,通知所有的计算组件进行计算<br/>
 */
public class FormulaSubjectorHelper {

	private List<BpmComFormula> observerList = new ArrayList<BpmComFormula>();

	/**
	 * 把相应的计算组件加入到组件管理中
	 * 
	 * @param observer
	 *            计算组件
	 */
	public void addObserver(BpmComFormula observer) {
		if (observer != null)
			observerList.add(observer);
	}

	/**
	 * 通知所有的计算组件进行计算
	 * 
	 * @param isCalculating
	 *            为true时进行计算,为false时还原输入
	 * @param value
	 *            其他normal控件的返回值
	 */
	public void notifyAboutCalculation(boolean isCalculating, Object... value) {
		// Only an explicit null array skips notification; a call with no extra values passes an
		// empty array and still refreshes every component.
		if (observerList != null && value != null) {
			for (BpmComFormula t : observerList) {
				t.refresh(isCalculating, value);
			}
		}
	}

	/**
	 * 从所有的计算组件收集返回值
	 * 
	 * @return WorkVal列表
	 */
	public List<WorkVal> notifyColletValue() {
		List<WorkVal> list = null;
		if (observerList != null) {
			list = new ArrayList<WorkVal>(observerList.size());
			for (BpmComFormula t : observerList) {
				WorkVal val = new WorkVal();
				// The tag must hold a Long component index, or this cast throws
				// ClassCastException.
				val.setCidx((Long) t.getTag());
				val.setType(t.getComponent().getType());
				try {
					String value = t.collectValue();
					val.setValue(value);
				} catch (BpmComFormulaCollectionException e) {
					// A failed collection becomes "0", so each registered component still
					// contributes one entry.
					val.setValue("0");
				}
				list.add(val);
			}
		}
		return list;
	}
}
