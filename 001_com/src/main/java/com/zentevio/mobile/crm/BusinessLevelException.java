/*
 * Unchecked exception that carries the PostType of the failing request next to its message and
 * optional cause. getPosttype returns it.
 */
package com.zentevio.mobile.crm;

public class BusinessLevelException extends RuntimeException {

	private static final long serialVersionUID = -8195693180711596127L;
	private PostType posttype;

	public BusinessLevelException(String message, PostType posttype,
			Throwable cause) {
		super(message, cause);
		this.posttype = posttype;
	}

	public BusinessLevelException(String message, PostType posttype) {
		super(message);
		this.posttype = posttype;
	}

	public PostType getPosttype() {
		return posttype;
	}

}
