/*
 * Adds a success flag and a possition field to the shared REST response; getStatus returns
 * possition when the JSON set it, and otherwise the base status.
 */
package com.zentevio.mobile.epms;

import com.zentevio.mobile.util.ZentevioRestapiRes;

public class EpmsRestapiRes<T> extends ZentevioRestapiRes<T> {
	private Integer possition;
	private boolean success; //返回的json串里的success字段
	@Override
	public Integer getStatus() {
		return possition != null ? possition : super.getStatus();
	}
	public void setPossition(Integer possition) {
		this.possition = possition;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}

	
	
}
