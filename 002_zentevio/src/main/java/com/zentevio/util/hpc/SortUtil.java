/*
 * Sorts arrays or lists ascending with one of several Sort implementations, chosen by a 1-based
 * constant. The list overloads copy the list into an array, sort the array, then refill the same
 * list.
 */
package com.zentevio.util.hpc;

import java.util.List;

/**
 * 排序工具，提供几种常用排序算法的通用实现
 */
public class SortUtil {
	/**
	 * Each constant minus one indexes both impl and name, so the order of those two arrays must
	 * match these values.
	 */
	public static final int IMPROVED_QUICK = 1;
	public static final int QUICK = 2;
	public static final int SHELL = 3;
	public static final int HEAP = 4;
	public static final int MERGE = 5;
	
	private static String[] name = { "improved_quick", "quick", "shell", "heap","merge" };
    
	private static Sort[] impl = new Sort[] { new ImprovedQuickSort(),
			new QuickSort(), new ShellSort(), new HeapSort(),new MergeSort() };

	/**
	 * 排序算法接口
	 */
	public interface Sort {
		/**
		 * 对对象数组进行升序排序
		 * @param data 待排序的对象数组
		 */
		public <T extends Comparable<T>> void sort(T[] data);
	}

	/**
	 * 按升序排序
	 * @param data 待排序数据
	 */
	public static <T extends Comparable<T>> void sort(List<T> data) {
		sort(data, IMPROVED_QUICK); // 默认是IMPROVED_QUICK
	}

	/**
	 * 按升序排序
	 * @param algorithm 是int型常数，指明使用何种排序算法
	 */
	public static <T extends Comparable<T>> void sort(List<T> data, int algorithm) {
		if(data == null || data.isEmpty()) return ;
		
		int size = data.size() ;
		// toArray with a Comparable array sized to the list fills that array, which gives a
		// Comparable-typed array for the generic sort.
		T[] arr = data.toArray((T[])new Comparable[size]) ;
		sort(arr, algorithm);
        // The caller's list is cleared and refilled, so it must support clear and add.
        if(data !=null) data.clear() ;
        
        for(int i=0;i<arr.length;i++){
        	data.add(arr[i]) ;
        }
	}

	/**
	 * 按升序排序
	 * @param data 待排序数据
	 */
	public static <T extends Comparable<T>> void sort(T[] data) {
		sort(data, IMPROVED_QUICK); // 默认是IMPROVED_QUICK
	}

	/**
	 * 按升序排序
	 * @param algorithm 是int型常数，指明使用何种排序算法
	 */
	public static <T extends Comparable<T>> void sort(T[] data, int algorithm) {
		// For example, MERGE (5) selects impl[4], the MergeSort; a value outside 1..5 throws
		// ArrayIndexOutOfBoundsException.
		impl[algorithm - 1].sort(data);
	}

	/**
	 * 获取排序算法名称
	 * @param algorithm 是int型常数，指明使用何种排序算法
	 * @return 字符串表示的算法名称
	 */
	public static String toString(int algorithm) {
		return name[algorithm - 1];
	}

	/**
	 * 交换排序的基本操作
	 * @param data 待交换的数据
	 * @param i 待交换的其中一个对象的下标
	 * @param j 待交换的其中另一个对象的下标
	 */
	public static <T extends Comparable<T>> void swap(T[] data, int i, int j) {
		T temp = data[i];
		data[i] =  data[j];
		data[j] =  temp;
	}
	
	
	/**
	 * 测试入口
	 */
	public static void main(String[] args) { 
		// 下面是测试，以Long为例进行排序 
		// 首先还是定义好数组大小以及实例化数组 
		int size = 100; 
		Long[] b = new Long[size]; 
		// 之后给数组赋值 
		for (int i = 0; i < size; i++) { 
			// Values are random whole numbers from 0 to 10,000,000.
			b[i] = new Long(Math.round(Math.random() * 10000000)); 
		}
		for (Long lng : b) { 
			System.out.print(lng + ","); 
		} 
		SortUtil.sort(b,MERGE);
		System.out.println(","); 
		for (Long lng : b) { 
			System.out.print(lng + ","); 
		} 
	}
}
