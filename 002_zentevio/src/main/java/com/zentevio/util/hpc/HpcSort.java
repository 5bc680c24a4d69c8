/*
 * Sorts a list ascending. It splits the data into chunks, sorts each chunk as a separate task,
 * then merges sorted lists two at a time in rounds until one remains. Sort and merge tasks all go
 * through the same Hpc instance, and so through this instance's pool. The caller's list is
 * overwritten with the result.
 */
package com.zentevio.util.hpc;

import com.zentevio.util.StopWatch;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 高性能排序类, 充分利用多核
 * 
 */
public class HpcSort<T extends Comparable<T>> {
    /**
     * Each instance has its own pool of up to 20 daemon threads, shared by the sort and merge rounds;
     * idle threads exit after a while.
     */
    private Executor       executor    = newPool();

    /**
     * Core and maximum size are both 20 and the queue is unbounded, so extra tasks wait in the
     * queue instead of adding threads; allowCoreThreadTimeOut lets even those 20 threads end after
     * 60 idle seconds.
     */
    private static Executor newPool() {
        final ThreadFactory base = Executors.defaultThreadFactory();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(20, 20, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    public Thread newThread(Runnable r) {
                        Thread t = base.newThread(r);
                        t.setDaemon(true);
                        return t;
                    }
                });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
    /**
     * Field initialization order matters here: executor is set on the line above, so moving this
     * line before it would give Hpc a null executor.
     */
    private Hpc<List<T>> hpc = new Hpc<List<T>>(executor);

    /**
     * 执行排序
     * @param data 数据
     */
    public void sort(List<T> data) {
    	StopWatch sw = new StopWatch("HpcSort.sort - ") ;
    	sw.stop() ;
    	//切割多个list,各自排序
        List<List<T>> sourceList = sortMap(data) ;sw.stop();
        sourceList = sortReduce(sourceList) ;sw.stop();
        
        //合并排序好的各list   
        List<List<T>> tmp = sourceList ;
        // This is a do-while, so even a single sorted chunk passes through one merge round, paired
        // with a null partner.
        do{
	        List<Entry<T>> entryList = mergeMap(tmp) ;
	        tmp = mergeReduce(entryList) ;
        }while(tmp.size() >1) ;sw.stop();
        
        // Clearing data first is fine because the merged lists are new ArrayLists built by
        // MergeListUtils, not views of data.
        data.clear(); 
        data.addAll(tmp.get(0)) ;sw.stop();sw.warn();
        return  ;
    }
    
    /**
     * 将数据切割分给数组
     */
    private List<List<T>> sortMap(List<T> list) {
     	return CollectionUtils.split(list, 10) ;
	}
    
    private List<List<T>> sortReduce(List<List<T>> sources){
    	if(sources==null || sources.isEmpty()) return null ;
    	StopWatch sw = new StopWatch("sortReduce-");sw.stop();
    	List<List<T>> list =null ;
        List<IOperation<List<T>>> taskList = new ArrayList<IOperation<List<T>>>() ;
        for(List<T> source : sources){
        	SortTask<T> task = new SortTask<T>(source) ;
        	taskList.add(task) ;
        }sw.stop();
        
        try {
			list =  hpc.exec(taskList);
		} catch (Exception e) {
			// Checked exceptions from exec are wrapped so that sort() need not declare them.
			throw new RuntimeException(e);
		}sw.stop();sw.warn();
        return list ;
    }    
    
    /**
     * 准备合并的数据,按两个一组
     */
    private List<Entry<T>> mergeMap(List<List<T>> sourceList) {
		if(sourceList==null || sourceList.size() ==0 ) return null ;
		List<Entry<T>> entryList = new ArrayList<Entry<T>>() ;
    	// Steps by two: 5 lists give the entries (0,1), (2,3) and (4,null); the merge treats a
    	// null side as empty and copies the other.
    	for(int i=0;i<sourceList.size(); i+=2){
            List<T> s1 = sourceList.get(i) ;
            List<T> s2 = null ;
            if(i+1 < sourceList.size() ){
                s2 = sourceList.get(i+1) ;
            }
    		Entry<T> entry = new Entry<T>(s1,s2) ;
    		entryList.add(entry) ;
    	}
    	return entryList ;
	}

    /**
     * 使用并发处理
     */
    private List<List<T>> mergeReduce(List<Entry<T>> entryList){
    	if(entryList==null || entryList.isEmpty()) return null ;
        List<List<T>> list = null ;
        List<IOperation<List<T>>> taskList = new ArrayList<IOperation<List<T>>>() ;
        for(Entry<T> entry : entryList) {
        	// 不限制合并结果的大小，保证所有数据都被保留
        	MergeTask<T> task = new MergeTask<T>(entry, Integer.MAX_VALUE);
        	taskList.add(task) ;
        }
        
        try {
			list =  hpc.exec(taskList);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
        return list ;
    }
}
