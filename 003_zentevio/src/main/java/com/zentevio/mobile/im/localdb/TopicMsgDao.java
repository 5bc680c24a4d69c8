/*
 * Points the shared message DAO logic at the TopicMsg table; ImDbHelper constructs it.
 */
package com.zentevio.mobile.im.localdb;

public class TopicMsgDao extends BaseTopicMsgDao {

	
	
	public static final String TALBE_NAME = "TopicMsg";

	TopicMsgDao(ImDbHelper dbHelper){
		super(dbHelper);
	}
	
	@Override
	protected String getTableName() {
		return TALBE_NAME;
	}
	
	
	
}
