/*
 * Sorts in place, ascending, by building a max-heap and then moving the root to the shrinking
 * tail.
 */
package com.zentevio.util.hpc;

/**
 * 堆排序
 */
public class HeapSort implements SortUtil.Sort {

	public <T extends Comparable<T>> void sort(T[] data) {
		int n = data.length;
		// n / 2 - 1 is the last node with a child.
		for (int i = n / 2 - 1; i >= 0; i--) {
			siftDown(data, i, n);
		}
		for (int end = n - 1; end > 0; end--) {
			SortUtil.swap(data, 0, end);
			siftDown(data, 0, end);
		}
	}

	private <T extends Comparable<T>> void siftDown(T[] data, int i, int n) {
		while (2 * i + 1 < n) {
			int c = 2 * i + 1;
			// Follows the larger child so the parent stays the largest.
			if (c + 1 < n && data[c + 1].compareTo(data[c]) > 0) c++;
			if (data[i].compareTo(data[c]) >= 0) return;
			SortUtil.swap(data, i, c);
			i = c;
		}
	}
}
