/*
 * Gathers outputs from concurrently running tasks. With a Merge, each output is folded into one
 * running result; otherwise it is appended to outputList.
 */
package com.zentevio.util.hpc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class RunContext<O> {
    private O output;
    private List<O> outputList = new ArrayList<O>();  
    private Exception error;
    
    private final ReentrantLock lock =  new ReentrantLock();

    private Merge<O> merge;

    public RunContext(){

    }

    public RunContext(Merge<O> merge){
        this.merge = merge;
    }

    public O getOutput() throws Exception {
        // Both getters rethrow a recorded error instead of returning partial results.
        if(error != null) throw error;
        return output;
    }

    public List<O> getOutputList() throws Exception {
    	if(error != null) throw error ;
    	return outputList ;
    }
    
    public void gotError(Exception error) {
        this.error = error;
    }

    public void gotData(O output) {
        // The lock serializes calls so the ArrayList and the running merge are never changed by
        // two threads at once.
        lock.lock();
        try {
        	if(merge != null){
                this.output = merge.merge(this.output, output);
        	}else {
        		this.outputList.add(output) ;
        	}
        } catch (HpcException e) {
            // 合并失败时忽略该输出
        } finally {
            lock.unlock();
        }
    }

}
