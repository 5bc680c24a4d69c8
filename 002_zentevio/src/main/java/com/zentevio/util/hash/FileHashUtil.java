/*
 * Computes a content fingerprint for a file, a byte array or an upload stream. The data is cut
 * into 128 KiB blocks, each block is hashed with SHA-256 on worker threads through ParalHash, and
 * then the sorted block digests are hashed together with the decimal byte count appended. Each
 * call creates its own ParalHash, takes a reusable buffer with getBuffer, fills it, hands it to
 * addJob and counts the jobs; it then blocks in getHashes until that many digests are back. The
 * upload variant also copies every byte to an output stream as it reads. _hash instead hashes four
 * file ranges through the shared Hpc pool.
 */
package com.zentevio.util.hash;

import com.zentevio.util.Hex;
import com.zentevio.util.StopWatch;
import com.zentevio.util.hpc.Hpc;
import com.zentevio.util.hpc.IOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.mina.core.buffer.IoBuffer;

public class FileHashUtil {
	
	private static final int blocksize = 128*1024;
	/**
	 * Ten-thread pool used only by hpc, which runs the range tasks of _hash.
	 */
	private static Executor executor = Executors.newFixedThreadPool(10);
	private static Hpc<String> hpc = new Hpc<String>(executor);
	/**
	 * Caps how many block buffers one ParalHash owns, so at most two blocks per call are being
	 * filled or hashed at once.
	 */
	private static int blocknum = 2;

	
	public static String hash(String filename) {
		try {
			File file = new File(filename);
			long length = file.length();
			// Buffer count is one more than the number of whole blocks, capped at blocknum; e.g. a
			// 100 000-byte file gets one buffer and a 1 MiB file gets two.
			long num = (length / blocksize + 1);
			if (num > blocknum) {
				num = blocknum;
			}
			ParalHash p = new ParalHash(blocksize, (int) num);
			FileInputStream is = new FileInputStream(file);
			int total = 0;
			try {
			while (true) {
				// Blocks until a buffer is free; when every buffer is in use this waits for a hash
				// job to finish and hand one back.
				byte[] buffer = p.getBuffer();
				int size = is.read(buffer);
				// For an empty file total stays 0, getHashes(0) returns at once, and the result is
				// the digest of an empty list followed by "0".
				if (size <= 0) {
					is.close();
					break;
				}
				p.addJob(buffer, size);
				total++;
			}
			} finally {
				is.close();
			}
			List<String> hashes = p.getHashes(total);
			// merge sorts the digests, so the result does not depend on which worker finished
			// first.
			return merge(hashes) + length;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
			}
		}
		return null;
	}
	
	/**
	 * 计算文件hash同时写文件
	 */
	
	public static String hash(UploadFileParam params, FileOutputStream fos){
		try {
			ParalHash p = new ParalHash(blocksize, blocknum);
			InputStream is = params.getStream();
			int total = 0;
			IoBuffer buf = IoBuffer.allocate(blocksize);
			buf.setAutoExpand(true);
			buf.setAutoShrink(true);
			buf.clear();
			buf.flip();
			long length = 0;
			int tmpsize = 2048;
			byte[] tmp = new byte[tmpsize];
			try {
			while(true){				
				int size = is.read(tmp,0,tmpsize);
				if (size <= 0) {		
					int remain = buf.remaining();
					if(remain > 0){
						byte[] cache = p.getBuffer();
						buf.get(cache,0,remain);						
						fos.write(cache,0,remain);
						p.addJob(cache, remain);
						total++;
						length += remain;
					}			
					break;
				}				
				buf.compact();
				buf.put(tmp, 0,size);
				buf.flip();				
				// Each read adds at most 2048 bytes, so at most one full block is ready per pass
				// and what is left stays under blocksize; that is why the end-of-stream flush fits
				// in one cache buffer.
				if(buf.remaining() >= blocksize){					
					byte[] cache = p.getBuffer();
					buf.get(cache,0,blocksize);					
					fos.write(cache, 0, blocksize);
					p.addJob(cache, blocksize);
					total++;
					length += blocksize;
				}				
			}
			} finally {
				is.close();
			}
			params.setFilesize(length);
			List<String> hashes = p.getHashes(total);
			String hash = merge(hashes)+length;
			params.setHash(hash);
			return hash;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
			}
		}
		return null;		
	}
	
	public static String hash(byte[]content,int length){
		try {
			int total = 0;
			long num = (length / blocksize + 1);
			if (num > blocknum) {
				num = blocknum;
			}
			ParalHash p = new ParalHash(blocksize, (int) num);
			while (true) {
				byte[] buffer = p.getBuffer();
				int bufsize = blocksize;
				// The last block takes the remainder; e.g. length 300 000 yields blocks of 131
				// 072, 131 072 and 37 856 bytes, after which bufsize goes negative and the loop
				// ends.
				if(length-total*blocksize < blocksize){
					bufsize = length-total*blocksize;
				}
				if (bufsize <= 0) {
					break;
				}
				System.arraycopy(content,total*blocksize,buffer, 0, bufsize);
				p.addJob(buffer, bufsize);
				total++;
			}
			List<String> hashes = p.getHashes(total);
			return merge(hashes) + length;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
			}
		}
		return null;
	}
	
	
	public static String _hash(String filename) {
		StopWatch stop = new StopWatch("hash");
		try {
			File file = new File(filename);
			long total = file.length();
			stop.stop();
			// 分解文件
			List<FilePart> parts = doMap(filename, total);
			stop.stop();
			// 计算每个部分的SHA-256值
			List<String> hashes = doReduce(parts);
			stop.stop();
			// 合并结果
			hashes.add("" + total);
			// Unlike hash, the length is added as one more list entry before sorting, so it is
			// mixed into the digest rather than appended to it.
			return merge(hashes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			stop.stop();
			stop.log();
		}
		return null;
	}

	private static String merge(List<String> hashes) throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
		Collections.sort(hashes);
		for (String hash : hashes) {
			messageDigest.update(hash.getBytes());
		}
		byte[] digestBytes = messageDigest.digest();
		return Hex.encode(digestBytes);

	}

	/**
	 * Wraps each range in a task and runs them all on hpc with no time limit; if exec throws, null
	 * comes back, the add in _hash then throws, and _hash returns null.
	 */
	private static List<String> doReduce(List<FilePart> parts) {
		List<String> result = null;
		List<IOperation<String>> taskList = new ArrayList<IOperation<String>>();// 任务列表
		// 构建HPC运算任务
		for (FilePart part : parts) {
			MakeFileHashTask<String> task = new MakeFileHashTask<String>(part, "SHA-256");
			taskList.add(task);
		}
		try {
			// 执行HPC运算
			result = hpc.exec(taskList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Splits the file into four ranges of total/4 bytes, gives the last range the remainder, and
	 * drops empty ranges; e.g. total 10 gives sizes 2, 2, 2 and 4, and total 3 gives a single
	 * range from 0 of size 3.
	 */
	private static List<FilePart> doMap(String filename, long total) {
		List<FilePart> parts = new ArrayList<FilePart>();
		int partnum = 4;
		long packsize = total / partnum;
		int pos = 0;
		for (int i = 0; i < partnum; i++) {
			FilePart part = new FilePart();
			part.setFilename(filename);
			long start = pos * packsize;
			part.setStart(start);
			long size = packsize;
			if (i == partnum - 1) {
				size = total - start;
			}
			part.setSize(size);
			pos++;
			if (size > 0) {
				parts.add(part);
			}
		}
		return parts;
	}
	
	public static void main(String[] args) throws Exception{
	}
}
