/*
 * Adapts a chat topic to ICenterMsg by passing id, title, brief and user id through to the wrapped
 * UserPartTopic. Pin order and the self-quit flag are the only state held locally.
 */
package com.zentevio.mobile.msgcenter.domain;

import com.zentevio.mobile.im.domain.UserPartTopic;

import java.util.Date;

public class ImMessage implements ICenterMsg, Cloneable {
	private static final long	serialVersionUID	= 1L;
	private UserPartTopic		userPartTopic;
	private boolean				selfQuit;
	private Integer				topOrder;

	public ImMessage(UserPartTopic userPartTopic) {
		selfQuit = false;
		// New wrappers start unpinned (-1) and not marked as quit.
		topOrder = -1;
		this.userPartTopic = userPartTopic;
	}

	@Override
	public String getCenterMsgType() {
		return ICenterMsg.MESSAGETYPE_IM;
	}

	@Override
	public Date getCenterMsgCreateDate() {
		// A topic with no last-message time reports the current moment, so each call returns a
		// fresh Date and such topics sort as newest.
		Date date = userPartTopic.getLastMsgTime();
		if (date == null) {
			date = new Date();
		}
		return date;
	}

	@Override
	public Long getCenterMsgId() {
		return userPartTopic.getId();
	}

	@Override
	public String getCenterMsgTitle() {
		return userPartTopic.getTopicTitle();
	}

	@Override
	public String getCenterMsgBrief() {
		return userPartTopic.getLastMsgSummary();
	}

	public UserPartTopic getUserPartTopic() {
		return userPartTopic;
	}

	@Override
	public int getTopOrder() {
		return topOrder;
	}

	@Override
	public void setTopOrder(int to) {
		topOrder = to;
	}

	@Override
	public ImMessage clone() throws CloneNotSupportedException {
		// The topic is cloned as well, so editing the copy's topic leaves the original untouched.
		// topOrder is an immutable Integer and can safely be shared.
		ImMessage cp = (ImMessage) super.clone();
		if (userPartTopic != null) {
			cp.userPartTopic = userPartTopic.clone();
		}
		return cp;
	}

	@Override
	public Long getUserId() {
		return getUserPartTopic().getUserId();
	}

	public boolean isSelfQuit() {
		return selfQuit;
	}

	public void setSelfQuit(boolean selfQuit) {
		this.selfQuit = selfQuit;
	}

}
