/*
 * Merges two lists already sorted the same way into a new list of at most maxReturnSize elements.
 * The public methods choose descending or ascending Comparable order and delegate to one
 * two-pointer merge that returns as soon as the cap is reached.
 */
package com.zentevio.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MergeListUtils {


    /**
     * 用于从降序列表source1, source2中merge出来一个大的降序列表List.
     * @param source1 element must be orderred in descent.
     * @param source2
     * @param maxReturnSize
     * @return Merged new descend order list.
     */
    public static <T extends Comparable<T>> List<T> mergeDescOrderList(List<T> source1, List<T> source2, int maxReturnSize) {
    	
        Comparator<T> comparator = Collections.reverseOrder();
        return mergeOrderedList(source1, source2, maxReturnSize, comparator); 
    }

    public static <T extends Comparable<T>> List<T> mergeAscOrderList(List<T> source1, List<T> source2, int maxReturnSize) {
        Comparator<T> reverseComparator = Collections.reverseOrder();
        // Reversing the reverse comparator restores natural order, giving an ascending merge.
        Comparator<T> comparator = Collections.reverseOrder(reverseComparator);
        return mergeOrderedList(source1, source2, maxReturnSize, comparator);
    }

    private static <T> List<T> mergeOrderedList(List<T> source1, List<T> source2, int maxReturnSize, Comparator<T> comparator) {
        // A cap of zero or less throws even when both inputs are empty.
        if (maxReturnSize <= 0) {
        	throw new IllegalArgumentException();
        }
        List<T> ret;
        // With one side empty the other is copied up to the cap without checking its order.
        if ((source1 == null || source1.size() == 0) && (source2 == null || source2.size() == 0)) {
            ret = new ArrayList<T>(0);
        } else if (source1 == null || source1.size() == 0) {
            ret = new ArrayList<T>(source2.subList(0, Math.min(source2.size(), maxReturnSize)));
        } else if (source2 == null || source2.size() == 0) {
            ret = new ArrayList<T>(source1.subList(0, Math.min(source1.size(), maxReturnSize)));
        } else {
            ret = new ArrayList<T>(source1.size() + source2.size());
            int i = 0, j = 0, count = 0;

            while (i < source1.size() && j < source2.size()) {
                // Only a strictly smaller comparison takes from source1, so ties go to source2
                // first: descending [9,5,2] and [7,5,1] with cap 4 give 9, 7, 5 from source2, then
                // 5 from source1.
                if (comparator.compare(source1.get(i), source2.get(j)) < 0) {
                    ret.add(source1.get(i));
                    i++;
                } else {
                    ret.add(source2.get(j));
                    j++;
                }
                if (++count == maxReturnSize) return ret;
            }


            // Once either list runs out, the rest of the other is appended, still stopping at the
            // cap.
            if (i == source1.size())
                while (j < source2.size()) {
                    ret.add(source2.get(j));
                    j++;
                    if (++count == maxReturnSize) return ret;
                }

            if (j == source2.size())
                while (i < source1.size()) {
                    ret.add(source1.get(i));
                    i++;
                    if (++count == maxReturnSize) return ret;
                }

        }
        return ret;
    }

}
