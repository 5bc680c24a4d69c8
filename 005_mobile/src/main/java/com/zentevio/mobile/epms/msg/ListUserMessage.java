/*
 * Holds one page of messages. MsgListFrag compares start with its own offset and reads total for
 * paging.
 */
package com.zentevio.mobile.epms.msg;

import com.zentevio.mobile.epms.domain.Message;

import java.util.List;

public class ListUserMessage {
	public String pageSize;

	public List<Message> root;

	public List<Long> msgIdsList;

	public Long total;

	public Long start;
	
	public Long msId;
}
