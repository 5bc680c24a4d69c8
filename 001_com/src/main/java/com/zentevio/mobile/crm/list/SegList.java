/*
 * Groups AlphaAble items into segments keyed by Alpha and ordered by AlphaUtil's comparator. Each
 * segment records how many items it should hold in total, and may have a "more" placeholder item.
 * The segments are flattened lazily into result: list() rebuilds only after a change, and only
 * getCount triggers it. get(int), isEndOfSeg, isTopOfSeg and getIndex read result and indexer as
 * of the last getCount, so getCount must be called after any add or clear.
 */
package com.zentevio.mobile.crm.list;

import com.zentevio.mobile.library.component.alphalist.Alpha;
import com.zentevio.mobile.library.component.alphalist.AlphaAble;
import com.zentevio.mobile.library.component.alphalist.AlphaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SegList<T extends AlphaAble<T>> {

	/**
	 * Placeholder item per segment, appended after the loaded items while that segment still has
	 * more to load.
	 */
	Map<Alpha, T> moreMap = new HashMap<Alpha, T>();
	Map<Alpha, List<T>> map = new TreeMap<Alpha, List<T>>(AlphaUtil.comparator());
	/**
	 * Expected item count per segment, which can exceed the number loaded. For example, a total of
	 * 50 with 20 loaded means hasMore is true.
	 */
	Map<Alpha, Integer> total = new TreeMap<Alpha, Integer>(AlphaUtil.comparator());
	boolean modified = false;
	List<T> result = new ArrayList<T>();
	/**
	 * Start position of each segment within result, filled in by list().
	 */
	Map<Alpha, Integer> indexer = new HashMap<Alpha, Integer>();

	public void add(Alpha alpha, int sum, T more) {
		// A sum of 0 or less is ignored entirely. Calling this for an existing alpha replaces its
		// list with an empty one, dropping items already loaded.
		if (sum > 0) {
			List<T> list = new ArrayList<T>();
			map.put(alpha, list);
			total.put(alpha, sum);
			moreMap.put(alpha, more);
			indexer.put(alpha, 0);
			modified = true;
		}
	}

	private void add(Alpha alpha, int sum) {
		List<T> list = new ArrayList<T>();
		map.put(alpha, list);
		total.put(alpha, sum);
	}

	public void add(Alpha alpha, List<T> nseg) {
		List<T> eseg = map.get(alpha);
		if (eseg == null) {
			// A segment first created from a page gets its total set to that page's size, so it
			// never has more. For an existing segment with total 50 and 20 loaded, adding 30 gives
			// 50 of 50: hasMore turns false and the placeholder is dropped.
			add(alpha, -1);
			eseg = map.get(alpha);
			total.put(alpha, nseg.size());
		}
		eseg.addAll(nseg);
		if (!hasMore(alpha)) {
			moreMap.remove(alpha);
		}
		modified = true;
	}

	public List<T> get(Alpha alpha) {
		return map.get(alpha);
	}

	public boolean hasMore(Alpha alpha) {
		List<T> eseg = map.get(alpha);
		return eseg == null ? false : (eseg.size() < total.get(alpha));
	}

	public Alpha getFirstMore() {
		for (Alpha alpha : map.keySet()) {
			if (hasMore(alpha)) {
				return alpha;
			}
		}
		return null;
	}
	
	/**
	 * True for the last position and for any position whose next item has a different alpha; false
	 * for negative positions. The placeholder counts as an item with its own alpha.
	 */
	public boolean isEndOfSeg(int position) {
		boolean isEnd = true;
		if (position >= 0) {
			if(position + 1 < result.size()) {
				AlphaAble<T> current = result.get(position);				
				AlphaAble<T> next = result.get(position+1);
				if (current.alpha().equals(next.alpha())) {
					isEnd = false;
				} 
			}
		} else {
			isEnd = false;
		}
		
		return isEnd;
	}
	
	/**
	 * Position 0 is always a top; negative positions never are. Otherwise, a position is a top
	 * when its alpha differs from the previous item's alpha.
	 */
	public boolean isTopOfSeg(int position) {
		boolean isTop = false;
		if (position > 0) {
			AlphaAble<T> current = result.get(position);
			AlphaAble<T> previous = result.get(position-1);
			if (!current.alpha().equals(previous.alpha())) {
				isTop = true;
			} 
		} else if(position == 0) {
			isTop = true; 
		}		
		return isTop;
		
	}
	

	private void list() {
		if (modified) {
			result.clear();
			for (Alpha alpha : map.keySet()) {
				// The start index is recorded before the segment's items are appended, so it
				// points at the segment's first item.
				indexer.put(alpha, result.size());
				List<T> eseg = map.get(alpha);
				result.addAll(eseg);
				if (hasMore(alpha)) {
					T empty = moreMap.get(alpha);
					if (empty != null)
						result.add(empty);
				}
			}
		}
		// The flag is cleared even when no rebuild was needed.
		modified = false;
	}

	public int getCount() {
		list();
		return result.size();
	}

	public int getTotal() {
		int totalCount = 0;
		// Sums the expected totals, not the loaded counts, across segments created by both add
		// paths.
		for (int t : total.values()) {
			totalCount += t;
		}
		return totalCount;
	}

	public T get(int position) {
		return result.get(position);
	}

	public int getSize(String alpha) {
		// Lookup uses an Alpha built with a null second argument. Matching depends on AlphaUtil's
		// comparator here (a TreeMap), but on Alpha's equals and hashCode in getIndex (a HashMap).
		Alpha af = new Alpha(alpha, null);
		List<T> eseg = map.get(af);
		return eseg.size();
	}

	public Integer getIndex(String alpha) {
		Alpha af = new Alpha(alpha, null);
		return indexer.get(af);
	}

	public Set<Alpha> keySet() {
		return map.keySet();
	}

	public void clear() {
		// Setting modified makes the next getCount rebuild result from the now-empty maps.
		modified = true;
		moreMap.clear();
		map.clear();
		total.clear();
		result.clear();
		indexer.clear();
	}

}
