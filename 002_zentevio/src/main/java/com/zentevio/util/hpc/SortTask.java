package com.zentevio.util.hpc;

import com.zentevio.util.StopWatch;
import java.util.ArrayList;
import java.util.List;

public class SortTask<T extends Comparable<T>> implements IOperation<List<T>> {
	private List<T> source ;
    public SortTask(List<T> source){
    	this.source = source ;
    }

    public List<T> doIt() throws HpcException {
    	StopWatch sw = new StopWatch("SortTask-") ;
    	sw.stop() ;
    	// The empty array fixes the Comparable component type; for non-empty lists, toArray
    	// allocates an array of the list's size.
    	T[] arr =  source.toArray((T[])new Comparable[0]) ;
        SortUtil.sort(arr);
        sw.stop() ;
    	// The source list stays untouched, and a new list is returned.
    	List<T> result = new ArrayList<T>() ;
    	for(int i=0;i<arr.length;i++){
    		result.add(arr[i]) ;
    	}
    	sw.stop();
    	sw.warn();
    	return result ;
    }
}
