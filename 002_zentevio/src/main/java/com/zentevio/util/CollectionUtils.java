/*
 * Finds by binary search the first element lying beyond a key in a sorted list (first smaller in a
 * descending list, first larger in an ascending one), and also pages, splits, order-checks and
 * parses lists. Each public search only picks a comparator and delegates to binarySearch for Long
 * lists or binarySearchObjectList for Comparable lists, which share the same steps: locate the key
 * or its neighbour, then scan forward for the first index comparing greater under that comparator,
 * or return -1.
 */
package com.zentevio.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;

public class CollectionUtils {

	/**
	 * 在降序排列的列表中寻找第一个小于给定值的元素下标, 找不到时返回-1.
	 * @param source
	 * @param t
	 * @return
	 */
	public static <T extends Comparable<T>> int indexOfDescOrderObjectListLess(List<T> source, T t) {
		// Reversing natural order makes the shared search's "greater" mean "smaller", so the
		// result is the first element below t.
		Comparator<T> c = Collections.reverseOrder();
		return binarySearchObjectList(source, t, c);
	}

  /**
   * 在降序排列的列表中寻找第一个小于给定值的元素下标, 找不到时返回-1.
   * @param source
   * @param key
   * @return
   */
	public static int indexOfDescOrderListLess(List<Long> source, long key) {
		// With the list 9..0 and key 5 this returns 5 (value 4); with key 0 nothing is smaller, so
		// it returns -1.
		return binarySearch(source, key, Comparators.LONG_DESCORDER_COMPARATOR);  
	}
	
	/**
	 * Ascending twin returning the first element greater than key: on 0..9, key 5 gives 6 and key
	 * 9 gives -1.
	 */
	public static int indexOfAscOrderListGreat(List<Long> source, long key) {
	  	return binarySearch(source, key, Comparators.LONG_ASCORDER_COMPARATOR);  
	}
	
    /**
     * 只比较首尾元素判断顺序
     * @param ids
     * @return true if ascend order ; false if descend order 
     */
    public static boolean isAscOrder(List<Long> ids) {
      // Only the first and last elements are compared, so null and lists shorter than two count as
      // ascending, and equal ends such as [3,1,3] count as descending.
      return !(ids != null && ids.size() >= 2) || (ids.get(0) < ids.get(ids.size() - 1))? true : false;
    }

    /**
     * 分页
     * @param source
     * @param startIndex
     * @param number
     * @return
     */
    public static <T> List<T> getSubList(List<T> source, int startIndex, int number) {
    	List<T> list;
    	// Null or empty input yields a new mutable list, but an out-of-range start yields the
    	// immutable Collections.emptyList(); otherwise the result is a subList view backed by
    	// source.
    	if (source == null || source.size() == 0) {
    		list = (List<T>) new ArrayList<T>(0);
    	} else if (startIndex < 0 || startIndex > source.size()) {
    		list = Collections.emptyList();
    	} else {
    	  int fromIndex = startIndex;
    	  int toIndex;
    	  // The count is clipped at the end: size 10, start 8, number 5 gives elements 8 and 9; a
    	  // negative number puts toIndex before fromIndex, which subList rejects.
    	  if (fromIndex + number > source.size()) {
    		  toIndex = source.size();
    	  } else {
    		  toIndex = fromIndex + number;
    	  }
    	  list = source.subList(fromIndex, toIndex);
    	}
    	return list;
    }

	/**
	 * Demo; prints 6, 1, -1, 0, -1 for the ascending searches, then 5, -1, 1, -1, 0 for the
	 * descending ones.
	 */
	public static void main(String[] args) {
		List<Long> list1 = new ArrayList<Long>();
		List<Long> list2 = new ArrayList<Long>();
		
		for(long i=0;i<10;i++){
			list1.add(i);
			list2.add(i);
		}
		
    	System.out.println(CollectionUtils.indexOfAscOrderListGreat(list1, 5));
    	System.out.println(CollectionUtils.indexOfAscOrderListGreat(list1, 0));
    	System.out.println(CollectionUtils.indexOfAscOrderListGreat(list1, 9));
    	System.out.println(CollectionUtils.indexOfAscOrderListGreat(list1, -1));
    	System.out.println(CollectionUtils.indexOfAscOrderListGreat(list1, 10));
    	
    	System.out.println("------------------------");
    	Collections.reverse(list2);

		System.out.println(CollectionUtils.indexOfDescOrderListLess(list2, 5));
    	System.out.println(CollectionUtils.indexOfDescOrderListLess(list2, 0));
    	System.out.println(CollectionUtils.indexOfDescOrderListLess(list2, 9));
    	System.out.println(CollectionUtils.indexOfDescOrderListLess(list2, -1));
    	System.out.println(CollectionUtils.indexOfDescOrderListLess(list2, 10));
    	
	}
	
	private static <T> int binarySearchObjectList(List<T> source, T key, Comparator<T> comparator) {
		if (source == null || source.size() == 0) {
			return -1;
		}
		int low = 0;
		int high = source.size() - 1;
		int index = -1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			T midValue = source.get(mid);
			int cmp = comparator.compare(midValue, key);
			if (cmp < 0) {
				low = mid + 1;
			} else if (cmp > 0) {
				high = mid - 1;
			} else {
				index = mid;
				break;
			}
		}
		// With no exact match, high sits on the last element ordered before key, or at -1 when key
		// precedes all, so the scan starts at high or 0; ascending 0..9 with key -1 scans from 0
		// and returns 0.
		if (index < 0) {
			if (high >= 0) {
				index = high;
			} else {
				index = high + 1;
			}
		}
		// The forward scan skips elements equal to key, including duplicates after an exact match,
		// so a long run of equal values is walked linearly.
		for (int i = index; i < source.size(); i++) {
			if (comparator.compare(source.get(i), key) > 0) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Same steps as binarySearchObjectList, specialized to Long elements and a primitive key.
	 */
	private static int binarySearch(List<Long> source, long key, Comparator<Long> comparator) {
		if (source == null || source.size() == 0) {
			return -1;
		}
		int low = 0;
		int high = source.size() - 1;
		int index = -1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			long midValue = source.get(mid);
			int cmp = comparator.compare(midValue, key);
			if (cmp < 0) {
				low = mid + 1;
			} else if (cmp > 0) {
				high = mid - 1;
			} else {
				index = mid;
				break;
			}
		}
		if (index < 0) {
			if (high >= 0) {
				index = high;
			} else {
				index = high + 1;
			}
		}
		for (int i = index; i < source.size(); i++) {
			if (comparator.compare(source.get(i), key) > 0) {
				return i;
			}
		}
		return -1;
	}
	
	public static <T> List<List<T>> split(List<T> list, int pieces) {
	    // Null or empty input returns null, not an empty list.
	    if (list == null || list.isEmpty()) {
	        return null;
	    }
	    // 每段至少一个元素, 避免死循环
	    int size = Math.max(1, (list.size() - 1) / Math.max(1, pieces) + 1);
	    List<List<T>> lists = new ArrayList<List<T>>();
	    for (int i = 0; i < list.size(); i += size) {
	        // Chunks are subList views of the input, not copies.
	        lists.add(list.subList(i, Math.min(i + size, list.size())));
	    }
	    return lists;
	}
	
	public static List<Long> toList(String value, String separator) {
		List<Long> list = new ArrayList<Long>();
		if(org.apache.commons.lang.StringUtils.isNotBlank(value)) {
			// StringUtils.split treats separator as a set of characters and drops empty tokens.
			String[] vals = org.apache.commons.lang.StringUtils.split(value, separator);
			for(String str : vals) {
				// NumberUtils.isNumber also accepts decimals and other forms that parseLong
				// rejects, hence the catch: "1,2.5,x,3" split on "," yields [1, 3].
				if(NumberUtils.isNumber(str)) {
					try {
						list.add(Long.parseLong(str));
					} catch (NumberFormatException e) {
						// 非整数值, 跳过
					}
				}
			}
		}
		return list;
	}

}
