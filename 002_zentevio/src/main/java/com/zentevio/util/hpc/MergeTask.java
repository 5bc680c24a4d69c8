/*
 * Merges an Entry's two sorted lists ascending, keeping at most len elements; HpcSort passes
 * Integer.MAX_VALUE.
 */
package com.zentevio.util.hpc;

import java.util.List;

public class MergeTask<T extends Comparable<T>> implements IOperation<List<T>> {
	private Entry<T> entry ;
	private int len ;
    public MergeTask(Entry<T> entry, int len){
    	this.entry = entry ;
    	this.len = len ;
    }

    public List<T> doIt() throws HpcException {
    	return MergeListUtils.mergeAscOrderList(entry.getSource1(), entry.getSource2(), len) ;
    }
}
