package com.zentevio.mobile.util;

/**
 * The server's reply envelope {status, description, data}; status 0 is success. httpCode and
 * exception are filled on the client when the call itself fails.
 */
public class ZentevioRestapiRes<T> {
	private Integer status;
	private String description;
	private String msg;
	private T data;
	private transient int httpCode = 200;
	private transient Exception exception;

	public ZentevioRestapiRes() {
	}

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

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	@Override
	public String toString() {
		return "[status=" + status + ", description=" + description + "]";
	}
}
