package com.zentevio.mobile.im.domain;

/**
 * One face (emoticon): srv is the text code sent in a message ("[微笑]"), name the word shown,
 * src the drawable shown.
 */
public class Face {
	private String srv;
	private String name;
	private int src;

	public Face(String srv, String name, int src) {
		this.srv = srv;
		this.name = name;
		this.src = src;
	}

	public String getSrv() {
		return srv;
	}

	public String getName() {
		return name;
	}

	public int getSrc() {
		return src;
	}
}
