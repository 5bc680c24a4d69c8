package com.zentevio.mobile.bpm.domain.rt;

import com.zentevio.mobile.bpm.domain.Message;
import com.zentevio.mobile.util.JSONObjectAble;

/**
 * Reply of leaving a message: the stored message.
 */
public class MessageRT extends JSONObjectAble {

	private Message message = null;

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}
}
