/*
 * Unchecked exception for formula value collection that carries a status: STATUS_ERROR (1) or
 * STATUS_CALCULATING (2) when set through the int constructor, or -1 when built without one.
 */
package com.zentevio.mobile.bpm.util;

/**
 * 公式控件的值收集时错误参数异常
 */
public class BpmComFormulaCollectionException extends RuntimeException{
	private static final long serialVersionUID = 1L;
	// 执行错误
	public static final int STATUS_ERROR = 1;
	// 正在计算
	public static final int STATUS_CALCULATING = 2;
	// 公式异常状态
	private int status = -1;
	
	public BpmComFormulaCollectionException() {
		super();
	}
	
	public BpmComFormulaCollectionException(int status) {
		super();
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}
}
