package com.zentevio.util;

/**
 * A server reply whose status is not success; carries the server's description.
 */
public class RemoteResponseException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final String description;

	public RemoteResponseException(String description) {
		super(description);
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
