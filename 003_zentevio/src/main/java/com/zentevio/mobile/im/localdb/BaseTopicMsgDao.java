/*
 * Stores and loads TopicMsg rows in a table whose name each subclass gives through getTableName,
 * so one set of queries serves every table with this column layout. Every database method locks
 * the shared ImDbHelper, opens a database, and closes it in finally, so DAOs on the same helper
 * run one at a time. Failures are logged and swallowed: get returns null and the list queries
 * return an empty list. Writes go through batchSaveAsyn, which runs on a pool thread and inserts
 * only messages not already present.
 */
package com.zentevio.mobile.im.localdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.zentevio.mobile.im.domain.TopicMsg;
import com.zentevio.mobile.msgcenter.util.TopicMsgComparator;
import com.zentevio.mobile.platform.DbUtils;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseRunnalble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class BaseTopicMsgDao extends BaseDao {
	
	BaseTopicMsgDao(ImDbHelper dbHelper) {
		super(dbHelper);
	}

	/**
	 * Reads the cursor's current row. msgType, level and priv pass through a (byte) cast, so a
	 * stored 200 would read as -56. The three columns the schema lets be NULL go through DbUtils
	 * helpers instead of plain getters.
	 */
	private TopicMsg toTopicMsg(Cursor c) {
	
		TopicMsg ret = new TopicMsg();
		ret.setId(c.getLong(c.getColumnIndex("id")));
		ret.setCreateUserId(c.getLong(c.getColumnIndex("createUserId")));
		ret.setCreateUserName(c.getString(c.getColumnIndex("createUserName")));
		ret.setTopicId(c.getLong(c.getColumnIndex("topicId")));
		ret.setTopicMsgId(c.getLong(c.getColumnIndex("topicMsgId")));
		ret.setReplyMsgId(c.getLong(c.getColumnIndex("replyMsgId")));
		ret.setCreateTime(new Date(c.getLong(c.getColumnIndex("createTime"))));
		ret.setMsgType((byte)c.getInt(c.getColumnIndex("msgType")));
		ret.setContent(c.getString(c.getColumnIndex("content")));
		ret.setLevel((byte)c.getInt(c.getColumnIndex("level")));
		ret.setRootMsgId(DbUtils.getLongNullable(c, "rootMsgId"));
		ret.setReplyNum(c.getInt(c.getColumnIndex("replyNum")));
		ret.setExt(DbUtils.getStringNullable(c, "ext"));
		ret.setStyle(DbUtils.getStringNullable(c, "style"));
		ret.setPriv((byte)c.getInt(c.getColumnIndex("priv")));
		ret.setSize(c.getLong(c.getColumnIndex("size")));
		
		return ret;
	}

	/**
	 * A row whose id already exists is rejected by the primary key rather than replaced;
	 * batchSaveAsyn calls get first so normal use avoids that case.
	 */
	private void insert(TopicMsg m) {
		synchronized (dbHelper) {

			SQLiteDatabase wdb = dbHelper.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("id", m.getId());
				values.put("createUserId", m.getCreateUserId());
				values.put("createUserName", m.getCreateUserName());
				values.put("topicId", m.getTopicId());
				values.put("topicMsgId", m.getTopicMsgId());
				values.put("replyMsgId", m.getReplyMsgId());
				values.put("createTime", m.getCreateTime().getTime());
				values.put("msgType", m.getMsgType());
				values.put("content", m.getContent());
				values.put("level", m.getLevel());
				values.put("rootMsgId", m.getRootMsgId());
				values.put("replyNum", m.getReplyNum());
				values.put("ext", m.getExt());
				values.put("style", m.getStyle());
				values.put("priv", m.getPriv());
				// Leaving size out lets the column default of 0 apply instead of writing NULL into
				// a NOT NULL column.
				if (m.getSize() != null) {
					values.put("size", m.getSize());
				}
				wdb.insert(this.getTableName(), null, values);
			} catch (Exception e) {
				Log.e(getLogTag(), "", e);
			} finally {
				wdb.close();
			}
		}
	}

	/**
	 * Both arguments must be non-null, since toString on null throws and the method then logs and
	 * returns null. Because id is the primary key, only the first row is read.
	 */
	public TopicMsg get(Long topicId, Long id) {
		synchronized (dbHelper) {
			Cursor c = null;
			SQLiteDatabase rdb = null;
			SQLiteQueryBuilder qb = null;
			try {
				qb = new SQLiteQueryBuilder();
				qb.setTables(this.getTableName());
				rdb = dbHelper.getReadableDatabase();

				String[] selArgs = new String[] { topicId.toString(),
						id.toString() };
				c = qb.query(rdb, null, "topicId =? and id=? ", selArgs, null,
						null, null);

				if (!c.moveToNext()) {
					return null;
				} else {
					return toTopicMsg(c);
				}
			} catch (Exception e) {
				Log.e(getLogTag(), e.getMessage(), e);
				return null;
			} finally {
				try {
					c.close();
					rdb.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Pages backwards by id. With lastMsgId null it starts at the newest message; otherwise it
	 * takes only ids below lastMsgId. For ids 1..10, lastMsgId 8 and pageSize 3, the query yields
	 * 7,6,5,... and the loop keeps 7, 6 and 5. A null pageSize means no limit, and zero or less
	 * yields an empty list.
	 */
	public List<TopicMsg> getTopicMsgsByLastest(Long topicId, Long lastMsgId,Long pageSize) {
		synchronized (dbHelper) {
			Cursor c = null;
			SQLiteDatabase rdb = null;
			SQLiteQueryBuilder qb = null;
			List<TopicMsg> ret = null;
			try {
				qb = new SQLiteQueryBuilder();
				qb.setTables(this.getTableName());
				rdb = dbHelper.getReadableDatabase();
				if(lastMsgId==null){
					String[] selArgs = new String[] {topicId.toString() };
					c = qb.query(rdb, null, "topicId=? ", selArgs, null, null,
							" id desc");
				}else{
					String[] selArgs = new String[] { topicId.toString(),
							lastMsgId.toString() };
					c = qb.query(rdb, null, "topicId=? and id<?", selArgs, null,
							null, " id desc");
				}
				
				ret = new ArrayList<TopicMsg>();
				long pSize=Long.MAX_VALUE;
				if(pageSize!=null){
					pSize=pageSize;
				}
				while (c.moveToNext() && pSize>0) {
					ret.add(toTopicMsg(c));
					pSize--;
				}
				
				// The page is chosen in id-descending order; TopicMsgComparator then decides the
				// order callers see.
				Collections.sort(ret, new TopicMsgComparator());
				

			} catch (Exception e) {
				Log.e(getLogTag(), e.getMessage(), e);
				ret=new ArrayList<TopicMsg>();
			} finally {
				try {
					c.close();
					rdb.close();
				} catch (Exception e) {
				}
			}

			return ret;
		}
	}

	/**
	 * The given ids are matched against the id column within the topic. A null or empty list
	 * returns an empty list without opening the database. There is no ORDER BY, so row order is
	 * whatever SQLite yields.
	 */
	public List<TopicMsg> getTopicMsgsByTopicMsgIds(Long topicId,
			List<Long> topicMsgIds) {
		synchronized (dbHelper) {
			List<TopicMsg> ret = new ArrayList<TopicMsg>();
			if (topicMsgIds == null || topicMsgIds.size() <= 0) {
				return ret;
			}
			Cursor c = null;
			SQLiteDatabase rdb = null;
			SQLiteQueryBuilder qb = null;
			try {
				qb = new SQLiteQueryBuilder();
				qb.setTables(this.getTableName());
				rdb = dbHelper.getReadableDatabase();
				// one placeholder per id, so each id is bound separately
				StringBuffer placeholders = new StringBuffer("?");
				// Slot 0 carries topicId and slots 1..n carry the ids, matching the order of the ?
				// marks; for ids [5,9,12] this gives four arguments and "id in (?,?,?)".
				String[] selArgs = new String[topicMsgIds.size() + 1];
				selArgs[0] = topicId.toString();
				selArgs[1] = String.valueOf(topicMsgIds.get(0));
				for (int i = 1; i < topicMsgIds.size(); i++) {
					placeholders.append(",?");
					selArgs[i + 1] = String.valueOf(topicMsgIds.get(i));
				}
				c = qb.query(rdb, null, "topicId=? and id in (" + placeholders + ")", selArgs,
						null, null, null);
				while (c.moveToNext()) {
					ret.add(toTopicMsg(c));
				}

			} catch (Exception e) {
				Log.e(getLogTag(), e.getMessage(), e);
			} finally {
				try {
					c.close();
					rdb.close();
				} catch (Exception e) {
				}
			}

			return ret;
		}
	}

	protected abstract String getTableName();

	/**
	 * Returns at once, and the list is read later on the pool thread, so the caller should not
	 * modify it afterwards. Existing rows are left unchanged. Because get and insert lock
	 * separately, two batches racing on one id can both pass the check, and the primary key then
	 * stops the second insert.
	 */
	public void batchSaveAsyn(final List<TopicMsg> topicMsgs) {
		HcFactory.getGlobalHc().THREADPOOL_EXECUTOR.execute(new BaseRunnalble() {

			@Override
			public void doRun() {
				if (topicMsgs != null && topicMsgs.size() > 0) {
					for (TopicMsg t : topicMsgs) {
						TopicMsg indb = get(t.getTopicId(),t.getId());
						if (indb == null) {
							insert(t);
						}
					}
				}
			}
		});
	}

}
