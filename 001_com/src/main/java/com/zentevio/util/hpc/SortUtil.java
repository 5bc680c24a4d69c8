/*
 * Sorts arrays and lists of Comparable values in place, using one of five Sort implementations
 * picked by a 1-based algorithm code. The code constants, name and impl share one order, so code k
 * selects name[k-1] and impl[k-1]. To sort a list, the code copies it into an array, sorts the
 * array, then clears the list and refills it in sorted order.
 */
package com.zentevio.util.hpc;

import java.util.List;

public class SortUtil {
    public static final int IMPROVED_QUICK = 1;
    public static final int QUICK = 2;
    public static final int SHELL = 3;
    public static final int HEAP = 4;
    public static final int MERGE = 5;

    private static String[] name = {
            "improved_quick",
            "quick",
            "shell",
            "heap",
            "merge"
    };

    /**
     * Each call reuses these same instances, and their order matches the constants above.
     */
    private static Sort[] impl = {
            new ImprovedQuickSort(),
            new QuickSort(),
            new ShellSort(),
            new HeapSort(),
            new MergeSort()
    };


    public static interface Sort {
        public <T extends Comparable<T>> void sort(T[] data);
    }


    public static <T extends Comparable<T>> void sort(List<T> data) {
        sort(data, IMPROVED_QUICK);
    }


    /**
     * A null or empty list returns at once. A code outside 1 to 5 makes the impl lookup throw
     * ArrayIndexOutOfBoundsException.
     */
    public static <T extends Comparable<T>> void sort(List<T> data, int algorithm) {
        if (data == null || data.isEmpty()) return;
        int size = data.size();
        T[] arr = (T[]) data.toArray(new Comparable[size]);
        impl[algorithm - 1].sort(arr);
        data.clear();
        for (int i = 0; i < arr.length; i++) {
            data.add(arr[i]);
        }
    }


    public static <T extends Comparable<T>> void sort(T[] data) {
        sort(data, IMPROVED_QUICK);
    }


    public static String toString(int algorithm) {
        // For example, MERGE (5) gives name[4], "merge".
        return name[algorithm - 1];
    }


    public static <T extends Comparable<T>> void sort(T[] data, int algorithm) {
        impl[algorithm - 1].sort(data);
    }


    public static <T extends Comparable<T>> void swap(T[] data, int i, int j) {
        T temp = data[i];
        data[i] = data[j];
        data[j] = temp;
    }


    public static void main(String[] args) {
        int size = 100;
        Long[] data = new Long[size];
        for (int i = 0; i < size; i++) {
            data[i] = new Long(Math.round(Math.random() * 10000000));
        }
        for (Long i : data) System.out.print(i + ",");
        sort(data, MERGE);
        System.out.println(",");
        for (Long i : data) System.out.print(i + ",");
    }

}
