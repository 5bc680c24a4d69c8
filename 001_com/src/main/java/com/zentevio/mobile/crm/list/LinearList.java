/*
 * Keeps items grouped by their alpha key in a TreeMap ordered by AlphaUtil's comparator, and
 * flattens them on demand into one list along with the start index of each key's run. add and
 * clear mark the data modified, and every read first rebuilds lst and indexer if it is.
 */
package com.zentevio.mobile.crm.list;

import com.zentevio.mobile.library.component.alphalist.AlphaAble;
import com.zentevio.mobile.library.component.alphalist.AlphaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LinearList<T extends AlphaAble<T>> {
	List<T> lst = new ArrayList<T>();
	Map<String, Integer> indexer = new HashMap<String, Integer>();
	Map<String, List<T>> map;
	int total = -1;
	boolean modified = false;

	public LinearList() {
		map = new TreeMap<String, List<T>>(AlphaUtil.stringComparator());
	}

	public void add(List<T> la) {
		modified = true;
		for (T item : la) {
			List<T> l = map.get(item.alpha());
			if (l == null) {
				l = new ArrayList<T>();
				map.put(item.alpha(), l);
			}
			l.add(item);
		}
	}

	/**
	 * Example: map {A:[a1,a2], B:[b1]} gives lst [a1,a2,b1] and indexer {A:0, B:2}, so isTopOfSeg
	 * is true only at 0 and 2.
	 */
	private void list() {
		if (modified) {
			lst.clear();
			indexer.clear();
			for (String alpha : map.keySet()) {
				indexer.put(alpha, lst.size());
				lst.addAll(map.get(alpha));
			}
		}
		modified = false;
	}

	public int getCount() {
		list();
		return lst.size();
	}

	public T get(int position) {
		list();
		return lst.get(position);
	}

	public Integer getIndex(String alpha) {
		list();
		return indexer.get(alpha);
	}

	public boolean isTopOfSeg(int position) {
		list();
		return getIndex(lst.get(position).alpha()) == position;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * A negative total means unknown, so more is assumed; total 25 with 20 items also gives true.
	 */
	public boolean hasMore() {
		return total > getCount() || total < 0;
	}

	public void clear() {
		total = -1;
		modified = true;
		lst.clear();
		map.clear();
		indexer.clear();
		list();
	}
}
