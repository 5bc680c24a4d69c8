/*
 * Keeps a separate key/value map for each thread inside one shared singleton, with pool keyed by
 * the Thread object. set stores into the calling thread's map and creates it on first use; get
 * reads from it after clearCache prunes maps of dead threads. Every public method is synchronized
 * on the instance, so pool and lastUpdate change only under that lock.
 */
package com.zentevio.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThreadLocalCache {
	
	private static ThreadLocalCache instance;
	private Map pool = new HashMap();
	/**
	 * Starting at -1 makes the first get run the prune.
	 */
	private long lastUpdate = -1;
	
	private ThreadLocalCache(){
		
	}
	
	public static synchronized ThreadLocalCache getInstance(){
		if(instance == null){
			instance = new ThreadLocalCache();
		}
		return instance;
	}
	
	public synchronized Object get(Object key){
		synchronized(this){
			this.clearCache();
		}
		
		Map tmp = (Map) pool.get(Thread.currentThread());
		if(tmp==null){
			return null;
		}
		return tmp.get(key);
	}
	
	public synchronized void set(Object key, Object value){
		Map tmp = null;
		if(pool.containsKey(Thread.currentThread())){
			tmp = (Map) pool.get(Thread.currentThread());
		}else{
			tmp = new HashMap();
			synchronized(this){
				pool.put(Thread.currentThread(), tmp);
			}
		}
		tmp.put(key, value);
	}
	
	// at most once a minute, drop the entries of threads that have died
	private void clearCache(){
		long now = System.currentTimeMillis();
		if(now - lastUpdate >= 60000){
			lastUpdate = System.currentTimeMillis();
			// Keys are copied to a list first so that removing from pool does not disturb a live
			// iterator.
			Iterator keyset = pool.keySet().iterator();
			List<Thread> list = new ArrayList<Thread>();
			while(keyset.hasNext()){
				Thread thread = (Thread) keyset.next();
				list.add(thread);
			}
			for(Thread thread: list){
				if(!thread.isAlive()){
					pool.remove(thread);
				}
			}
		}
	}

	
}
