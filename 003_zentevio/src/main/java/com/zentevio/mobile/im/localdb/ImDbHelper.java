/*
 * Creates the local SQLite database named im with two tables of identical message columns, and
 * hands out DAOs bound to it. getHelper builds one shared instance from the application context on
 * first call. Each DAO locks on this helper, so all their database work is serialized on one
 * monitor. SQLiteOpenHelper runs onCreate only when the database file does not yet exist; it
 * builds TopicMsg and TopicMsgReply, each with a (topicId, id) index.
 */
package com.zentevio.mobile.im.localdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zentevio.mobile.ZentevioApplication;

public class ImDbHelper  extends SQLiteOpenHelper {
	/**
	 * Raising this triggers onUpgrade on existing installs; lowering it makes SQLiteOpenHelper's
	 * default onDowngrade throw.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "im";

	
	private String getLogTag(){
		return "zentevio:"+ImDbHelper.class.getSimpleName();
	}
	
	private ImDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Each call returns a new DAO. A DAO holds no state beyond this helper, so instances are
	 * interchangeable.
	 */
	public TopicMsgDao getTopicMsgDao(){
		return new TopicMsgDao(this);
	}
	
	public TopicMsgReplyDao getTopicMsgReplyDao(){
		return new TopicMsgReplyDao(this);
	}
	
	private static ImDbHelper helper=null;
	
	/**
	 * Synchronized so that concurrent first calls cannot build two helpers, which would give two
	 * separate lock objects for the same database file.
	 */
	public synchronized static ImDbHelper getHelper(){
		if(helper==null){
			helper=new ImDbHelper(ZentevioApplication.getApp());
		}
		return helper;
	}
	
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(getLogTag(), "onCreate");
		
		createTopicMsg(db);
		createTopicMsgReply(db);
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		
		
	}
	
	
	private void createTopicMsg(SQLiteDatabase db){
		StringBuffer topicMsgCreage = new StringBuffer();
		// Uses TopicMsgDao.TALBE_NAME so the created table matches the name that DAO queries.
		topicMsgCreage.append("CREATE TABLE ").append(TopicMsgDao.TALBE_NAME).append(" (");
		// Unlike TopicMsgReply, level here may be NULL. replyMsgId, replyNum and size have column
		// defaults that apply when an insert leaves them out, as BaseTopicMsgDao does for a null
		// size.
		topicMsgCreage.append("\n")
		.append("`id` INTEGER NOT NULL ,").append(
				"\n").append(
				"`createUserId` INTEGER NOT NULL,").append("\n")
				.append("`createUserName` TEXT NOT NULL,").append("\n")		
				.append("`topicId` INTEGER NOT NULL,")
				.append("\n")
				.append("`topicMsgId` INTEGER NOT NULL ,").append("\n")
				.append("`replyMsgId` INTEGER NOT NULL DEFAULT '-1' ,").append(
						"\n")
				.append("`createTime` INTEGER NOT NULL,")
				.append("\n")
				.append("`msgType` INTEGER NOT NULL ,").append("\n")
				.append("`content` TEXT NOT NULL ,").append("\n")
				.append("`level` INTEGER ,").append("\n")
				.append("`rootMsgId` INTEGER DEFAULT NULL ,").append("\n")
				.append("`replyNum` INTEGER NOT NULL DEFAULT '0' ,").append("\n")
				.append("`ext` TEXT DEFAULT NULL ,").append("\n")
				.append("`style` TEXT DEFAULT NULL,").append("\n")
				.append("`priv` INTEGER NOT NULL ,").append("\n")
				.append("`size` INTEGER NOT NULL DEFAULT '0', ").append("\n")
				.append("PRIMARY KEY (`id`)").append("\n")
				.append(")").append("\n");
		db.execSQL(topicMsgCreage.toString());	
		
		// This index matches the DAO lookups, which filter by topicId and, in most cases, by an id
		// value, id range or id list.
		StringBuffer index=new StringBuffer();
		index.append("CREATE INDEX  IF NOT EXISTS ")
		.append(" topicmsg_topidId_id_idx ON ").append(TopicMsgDao.TALBE_NAME).append(" ")
		.append(" (topicId, id) ");
		db.execSQL(index.toString());
	}
	
	
	private void createTopicMsgReply(SQLiteDatabase db){
		StringBuffer topicMsgCreage = new StringBuffer();
		// The table name is written literally here, so any DAO for this table must return exactly
		// TopicMsgReply from getTableName.
		topicMsgCreage.append("CREATE TABLE TopicMsgReply (");
		topicMsgCreage.append("\n")
		.append("`id` INTEGER NOT NULL ,").append(
				"\n").append(
				"`createUserId` INTEGER NOT NULL,").append("\n")
				.append("`createUserName` TEXT NOT NULL,").append("\n")		
				.append("`topicId` INTEGER NOT NULL,")
				.append("\n")
				.append("`topicMsgId` INTEGER NOT NULL ,").append("\n")
				.append("`replyMsgId` INTEGER NOT NULL DEFAULT '-1' ,").append(
						"\n")
				.append("`createTime` INTEGER NOT NULL,")
				.append("\n")
				.append("`msgType` INTEGER NOT NULL ,").append("\n")
				.append("`content` TEXT NOT NULL ,").append("\n")
				.append("`level` INTEGER NOT NULL ,").append("\n")
				.append("`rootMsgId` INTEGER DEFAULT NULL ,").append("\n")
				.append("`replyNum` INTEGER NOT NULL DEFAULT '0' ,").append("\n")
				.append("`ext` TEXT DEFAULT NULL ,").append("\n")
				.append("`style` TEXT DEFAULT NULL,").append("\n")
				.append("`priv` INTEGER NOT NULL ,").append("\n")
				.append("`size` INTEGER NOT NULL DEFAULT '0', ").append("\n")
				.append("PRIMARY KEY (`id`)").append("\n")
				.append(")").append("\n");
		db.execSQL(topicMsgCreage.toString());
		
		StringBuffer index=new StringBuffer();
		index.append("CREATE INDEX  IF NOT EXISTS ")
		.append(" topicmsgreply_topidId_id_idx ON TopicMsgReply ")
		.append(" (topicId, id) ");
		db.execSQL(index.toString());		
		
	}
	


}
