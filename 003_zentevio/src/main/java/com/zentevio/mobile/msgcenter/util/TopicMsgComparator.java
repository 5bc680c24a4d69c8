package com.zentevio.mobile.msgcenter.util;

import com.zentevio.mobile.im.domain.TopicMsg;

import java.util.Comparator;

/**
 * Orders topic messages oldest first, by id (ids grow with time); a message without an id comes last.
 */
public class TopicMsgComparator implements Comparator<TopicMsg> {
	@Override
	public int compare(TopicMsg a, TopicMsg b) {
		if (a.getId() == null || b.getId() == null) {
			return a.getId() == null ? (b.getId() == null ? 0 : 1) : -1;
		}
		return a.getId().compareTo(b.getId());
	}
}
