/*
 * Keeps a process-wide, in-memory cache of JSONObject values grouped first by scheme and then by
 * key, reached through a lazily created singleton. Writes go through the synchronized set and
 * remove. get reads without locking and returns null when either the scheme or the key is absent,
 * and clear drops every scheme at once.
 */
package com.zentevio.mobile.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class JsCacheManager {
    private static JsCacheManager instance = null;
    private Map<String, Map<String, JSONObject>> cache = new ConcurrentHashMap<String, Map<String, JSONObject>>();

    private JsCacheManager() {
    }

    public static synchronized JsCacheManager getInstance() {
        if (instance == null) {
            instance = new JsCacheManager();
        }

        return instance;
    }

    public JSONObject get(String scheme, String key) {
        JSONObject ret = null;
        Map<String, JSONObject> schMap = cache.get(scheme);
        if (schMap != null) {
            ret = schMap.get(key);
        }
        
        return ret;
    }

    /**
     * Synchronized so that two callers adding the first key of a new scheme cannot each create an
     * inner map, with one map replacing the other and losing its entry. ConcurrentHashMap rejects
     * null, so a null scheme, key or val throws NullPointerException.
     */
    public synchronized void set(String scheme, String key, JSONObject val) {
        Map<String, JSONObject> schMap = cache.get(scheme);
        if (schMap == null) {
            schMap = new ConcurrentHashMap<String, JSONObject>();
            cache.put(scheme, schMap);
        }

        schMap.put(key, val);
    }

    public synchronized void remove(String scheme, String key) {
        Map<String, JSONObject> schMap = cache.get(scheme);
        // An unknown scheme gets an empty inner map, which get treats the same as an absent one.
        if (schMap == null) {
            schMap = new ConcurrentHashMap<String, JSONObject>();
            cache.put(scheme, schMap);
        }

        schMap.remove(key);
    }

    public void clear() {
        cache.clear();
    }
}
