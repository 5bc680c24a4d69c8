/*
 * Holds one parsed server reply: a status code, a description and a data payload.
 */
package com.zentevio.mobile.gcd2.util.http;

/**
 * The disk server's reply envelope {status, description, data}; status 0 is success.
 */
public class DyHttpResponse {

	public static final int STATUS_FAIL = -1;

	/**
	 * Boxed and null until set, so a check for success has to rule out null before it compares
	 * with 0.
	 */
	private Integer status = null;
	private String description = null;
	private DyHttpData data = null;

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public DyHttpData getData() {
		return data;
	}

	public void setData(DyHttpData data) {
		this.data = data;
	}
}
