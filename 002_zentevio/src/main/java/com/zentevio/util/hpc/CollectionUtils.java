/*
 * List helpers: searches over sorted lists that find the first element ranked strictly after a
 * key, plus sub-list slicing, even splitting and parsing of separator-delimited numbers. Both Long
 * search entry points share one routine and differ only in the comparator, which must match the
 * list's order.
 */
package com.zentevio.util.hpc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class CollectionUtils {

	/**
	 * With reversed natural order on a descending list, this returns the index of the first
	 * element smaller than t, or -1.
	 */
	public static <T extends Comparable<T>> int indexOfDescOrderObjectListLess(List<T> source, T t) {
		Comparator<T> c = Collections.reverseOrder();
		return binarySearchObjectList(source, t, c);
	}
	
	/**
	 * @param source: 降序的数字列表
	 * @param key：比较值
	 * @return:在数字列表source中第一个小于key的值的索引  --匹配不上，返回-1
	 */
	public static int indexOfDescOrderListLess(List<Long> source, long key) {
		return binarySearch(source, key, Comparators.LONG_DESCORDER_COMPARATOR);
	}
	
	/**
	 * @param source: 升序的数字列表
	 * @param key：比较值
	 * @return: 在数字列表source中第一个大于key的值的索引  --匹配不上，返回-1
	 */
	public static int indexOfAscOrderListGreat(List<Long> source, long key) {
		return binarySearch(source, key, Comparators.LONG_ASCORDER_COMPARATOR);		
	}
	
	public static boolean isAscOrder(List<Long> source){
		// Only the first and last elements are compared, so [3, 1, 3] counts as not ascending;
		// null and lists under two elements count as ascending.
		return (source == null || source.size() < 2 ? true : source.get(0) < source.get(source.size() - 1));
	}
	
	/**
	 * For a start in 0..size this returns a view of up to number elements, clamped at the end;
	 * e.g. size 5, start 3, number 10 gives indexes 3 and 4. Out-of-range starts give an immutable
	 * empty list.
	 */
	public static <T> List<T> getSubList(List<T> source, int startIndex, int number){
		List<T> list = null;
		if(source == null || source.size() == 0) {
			list = new ArrayList<T>(0);
		} else if(startIndex >= 0 && startIndex <= source.size()) {	
			int fromIndex = startIndex;
			int toIndex;
			if(fromIndex + number > source.size()) {
				toIndex = source.size();
			} else {
				toIndex = fromIndex + number;
			}
			list = source.subList(fromIndex, toIndex);
		} else {
			list = Collections.emptyList();
		}
		return list;
	}
	
	/**
	 * Prints 6, 1, -1, 0, -1, then 5, -1, 1, -1, 0.
	 */
	public static void main(String[] args){
		List<Long> list1 = new ArrayList<Long>(), list2 = new ArrayList<Long>();
		for(long i = 0; i< 10; i++){
			list1.add(i);
			list2.add(i);
		}
		System.out.println(indexOfAscOrderListGreat(list1, 5));
		System.out.println(indexOfAscOrderListGreat(list1, 0));
		System.out.println(indexOfAscOrderListGreat(list1, 9));
		System.out.println(indexOfAscOrderListGreat(list1, -1));
		System.out.println(indexOfAscOrderListGreat(list1, 10));
		
		System.out.println("------------------------");
		Collections.reverse(list2);
		System.out.println(indexOfDescOrderListLess(list2, 5));
		System.out.println(indexOfDescOrderListLess(list2, 0));
		System.out.println(indexOfDescOrderListLess(list2, 9));
		System.out.println(indexOfDescOrderListLess(list2, -1));
		System.out.println(indexOfDescOrderListLess(list2, 10));
	}

	// 经过改造的二分法查找，返回第一个按comparator大于key的元素的索引
	private static <T> int binarySearchObjectList(List<T> source, T key, Comparator<T> comparator) {
		if(source == null || source.size() == 0) {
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

		// Without an exact match, high ends just before the insertion point, or at -1 when the key
		// ranks before every element, in which case the scan starts at 0.
		if (index < 0) {
			if (high >= 0) {
				index = high;
			} else {
				index = high + 1;
			}
		}
		
		// Scans forward past elements equal to the key; everything before index ranks at or before
		// the key, so the first hit is the first such element in the whole list.
		for(int i = index; i < source.size(); i++){
			if(comparator.compare(source.get(i), key) > 0){
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Same steps as binarySearchObjectList, for Long lists and a long key.
	 */
	private static int binarySearch(List<Long> source, long key, Comparator<Long> comparator) {
		if(source == null || source.size() == 0) {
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
		
		for(int i = index; i < source.size(); i++){
			if(comparator.compare(source.get(i), key) > 0){
				return i;
			}
		}
		
		return -1;
	}
	
	public static <T> List<List<T>> split(List<T> list, int pieces) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        List<List<T>> lists;
        
        	// 元素少于pieces时每份至少一个元素
        	int size = Math.max(1, (list.size() + pieces - 1) / pieces);
            lists = new ArrayList<List<T>>();
            for (int i = 0; i < list.size(); i += size) {
                lists.add(list.subList(i, Math.min(i + size, list.size())));
            }
        return lists;
    }
	
	/**
	 * @param value separator分隔的数字字符串
	 * @return
	 */
	public static List<Long> toList(String value, String separator) {
		List<Long> list = new ArrayList<Long>();
		
		if(StringUtils.isNotBlank(value)) {
			String[] vals = StringUtils.split(value, separator);
			for(String str : vals) {
				// isNumber also accepts forms such as decimals that parseLong rejects, and those
				// are skipped; e.g. "1,2.5,x,3" with "," yields [1, 3].
				if(NumberUtils.isNumber(str)) {
					try {
						list.add(Long.parseLong(str));
					} catch (NumberFormatException e) {
						// not a whole long value, skip it
					}
				}
			}
		}
		
		return list;
	}
}
