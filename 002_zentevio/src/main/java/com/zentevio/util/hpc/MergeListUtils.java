package com.zentevio.util.hpc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 合并两个有序列表.
 */
public class MergeListUtils {
	/**
	 * 合并两个降序列表
	 * @param source1
     * @param source2
     * @param maxReturnSize 结果需要大小
	 * @return 返回一个合并后的降序列表
	 */
	public static <T extends Comparable<T>> List<T> mergeDescOrderList(List<T> source1, List<T> source2,
			int maxReturnSize) {
		//获取反向比较器
		Comparator<T> comparator = Collections.reverseOrder() ;
		return mergeOrderedList(source1, source2, maxReturnSize, comparator);
	}
	
	/**
	 * 合并两个升序列表
	 * @param source1
     * @param source2
     * @param maxReturnSize 结果需要大小
	 * @return 返回一个合并后的升序列表
	 */
	public static <T extends Comparable<T>>  List<T> mergeAscOrderList(List<T> source1, List<T> source2,
			int maxReturnSize) {
		//反向比较器再反向，得到自然顺序比较器
		Comparator<T> reverseComparator = Collections.reverseOrder() ;
		// Reversing the reverse order gives natural ascending order.
		Comparator<T> comparator = Collections.reverseOrder(reverseComparator) ;
		return mergeOrderedList(source1, source2, maxReturnSize, comparator);
	}
	
	/**
	 * 依据比较器，合并两个有序列表
	 * @param source1
	 * @param source2
	 * @param maxReturnSize 结果需要大小
	 * @param comparator 比较器，可以自己继承，处理任意复杂的情况；多项排序条件情况；
	 * @return 返回一个合并后的指定比较器的列表
	 */
	private static <T> List<T> mergeOrderedList(List<T> source1, List<T> source2,
			int maxReturnSize, Comparator<T> comparator){
		// maxReturnSize must be positive, and the result stops at that many elements.
		if (maxReturnSize <= 0){
			throw new IllegalArgumentException();
		}
		
		List<T> list = null;
		if ((source1 == null || source1.size() == 0) && 
				(source2 == null || source2.size() == 0)){
			list = new ArrayList<T>(0);
			return list;
		}
		
		// When one side is empty, a copy of the other list cut to maxReturnSize is returned.
		if (source1 == null || source1.size() == 0) {
			return new ArrayList<T>(source2.subList(0, Math.min(source2.size(), maxReturnSize)));
		}
		if (source2 == null || source2.size() == 0) {
			return new ArrayList<T>(source1.subList(0, Math.min(source1.size(), maxReturnSize)));
		}
		
		list = new ArrayList<T>(source1.size()+source2.size());
		int i = 0, j = 0, count = 0;
		while (i < source1.size() && j < source2.size()) {
			//按比较器顺序合并
			if (comparator.compare(source1.get(i), source2.get(j)) < 0) {
				list.add(source1.get(i++));
			} else {
				list.add(source2.get(j++));
			}
			if (++count == maxReturnSize)
				return list;
		}
		
		//添加剩余的元素
		if (i == source1.size()) {
			for (; j < source2.size(); j++) {
				list.add(source2.get(j));
				if (++count == maxReturnSize)
					break;
			}
		} else if(j == source2.size()) {
			for (; i < source1.size(); i++) {
				list.add(source1.get(i));
				if (++count == maxReturnSize)
					break;
			}
		}
		
		return list ;
	}
}
