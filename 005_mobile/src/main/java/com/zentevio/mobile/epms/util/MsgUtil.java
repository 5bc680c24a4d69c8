/*
 * Returns the message's subject when it has no log. When a log is present, the result stays the
 * empty string whatever the type.
 */
package com.zentevio.mobile.epms.util;

import com.zentevio.mobile.epms.EpmsConstants;
import com.zentevio.mobile.epms.domain.Message;

public class MsgUtil {
	
	public static String getSubject(Message message) {
		String subject = "";
		if(message.getMsgLog()==null){
			subject = message.getSubject();
		} else {
			Integer type = message.getType();
			message.getMsgLog();
			if(type == EpmsConstants.TYPE_MILESTONE_ADD){
			}
		}
		
		return subject;
	}
}
