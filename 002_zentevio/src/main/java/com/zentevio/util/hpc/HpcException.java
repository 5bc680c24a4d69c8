/*
 * Unchecked exception carrying an integer code from HpcErrorCode, which Hpc throws for empty
 * operations, a missing executor or merge, and timeouts.
 */
package com.zentevio.util.hpc;

public class HpcException extends RuntimeException {
	private static final long serialVersionUID = -6328514282191921450L;
	/**
	 * Every constructor replaces this default.
	 */
	private int errorCode = HpcErrorCode.UNKNOWN_ERROR;
	
	public HpcException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}
	
	public HpcException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}
	
	public HpcException(int errorCode, String msg, Throwable t) {
		super(msg, t);
		this.errorCode = errorCode;
	}
	
	public HpcException(int errorCode, Throwable t) {
		super(t);
		this.errorCode = errorCode;
	}
	
	public int getErrorCode(){
		return this.errorCode;
	}
}
