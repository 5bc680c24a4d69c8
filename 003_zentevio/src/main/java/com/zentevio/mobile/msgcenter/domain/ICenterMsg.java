/*
 * Common view over chat topics and message-center messages, so one list can hold, sort and pin
 * both kinds; the type strings tell them apart.
 */
package com.zentevio.mobile.msgcenter.domain;

import java.io.Serializable;
import java.util.Date;

public interface ICenterMsg extends Serializable {

	public static final String	MESSAGETYPE_IM				= "im";
	public static final String	MESSAGETYPE_MSG_CENTER	= "msgCenter";


	public String getCenterMsgType();
	public Date getCenterMsgCreateDate();
	public Long getCenterMsgId();
	public String getCenterMsgTitle();
	public String getCenterMsgBrief();
	public Long getUserId();

	/** -1 不置顶 , 非-1置顶, 值越大越顶 */
	public int getTopOrder();
	public void setTopOrder(int to);

}
