/*
 * Unchecked exception for date-calculation errors, with an optional message.
 */
package com.zentevio.util;

/**
 * 日期计算错误
 */
class DateException extends RuntimeException {

	public DateException() {
	}

	public DateException(String msg) {
		super(msg);
	}

}
