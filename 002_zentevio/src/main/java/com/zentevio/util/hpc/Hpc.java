package com.zentevio.util.hpc;

import com.zentevio.util.StopWatch;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * <h3>Hpc</h3>
 * <p>Hpc - The High Performance Computing, 并行计算引擎
 * 			计算操作在 IOperation中，该引擎负责将IOperation调度到 Executor线程池中并发执行，
 * 			调用线程通过 CountDownLatch 等待所有操作执行完毕。
 * 
 * <O> 为计算结果输出类型
 * 
 * <h4>Using Example</h4>
 * 	// 准备输入参数
 * 	List<IOperation<Integer>> operations = ...;	
 *	// 准备线程池
 *	ThreadPoolExecutor executor = new ThreadPoolExecutor(...);
 *	// 通过Hpc 运行操作
 *	Hpc<Integer> hpc = new Hpc<Integer>(executor);
 *	// 输出结果
 *	List<Integer> result = hpc.exec(operations);
 * 
 * 
 * 异常：
 * 	1)输入异常，如果输入不合法，则抛出 HpcException
 * 	 303：Executor is null, 304:merge is null, 302:operations empty or null
 *  2)超时异常，hasReturnAllTask == true 且未在超时时间内完成所有任务时抛出 301
 */
public class Hpc<O> {	
	// 异步运算是否超时，-1为没有超时限制
	private static final long TIME_OUT = -1;	
	// 并行计算的公用线程池
	private Executor executor;
	
	public Hpc(Executor executor) {
		this.executor = executor;
	}
		
	/**
	 * 无超时限制地执行所有操作，返回各操作的输出列表
	 * 
	 * @param operations 操作列表
	 * @return 输入列表对应输出列表
	 */
	public List<O> exec(List<IOperation<O>> operations) throws Exception {
		// Blocks with no time limit, because await treats timeout -1 as waiting forever.
		return exec(operations, TIME_OUT, TimeUnit.SECONDS);
	}

	/**
	 * 无超时限制地执行所有操作，并通过 merge 归并结果
	 * 
	 * @param operations 操作列表
	 * @param merge 对HPC的结果进行归并
	 * @return merge之后的结果
	 */
	public O exec(List<IOperation<O>> operations, Merge<O> merge) throws Exception {
		return exec(operations, merge, TIME_OUT, TimeUnit.SECONDS);
	}
	
	
	/**
	 * 异步调用所有的输入操作，并在超时后停止，返回当前运行结果
	 * 
	 * @param operations 操作列表
	 * @param timeout 超时时间
	 * @param unit 超时时间类型 毫秒、秒...
	 */
	public List<O> exec(List<IOperation<O>> operations, long timeout, TimeUnit unit) throws Exception {
		return exec(operations, timeout, unit, false, null);
	}

	/**
	 * 异步调用所有的输入操作，并在超时后停止，返回当前归并结果
	 * 
	 * @param operations 操作列表
	 * @param merge 对HPC的结果进行归并
	 * @param timeout 超时时间
	 * @param unit 超时时间类型 毫秒、秒...
	 */
	public O exec(List<IOperation<O>> operations, Merge<O> merge, long timeout, TimeUnit unit) throws Exception {
		return exec(operations, merge, timeout, unit, false, null);
	}
	
	/**
	 * 异步调用所有的输入操作，并在超时后停止，此时如果 hasReturnAllTask == true，抛出异常。
	 * 其他情况正常返回当前运行结果。
	 * 
	 * @param operations 输入的HPC任务
	 * @param timeout 超时时间
	 * @param unit 超时时间类型 毫秒、秒...
	 * @param hasReturnAllTask 是否要求所有任务都执行完毕
	 * @param returnValue 未使用
	 * @throws HpcException 如果超时，则抛出 HpcException
	 */
	public List<O> exec(List<IOperation<O>> operations, long timeout, TimeUnit unit,
			boolean hasReturnAllTask, List<O> returnValue) throws Exception {
		// Both checks run before anything is submitted, so an invalid call submits nothing.
		if(operations == null || operations.isEmpty()){
			HpcException e = new HpcException(HpcErrorCode.TASKS_IS_NULL);
			throw e;
		}
		if(this.executor == null){
			HpcException e = new HpcException(HpcErrorCode.EXECUTOR_IS_NULL);
			throw e;
		}
		
		StopWatch sw = new StopWatch("exec-"); sw.stop();
		
		RunContext<O> context = new RunContext<O>();
		// await returns true only once the latch has been counted down once per operation.
		CountDownLatch doneSignal = new CountDownLatch(operations.size()); sw.stop();
		
		List<InputCancelTask> cancelTasks = new ArrayList<InputCancelTask>(operations.size());
		for (int i = 0; i < operations.size(); ++i) {
			InputCallable<O> callableTask = new InputCallable<O>(doneSignal, context, operations.get(i));
		    InputCancelTask cancelTask = new InputCancelTask(callableTask);
			cancelTasks.add(cancelTask);
			this.commitTask(cancelTask);
		}
		sw.stop();
		
		boolean hasDoneAllTasks = await(doneSignal, timeout, unit, cancelTasks); sw.stop();
		
		List<O> result;
		if (hasReturnAllTask) {
			// 只有所有的任务被执行完毕，才输出
			if(!hasDoneAllTasks) {
				context.getOutputList();
				HpcException e = new HpcException(HpcErrorCode.TIMEOUT);
				throw e;
			} else {
				result = context.getOutputList();
			}
		} else {
			// 只要执行时间内，任意任务返回结果，都算成功
			result = context.getOutputList();
		}
		
		sw.stop();
		return result;
	}
	
	/**
	 * 异步调用所有的输入操作，并在超时后停止，此时如果 hasReturnAllTask == true，抛出异常。
	 * 其他情况正常返回当前运行结果。
	 * 
	 * @param operations 输入的HPC任务
	 * @param merge 对HPC的结果进行归并
	 * @param timeout 超时时间
	 * @param unit 超时时间类型 毫秒、秒...
	 * @param hasReturnAllTask 是否要求所有任务都执行完毕
	 * @param returnValue 未使用
	 * @throws HpcException 如果超时，则抛出 HpcException
	 */
	public O exec(List<IOperation<O>> operations, Merge<O> merge, long timeout, TimeUnit unit,
			boolean hasReturnAllTask, O returnValue) throws Exception {
		StopWatch sw = new StopWatch("testQuicksort-"); sw.stop();
		if(operations == null || operations.isEmpty()){
			HpcException e = new HpcException(HpcErrorCode.TASKS_IS_NULL);
			throw e;
		}
		if(this.executor == null){
			HpcException e = new HpcException(HpcErrorCode.EXECUTOR_IS_NULL);
			throw e;
		}
		// The merge variant also requires merge, which is checked after the other inputs and fails
		// with 304.
		if(merge == null){
			HpcException e = new HpcException(HpcErrorCode.MERGE_IS_NULL);
			throw e;
		}
		
		RunContext<O> context = new RunContext<O>(merge);
		CountDownLatch doneSignal = new CountDownLatch(operations.size()); sw.stop();
		
		List<InputCancelTask> cancelTasks = new ArrayList<InputCancelTask>(operations.size());
		for (int i = 0; i < operations.size(); ++i) {
			InputCallable<O> callableTask = new InputCallable<O>(doneSignal, context, operations.get(i));
		    InputCancelTask cancelTask = new InputCancelTask(callableTask);
			cancelTasks.add(cancelTask);		    
			this.commitTask(cancelTask);
		}
		sw.stop();
		
		boolean hasDoneAllTasks = await(doneSignal, timeout, unit, cancelTasks); sw.stop();
		
		O output;
		if (hasReturnAllTask) {
			// 只有所有的任务被执行完毕，才输出
			if(!hasDoneAllTasks) {
				context.getOutput();
				HpcException e = new HpcException(HpcErrorCode.TIMEOUT);
				throw e;
			} else {
				output = context.getOutput();
			}
		} else {
			// 只要执行时间内，任意任务返回结果，都算成功
			output = context.getOutput();
		}
		
		sw.stop();
		return output;
	}
	
	/**
	 * 等待所有的计算结束，返回是否在超时时间内全部完成；
	 * 结束后取消所有尚未完成的任务
	 */
	private boolean await(CountDownLatch doneSignal, long timeout, TimeUnit unit, List<InputCancelTask> cancelTasks){
		// Stays false on interrupt or timeout, and on every path the unfinished tasks are
		// cancelled and cancelTasks is emptied.
		boolean bool = false;
		try {
			// Only exactly -1 means no limit, and any other value, including 0 or a negative one,
			// returns false at once if tasks remain.
			if (-1 == timeout) {
				doneSignal.await();
				bool = true;
			} else {
				bool = doneSignal.await(timeout, unit);
			}
			
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			// 中断所有的任务，存在一定性能消耗
			for(int i = 0; i < cancelTasks.size(); i++){
				InputCancelTask cancelTask = cancelTasks.get(i);
				if(!cancelTask.isDone()){
					cancelTask.cancel();
				}
			}
			cancelTasks.clear();
		} catch (Throwable t){			
			for(int i = 0; i < cancelTasks.size(); i++){
				InputCancelTask cancelTask = cancelTasks.get(i);
				if(!cancelTask.isDone()){
					cancelTask.cancel();
				}
			}
			cancelTasks.clear();
			throw t;
		} finally{
			// Runs on every path, and does nothing once either catch has already cleared the list.
			for(int i = 0; i < cancelTasks.size(); i++){
				InputCancelTask cancelTask = cancelTasks.get(i);
				if(!cancelTask.isDone()){
					cancelTask.cancel();
				}
			}
			cancelTasks.clear();
		}
		return bool;		
	}
	

	/**
	 * hpc 需要保证任务正常提交，提交被拒绝时将异常抛给调用方
	 */
	private void commitTask(Runnable task){
		// Any rejection from execute propagates to the caller instead of being retried.
		boolean success = false;
		do{
			success = executeTask(task);
		}while(!success);
	}	
	
	private boolean executeTask(Runnable task){
		boolean success = false;
		try{
			this.executor.execute(task);
			success = true;
		}catch(Exception e){
			throw e;
		}
		return success;
	}
}
