/*
 * Sorts an array ascending with a recursive top-down merge sort that uses one scratch array of
 * equal length. Each call sorts both halves, copies its range into scratch, then merges back into
 * data.
 */
package com.zentevio.util.hpc;

import java.util.ArrayList;
import java.util.List;

/**
 * 将 数组进行 升序 归并 排序
 */
public class MergeSort implements SortUtil.Sort {

	public <T extends Comparable<T>> void sort(T[] data) {
		int len = data.length ;
		List<T> list = new ArrayList<T>(len) ;
		T[] arr = list.toArray((T[]) new Comparable[len]) ;
		mergeSort(data,arr,0,data.length - 1);
	}
	
	/**
	 * 1、拆分：将当前序列从中间位置拆分，分成二个序列，终结条件就是只有一个数据时，也就只有一组数据，自动是有序列的
	 * 2、排序：逐一将拆分出来的序列进行排序，再利用递归的方式，将逐层的拆分的序列合并
	 * 3、合并：参考mergeAscOrderList的实现，这里实现方式略有不同而已
	 * @param data
	 * @param temp
	 * @param l
	 * @param r
	 */
	private <T extends Comparable<T>> void mergeSort(T data[],T[] temp, int l, int r) {
	    int i,k;
	    int mid = (l+r)/2; //中位值
	    // For l=0 and r=4, mid is 2, giving the halves 0..2 and 3..4; a range of a single element
	    // is already sorted.
	    if(l >= r) return ;
	    mergeSort(data,temp,l,mid);
	    mergeSort(data,temp,mid+1,r);
	    for(i=l; i<=r; i++) {
	        temp[i] = data[i];
	    }
	    //合并
	    int ml=l,mr=mid+1 ;
	    for(k=l; k<=r; k++) {
	        //Merge algorithms: 归并算法
	        if(ml == mid+1) {
	        	data[k] = temp[mr++];
	        }else if(mr > r) {
	        	data[k] = temp[ml++];
	        }else if( temp[ml].compareTo(temp[mr]) < 0 ) {
	        	data[k] = temp[ml++];
	        }else {
	        	data[k] = temp[mr++];
	        }
	    }
	}
}
