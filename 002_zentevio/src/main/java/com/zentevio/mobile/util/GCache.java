/*
 * Keeps one named group (scheme) of entries in an LruCache that may be shared with other groups,
 * by prefixing every key with the scheme and "_". Reads and writes lock on the shared cache
 * object, so every group using it is serialized.
 */
package com.zentevio.mobile.util;

import android.support.v4.util.LruCache;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GCache<V> {

	private LruCache<String, V> cache = null;
	private String scheme = "";
	
	/**
	 * Package-private, so instances are created within this package, as GCacheManager does.
	 */
	GCache(String scheme, LruCache<String, V> cache) {
		this.scheme =scheme;
		this.cache = cache;
	}
	
	public void set(String key, V v) {
		long start = System.currentTimeMillis();
		synchronized (cache) {
			cache.put(scheme + "_" + key, v);
		}
		long end = System.currentTimeMillis();
	}
	
	public V get(String key) {
		long start = System.currentTimeMillis();
		V ret = null;
		synchronized (cache) {
			ret = cache.get(scheme + "_" + key);
		}
		long end = System.currentTimeMillis();
		return ret;
	}
	
	public static final String LOG_TAG_CATCHE_PERFORMANCE = "cache performance";
	
	/**
	 * Copies the whole shared cache under the lock, then outside it keeps the values whose key
	 * carries this scheme's prefix. It logs the copy time and the total entry count.
	 */
	public List<V> getAllValues() {
		List<V> ret = new ArrayList<V>();
		long start = System.currentTimeMillis();
		Map<String, V> snapshot = null;
		synchronized (cache) {
			snapshot =  cache.snapshot();
		}
		
		long end = System.currentTimeMillis();
		Set<String> keyset = snapshot.keySet();
		Log.i(LOG_TAG_CATCHE_PERFORMANCE, "cache get snap time:" + (end-start));
		if(keyset != null) {
			Log.i(LOG_TAG_CATCHE_PERFORMANCE, "cache snap count:" + keyset.size());
			for(String key : keyset) {
				if(key != null) {
					if(key.startsWith(scheme + "_")) {
						ret.add(snapshot.get(key));
					}
				}
			}
		}
		return ret;
	}
}
