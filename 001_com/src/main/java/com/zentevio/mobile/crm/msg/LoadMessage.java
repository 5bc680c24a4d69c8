/*
 * Public holder with no behavior that carries a single Message.
 */
package com.zentevio.mobile.crm.msg;

import com.zentevio.mobile.crm.domain.Message;

public class LoadMessage {
	public Message message;
}
