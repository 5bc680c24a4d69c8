/*
 * Keeps the latest presence for each numeric user id in memory; savePresence fills the map and get
 * reads it. destroyModel drops the singleton, and the next getInstance starts with an empty map.
 */
package com.zentevio.mobile.im.model;

import android.util.Log;

import com.zentevio.mobile.cloudim.model.CloudImPresence;
import com.zentevio.mobile.util.BaseModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 用户在线信息Model
 * 
 */
public class PresenceModel extends BaseModel {
	private static PresenceModel instance = null;
	private Map<Long, CloudImPresence> presenceMap = new ConcurrentHashMap<Long, CloudImPresence>();

	private PresenceModel() {
	}

	public void savePresence(CloudImPresence cloudImPresence) {
		String from = StringUtils.trimToEmpty(cloudImPresence.getFrom());
		
		Log.i(getLogTag(), "presencefromsave:" + from);
		
		// The user id is the text before the first '@', so "1001@host/res" yields 1001. A from
		// value with no '@', or one starting with '@', is skipped silently, and a non-numeric
		// prefix is logged and skipped. A later presence for the same user replaces the earlier
		// one.
		int idxat = from.indexOf('@');
		if (idxat > 0) {
			try {
				long userId = Long.parseLong(from.substring(0, idxat));
				cloudImPresence.setUserId(userId);
				presenceMap.put(userId, cloudImPresence);
			} catch (Exception e) {
				Log.w(getLogTag(), "presence from not parsable:" + from, e);
			}
		}
	}

	/**
	 * 获取指定用户的presence，如果没有，返回空
	 * 
	 * @param userId
	 * @return
	 */
	public CloudImPresence get(Long userId) {
		return presenceMap.get(userId);
	}

	public static synchronized PresenceModel getInstance() {
		if (instance == null) {
			instance = new PresenceModel();
		}
		return instance;
	}

	@Override
	public void destroyModel() {
		instance = null;
	}

}
