/*
 * Sorts an array ascending in place with an iterative quicksort. An int array serves as a stack of
 * (low, high) index pairs, and each range is split around its middle element. Only ranges longer
 * than THRESHOLD are pushed back, and a final insertion sort orders the short ranges left behind.
 */
package com.zentevio.util.hpc;

/**
 * 快速排序的改进算法，避免特殊数组时间复杂度成为O(n2)
 */
public class ImprovedQuickSort implements SortUtil.Sort {
	private static int MAX_STACK_SIZE = 4096;
	private static int THRESHOLD = 10;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T extends Comparable<T>> void sort(T data[]) {
		int[] stack = new int[MAX_STACK_SIZE];
		int top = -1;
		// 中轴值
		T pivot;
		int pivotIndex, l, r;
		stack[++top] = 0;
		stack[++top] = data.length - 1;
		while (top > 0 && data.length > 0) {
			// 出栈，为了获取出栈的两个索引
			// 获取的索引为j,i,先j再i
			int j = stack[top--];
			int i = stack[top--];
			// The middle element is the pivot: for i=0 and j=9 the pivot index is 4, and it is
			// parked at j during the scan.
			pivotIndex = (i + j) / 2;
			pivot = data[pivotIndex];
			// 调换数据对象位置（实现交换）
			SortUtil.swap(data, pivotIndex, j);
			// 开始比较
			l = i - 1;
			r = j;
			do {
				// 从左边开始扫描，直到遇到不小于中轴值的值
				while (((Comparable) (data[++l])).compareTo(pivot) < 0);
				// 再从右边开始扫描，直到遇到不大于中轴值的值
				while (((r != 0) && (((Comparable) (data[--r])).compareTo(pivot) > 0)));
				// 交换左右变量
				SortUtil.swap(data, l, r);
			} while (l < r);
			// 撤销循环中最后一次多余的交换
			SortUtil.swap(data, l, r);
			// 交换中心点到比中轴值大的第一个元素位置
			SortUtil.swap(data, l, j);
			// 范围大于阈值时才入栈，较小的范围留给最后的插入排序
			if (l - i > THRESHOLD) {
				// 先把左边的范围进栈排序
				stack[++top] = i;
				stack[++top] = l - 1;
			}
			if (j - l > THRESHOLD) {
				stack[++top] = l + 1;
				stack[++top] = j;
			}
			// 下一个循环将处理右边的范围
		}
		// Each element now lies inside its own short range, so insertion moves stay short.
		insertSort(data);
	}
	
	private <T extends Comparable> void insertSort(T[] data) {
		for(int i=1;i<data.length;i++){
			for(int j=i; j>0 && (data[j].compareTo(data[j-1])<0); j--){
				SortUtil.swap(data, j, j-1);
			}
		}
	}
}
