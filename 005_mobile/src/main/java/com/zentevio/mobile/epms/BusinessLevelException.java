/*
 * Unchecked exception for business-layer failures that carries an int posttype alongside the
 * message and an optional cause.
 */
package com.zentevio.mobile.epms;

/**
 * 业务逻辑层异常
 */
public class BusinessLevelException extends RuntimeException{
	
	private static final long serialVersionUID = -8195693180711596127L;
	private int posttype;
	
	public BusinessLevelException(String message,int posttype,Throwable cause) {
		super(message,cause);
		this.posttype = posttype;
	}
	
	public BusinessLevelException(String message,int posttype){
		super(message);
		this.posttype = posttype;
	}
	
	public int getPosttype() {
		return posttype;
	}
    
}
