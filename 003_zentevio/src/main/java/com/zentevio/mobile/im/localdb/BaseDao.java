package com.zentevio.mobile.im.localdb;

public abstract class BaseDao {
	protected ImDbHelper dbHelper;
	
	BaseDao(ImDbHelper dbHelper){
		this.dbHelper=dbHelper;
	}
	
	/**
	 * Uses the runtime subclass name, e.g. "zentevio:TopicMsgDao".
	 */
	protected String getLogTag(){
		return "zentevio:" + this.getClass().getSimpleName();
	}
}
