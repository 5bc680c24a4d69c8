package com.zentevio.mobile.bpm.util;

/**
 * 标识可以进行工作列表查询的类<br/>
 */
public interface WorkListAble {
}
