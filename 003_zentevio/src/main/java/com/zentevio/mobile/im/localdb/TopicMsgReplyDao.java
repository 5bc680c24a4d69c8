/*
 * Binds BaseTopicMsgDao to the TopicMsgReply table by overriding getTableName; the constructor is
 * package-private.
 */
package com.zentevio.mobile.im.localdb;

/**
 * 话题信息回复Dao
 * 
 */
public class TopicMsgReplyDao extends BaseTopicMsgDao {
	public static final String TALBE_NAME = "TopicMsgReply";
	
	TopicMsgReplyDao(ImDbHelper dbHelper) {
		super(dbHelper);
	}

	@Override
	protected String getTableName() {
		return TopicMsgReplyDao.TALBE_NAME;
	}

}
