/*
 * Hashes byte blocks with SHA-256 on a shared cached thread pool while bounding memory in two
 * ways. Each instance owns a fixed queue of reusable buffers, and all instances together may hold
 * under 4 MiB of submitted block bytes. A caller takes a buffer, fills it, submits it with addJob,
 * and later calls getHashes with the number it submitted. Each worker reports through finishJob,
 * which frees the byte reservation, returns the buffer and records the digest. An exit listener
 * sets stoped and shuts the pool down.
 */
package com.zentevio.util.hash;

import com.zentevio.util.ExitHandler;
import com.zentevio.util.Hex;
import com.zentevio.util.SystemExitListener;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通过线程池并行计算hash
 *
 */
public class ParalHash {

	private static int maxbuffersize = 4 * 1024 * 1024; //4M
	/**
	 * Bytes of submitted but unfinished blocks across all instances, changed only under oommutex.
	 */
	private static int totalbuffersize =0;
	private static boolean stoped = false;
	private static Integer oommutex = new Integer(0);
	
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	
	static {
		SystemExitListener.addTerminateListener(new ExitHandler() {
			@Override
			public void run() {
				stoped = true;
				executor.shutdown();
			}
		});
	}

	private ArrayBlockingQueue<byte[]> quota;
	private Integer counter = new Integer(0);
	private int finish = 0;
	private List<String> hashes = new ArrayList<String>();

	
	/**
	 * 构造器
	 * 
	 * @param blocksize   每块缓冲区长度（字节）
	 * @param maxblocksize  最大缓冲区个数
	 */
	public ParalHash(int blocksize, int maxblocksize) {
		quota = new ArrayBlockingQueue<byte[]>(maxblocksize);
		for (int i = 0; i < maxblocksize; i++) {
			quota.add(new byte[blocksize]);
		}
	}

	public void addJob(byte[] buf, int length) {
		while (!stoped) {
			// A cheap check outside the lock, repeated inside it before reserving, so a caller
			// only locks when the budget looks free; otherwise it waits up to one second for
			// finishJob's notifyAll and tries again.
			if (totalbuffersize + length < maxbuffersize) {
				synchronized (oommutex) {
					if (totalbuffersize + length < maxbuffersize) {
						totalbuffersize += length;
						break;
					}
				}
			}
			synchronized(oommutex){
				try{
					oommutex.wait(1000);
				}catch(InterruptedException e){
					
				}
			}
		}
		HashThread t = new HashThread(buf, length);
		executor.execute(t);
	}

	/**
	 * 他会阻塞，直到他从队列中拿到数据
	 * @return
	 */
	public byte[] getBuffer() {
		byte[] bs = null;
		boolean interrupted = false;
		while (bs == null) {
			try {
				bs = quota.take();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		// Interrupts are absorbed so take can be retried, and the flag is then restored for the
		// caller.
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		return bs;
	}

	public void finishJob(byte[] cache, String hash, int length) {
		synchronized(oommutex){
			totalbuffersize -= length;
			oommutex.notifyAll();
		} 
		synchronized (counter) {
			hashes.add(hash);
			quota.add(cache);
			finish++;
			counter.notifyAll();
		}

	}

	/**
	 * 他会阻塞，直到提交的任务total个都完成为止
	 * @param total
	 * @return
	 */
	public List<String> getHashes(int total) {
		synchronized (counter) {
			// Waits in 500 ms slices until finish reaches total; the list returned is this
			// instance's own, in completion order.
			while (finish < total) {
				try {
					counter.wait(500);
				} catch (InterruptedException e) {
				}
			}
		}
		return hashes;
	}

	private class HashThread implements Runnable {

		private byte[] buf;
		private int length;

		public HashThread(byte[] cache, int length) {
			this.buf = cache;
			this.length = length;
		}

		@Override
		public void run() {
			String hash = null;
			try {
				MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
				messageDigest.update(buf, 0, length);
				hash = Hex.encode(messageDigest.digest());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even when digesting fails, so the buffer and the reserved bytes are always
				// given back; hash is then null.
				finishJob(buf, hash, length);
			}
		}

	}
}
