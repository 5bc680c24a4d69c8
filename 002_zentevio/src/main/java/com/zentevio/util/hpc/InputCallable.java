/*
 * Runs one IOperation inside a pool thread and hands its result, or the exception it threw, to the
 * shared RunContext.
 */
package com.zentevio.util.hpc;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 *<p>Description: 一个具体的任务的执行封装类,给线程池用</p>
 */
public class InputCallable<O> implements Callable<Void> {
    private CountDownLatch doneSignal;
    private RunContext<O> context;
    private IOperation<O> task;
    private Exception error;

    public InputCallable(CountDownLatch doneSignal, RunContext<O> context, IOperation<O> task) {
    	this.doneSignal = doneSignal;
        this.context = context;
        this.task = task;
    }

    public Void call() throws Exception {
        try {
            O output = task.doIt();
            context.gotData(output);
        } catch (Exception error) {
            context.gotError(error);
        } finally {
            // Counted down in finally so that a waiting thread is released even when the task
            // fails.
            doneSignal.countDown();
        }

        return null;
    }
}
