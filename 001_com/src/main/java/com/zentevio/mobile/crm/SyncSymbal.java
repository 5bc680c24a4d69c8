/*
 * Keeps two per-PostType tallies: symbals, raised by add, and locks, the required counts raised by
 * lock and dlock. check() then tells whether every locked type has been added at least as often as
 * it was locked. Every method synchronizes on the instance.
 */
package com.zentevio.mobile.crm;

import java.util.HashMap;

public class SyncSymbal {
	private HashMap<PostType, Integer> symbals;
	private HashMap<PostType, Integer> locks;
	
	public SyncSymbal(){
		symbals = new HashMap<PostType, Integer>();
		locks = new HashMap<PostType, Integer>();
	}
	
	public synchronized void add(PostType symbal){
		if(symbals.get(symbal) != null){
			symbals.put(symbal, symbals.get(symbal) + 1);
		}else{
			symbals.put(symbal, 1);
		}
	}
	
	public synchronized void clear(){
		locks.clear();
		symbals.clear();
	}
	
	/**
	 * Leaves locks in place, so the same requirements can be tested again against a fresh tally.
	 */
	public synchronized void clearSymbal(){
		symbals.clear();
	}
	
	public synchronized void lock(PostType symbal){
		if(locks.get(symbal) != null){
			locks.put(symbal, locks.get(symbal) + 1);
		}else{
			locks.put(symbal, 1);
		}
	}
	
	public synchronized void lock(PostType... symbals){
		for (PostType symbal : symbals) {
			if(locks.get(symbal) != null){
				locks.put(symbal, locks.get(symbal) + 1);
			}else{
				locks.put(symbal, 1);
			}
		}
	}

	/**
	 * Raises the lock count by times; a times of zero or less changes nothing.
	 */
	public synchronized void dlock(PostType symbal, int times){
		for(int i = 0; i < times; i++){
			if(locks.get(symbal) != null){
				locks.put(symbal, locks.get(symbal) + 1);
			}else{
				locks.put(symbal, 1);
			}
		}
	}
	
	/**
	 * Example: locks {A:2} with symbals {A:1} fails, while symbals {A:2} passes. An empty locks
	 * map always passes.
	 */
	public synchronized boolean check(){
		boolean result = true;
		for(PostType symbal : locks.keySet()){
			if(!symbals.keySet().contains(symbal)){
				result = false;
				break;
			}
			if(locks.get(symbal).compareTo(symbals.get(symbal)) > 0){
				result = false;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Only tests presence: a type added once passes whatever its lock count.
	 */
	public synchronized boolean check(PostType... symbals){
		boolean result = true;
		for (PostType symbal : symbals) {
			if(!this.symbals.keySet().contains(symbal)){
				result = false;
				break;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return "SyncSymbal [symbals=" + symbals + ", locks=" + locks + "]";
	}

	
}
