package com.zentevio.mobile.im.model.ret;

import com.zentevio.mobile.im.domain.TopicMsg;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a topic's message history: the messages, the total count and the page number.
 */
public class HistoryPage implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<TopicMsg> topicMsgs;
	private int count;
	private int pageNum;

	public List<TopicMsg> getTopicMsgs() {
		return topicMsgs;
	}

	public void setTopicMsgs(List<TopicMsg> topicMsgs) {
		this.topicMsgs = topicMsgs;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

}
