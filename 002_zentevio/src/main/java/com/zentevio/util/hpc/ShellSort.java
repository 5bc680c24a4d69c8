/*
 * Sorts in place with insertion passes whose gap halves from length / 2 down to 1.
 */
package com.zentevio.util.hpc;

/**
 * 希尔排序
 */
public class ShellSort implements SortUtil.Sort {

	public <T extends Comparable<T>> void sort(T[] data) {
		// The final gap-1 pass is a plain insertion sort.
		for (int gap = data.length / 2; gap > 0; gap /= 2) {
			for (int i = gap; i < data.length; i++) {
				T v = data[i];
				int j = i;
				for (; j >= gap && data[j - gap].compareTo(v) > 0; j -= gap) {
					data[j] = data[j - gap];
				}
				data[j] = v;
			}
		}
	}
}
