/*
 * Sorts in place, ascending, by recursive partitioning around the middle element.
 */
package com.zentevio.util.hpc;

/**
 * 快速排序（递归）
 */
public class QuickSort implements SortUtil.Sort {

	public <T extends Comparable<T>> void sort(T[] data) {
		// An empty array gives the range (0, -1), which returns at once.
		quickSort(data, 0, data.length - 1);
	}

	private <T extends Comparable<T>> void quickSort(T[] data, int i, int j) {
		if (i >= j) {
			return;
		}
		T pivot = data[(i + j) / 2];
		int l = i, r = j;
		while (l <= r) {
			while (data[l].compareTo(pivot) < 0) l++;
			while (data[r].compareTo(pivot) > 0) r--;
			if (l <= r) {
				SortUtil.swap(data, l++, r--);
			}
		}
		// After the scan r < l, so the two recursive ranges do not overlap.
		quickSort(data, i, r);
		quickSort(data, l, j);
	}
}
