/*
 * Combines two outputs; RunContext passes its running output as out1, which is null at first.
 */
package com.zentevio.util.hpc;

/**
 * 合并多个任务的输出
 */
public interface Merge<O> {
    O merge(O out1, O out2) throws HpcException;
    
}
