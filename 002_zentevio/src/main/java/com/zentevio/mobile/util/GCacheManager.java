/*
 * Lazy singleton that hands out one GCache per scheme name, all backed by a single LruCache, so
 * the schemes compete for the same space. On app close or user change it empties that cache,
 * forgets the GCache map and clears the singleton. The next getInstance then builds a fresh
 * manager and registers new callbacks.
 */
package com.zentevio.mobile.util;

import android.support.v4.util.LruCache;

import com.zentevio.mobileapp.framework.AppCloseCbRoster;
import com.zentevio.mobileapp.framework.UserChangeCbRoster;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GCacheManager {
	private static GCacheManager instance = null;
	public static String SCHEME_CONTACT_USER_EXTRA = "contac_user_extra";
	public static String SCHEME_CONTACT_CONTACT = "contact_contact_bycardId";
	public static String SCHEME_CONTACT_USERINFO = "contac_userinfo";
	public static String SCHEME_CONTACT_ALL_CARD = "contac_all_card";
	private AppCloseCbRoster.AppCloseCb appCloseCb = new AppCloseCbRoster.AppCloseCb() {
		public void execute() {
			GCacheManager.this.destroy();
			AppCloseCbRoster.getInstance().removeCb(appCloseCb);
		}
	};
	private UserChangeCbRoster.UserChangeCb userChangeCb = new UserChangeCbRoster.UserChangeCb() {
		public void execute() {
			GCacheManager.this.destroy();
			UserChangeCbRoster.getInstance().removeCb(userChangeCb);
		}
	};
	
	/**
	 * With LruCache's default sizing each entry counts as one, so 3000 caps the entries across all
	 * schemes together.
	 */
	private LruCache<String, Object> globalCache = new LruCache<String, Object>(3000); 
	
	private Map<String, GCache> gCacheMap = new ConcurrentHashMap<String, GCache>();
	
	private GCacheManager() {
		AppCloseCbRoster.getInstance().addCb(appCloseCb);
		UserChangeCbRoster.getInstance().addCb(userChangeCb);
	}
	
	/**
	 * The same scheme returns the same GCache until destroy. V is unchecked, so callers must use
	 * one value type per scheme.
	 */
	public synchronized <V> GCache<V> getGCache(String scheme) {
		GCache ret = gCacheMap.get(scheme);
		if(ret == null) {
			ret = new GCache<Object>(scheme, globalCache);
			gCacheMap.put(scheme, ret);
		}
		return ret;
	}
	
	private void destroy() {
		globalCache.evictAll();
		gCacheMap.clear();
		instance = null;
	}
	
	public synchronized static GCacheManager getInstance(){
		if(instance == null) {
			instance = new GCacheManager();
		}
		return instance;
	}
}
