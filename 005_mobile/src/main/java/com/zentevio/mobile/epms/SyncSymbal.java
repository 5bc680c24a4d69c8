/*
 * Counts, per PostType, how many results have arrived (symbals) and how many are required (locks).
 * add raises the arrivals, while lock and dlock raise the requirements. The check methods compare
 * the two maps, and every method is synchronized on the instance.
 */
package com.zentevio.mobile.epms;

import java.util.HashMap;
import java.util.Iterator;

public class SyncSymbal
{
	private HashMap<PostType,Integer> symbals = new HashMap<PostType, Integer>();
	private HashMap<PostType,Integer> locks = new HashMap<PostType, Integer>();
	
	public synchronized void add(PostType symbal)
	{
		if ( symbals.get(symbal) !=null)
		symbals.put(symbal, symbals.get(symbal) + 1);
		else
		symbals.put(symbal, 1);
	}
	public synchronized void clear()
	{
		locks.clear();
		symbals.clear();
	}
	/**
	 * Clears only the arrivals and keeps the requirements set through lock.
	 */
	public synchronized void clearSymbal()
	{
		symbals.clear();
	}
	public synchronized void lock(PostType symbal)
	{
		if (locks.get(symbal) != null)
			locks.put(symbal, locks.get(symbal) + 1);
		else
			locks.put(symbal, 1);
	}
	public synchronized void lock(PostType... symbal_s)
	{
		for(PostType symbal:symbal_s)
			{
			if (locks.get(symbal) != null)
				locks.put(symbal, locks.get(symbal) + 1);
			else
				locks.put(symbal, 1);
			}
	}
	/**
	 * Adds delay to the lock count, so dlock(p, 3) needs three arrivals; a delay of zero or less
	 * changes nothing.
	 */
	public synchronized void dlock(PostType symbal,int delay)
	{
		for(int i =0;i<delay;i++)
			{
			if (locks.get(symbal) != null)
				locks.put(symbal, locks.get(symbal) + 1);
			else
				locks.put(symbal, 1);
			}
	}
	/**
	 * Returns true only when each locked type has arrived at least as often as it was locked. For
	 * example, locking twice and adding once gives 2 > 1, which is false. With no locks it returns
	 * true.
	 */
	public synchronized boolean check()
	{
		boolean result = true;
		Iterator it =  locks.keySet().iterator();
		while(it.hasNext())
		{
			PostType p =((PostType)it.next()) ;
			if(!symbals.keySet().contains(p))
			{
				result = false;
				break;
			}
			if(locks.get(p).compareTo(symbals.get(p)) > 0)
			{
				result = false;
				break;
			}
		}
		return result;
	}
	/**
	 * Tests presence only and ignores counts; with no arguments it returns true.
	 */
	public synchronized boolean check(PostType... symbal)
	{
		boolean result = true;
		for(PostType p :symbal)
		{
			if(!symbals.keySet().contains(p))
			{
				result = false;
				break;
			}
		}
		return result;
	}
	
	/**
	 * A type must be present, and if it is locked, its arrivals must reach the lock count.
	 */
	public synchronized boolean checkSync(PostType... symbal)
	{
		boolean result = true;
		for(PostType p :symbal)
		{	
			if(symbals.get(p) == null )
			{
				result = false;
				break;
			}
			else if (locks.get(p) != null && symbals.get(p) < locks.get(p))
			{
				result = false;
				break;
			}
		}
		return result;
	}
	@Override
	public String toString()
	{
		return "SyncSymbal [symbals=" + symbals + ", locks=" + locks + "]";
	}
}
