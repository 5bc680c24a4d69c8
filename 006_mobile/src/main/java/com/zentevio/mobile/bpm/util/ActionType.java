/*
 * Groups the workflow's action-type codes as public String constants; every value equals its field
 * name, so codes taken from data can be compared with equals against these fields.
 */
package com.zentevio.mobile.bpm.util;

/**
 * Holds only static fields, so callers use it without creating instances; matching with
 * String.equals is case-sensitive, so a lowercase code will not match.
 */
public final class ActionType {
	/** 启动流程 */
	public static final String START = "START";
	/** 激活 */
	public static final String ACTIVE = "ACTIVE";
	/** 草稿 */
	public static final String DRAFT = "DRAFT";
	/** 续办 */
	public static final String PENDING = "PENDING";
	/** 挂起 */
	public static final String HDLD = "HDLD";
	public static final String COPY = "COPY";
	/** 流程驱动 (流程执行时根据节点数据决定流程走向) */
	public static final String FORMULA = "FORMULA";
	/** 普通通知 */
	public static final String NEXT = "NEXT";
	/** 向后一节点前端 */
	public static final String BCKFRONTIER = "BCKFRONTIER";
	/** 判断驱动 */
	public static final String CONDITION = "CONDITION";
	/** 向上一节点前端 */
	public static final String BCKPREVIOUS = "BCKPREVIOUS";
	/** 终结 */
	public static final String TERMINAL = "TERMINAL";
	/** 取消 */
	public static final String CANCEL = "CANCEL";
	/** 未找到合适可用节点 */
	public static final String TERMINAL_EXCEPTION = "TERMINAL_EXCEPTION";
	/** 办理(未签名) */
	public static final String NEXT_UNSIGN = "NEXT_UNSIGN";
	/** 办理(签名) */
	public static final String NEXT_SIGN = "NEXT_SIGN";
	/** 办理(已签名) */
	public static final String NEXT_SIGNED = "NEXT_SIGNED";
}
