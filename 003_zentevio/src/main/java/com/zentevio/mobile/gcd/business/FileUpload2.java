/*
 * Uploads a local file to the remote store piece by piece through GcdModel's break-point calls.
 * createUpload registers a context under a random upload id and asks the server to initialise the
 * upload. Unless the returned file is already normal, it splits the file into a 1 KB head block
 * followed by 64 KB blocks. It reads the blocks in order from one stream and posts each with its
 * offset, the total size and the file hash. The context is removed in a finally block, and the
 * class is a lazily created singleton.
 */
package com.zentevio.mobile.gcd.business;

import android.util.Log;

import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd.model.GcdModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.util.hash.FileHashUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUpload2{
	
	/**
	 * Size of every block after the first 1 KB block; the last block may be shorter.
	 */
	static final long blocksize = 64 * 1024; // 64KB
	
	private static final int phase_init = 0;
	private static final int phase_uploading = 1;
	private static final int phase_uploaded = 2;
	private static final int phase_aborted = 3;
	
	/**
	 * Static and concurrent because concurrent createUpload calls on the singleton each add and
	 * remove their own entry.
	 */
	private static Map<String,UploadCtx> ctxMap = new ConcurrentHashMap<String, UploadCtx>();
	private static FileUpload2 instance = null;
	
	private String getLogTag(){
		return "zentevio:"+FileUpload2.class.getSimpleName();
	}
	
	/**
	 * Block ends are inclusive. For size 500 the result is [0,499]. For size 70000 it is [0,1023],
	 * [1024,66559], [66560,69999].
	 */
	private List<Block> splitFile(long size){
		List<Block> ret = new ArrayList<Block>();
		if(size<=1024){
			ret.add(new Block(0, size-1));
		}else{
			ret.add(new Block(0, 1023));
			
			Block b; 
			do{
				Block last = ret.get(ret.size()-1); 
				b = new Block(last.getEnd()+1, last.getEnd()+1+blocksize-1);
				// Clamping the block end to size-1 is what makes the loop condition b.end !=
				// size-1 become true and end the loop.
				if(b.end>size-1){
					b.end = size -1;
					ret.add(b); 
				}else{
					ret.add(b); 
				}
			}while(b.end!=size-1);
		}
		return ret;
	}
	
	private UploadCtx init(String uploadId) throws JSONException{
		UploadCtx ret = new UploadCtx(false,null);
		ctxMap.put(uploadId, ret);
		return ret;
	}
	
	private void quickUploadByInitAction(String uploadId, long size, JSONObject initretj, Long id) throws JSONException{
	}
	
	private void uploading(String uploadId, Long id, JSONObject initretj, JSONObject uploadRet, JSONObject abortRet,
			Long loaded) throws JSONException{
	}
	
	private void uploaded(String uploadId, Long id, JSONObject initretj, JSONObject uploadRet, JSONObject abortRet,
			Long loaded) throws JSONException{
	}
	
	private void abort(String uploadId, Long id, JSONObject initretj, JSONObject uploadRet, JSONObject abortRet,
			Long loaded) throws JSONException{
	}
	
	/**
	 * 分块上传的主流程
	 */
	public File createUpload(Long pid,String fileFullPath) throws Exception{
		String uploadId = UUID.randomUUID().toString();
		java.io.File f = new java.io.File(fileFullPath);
		init(uploadId);
		try{
		File gcdFile = null;
		
		String hash = FileHashUtil.hash(fileFullPath);
		Long size = f.length();
		
		ZentevioRestapiRes<Map<String, File>> initRes = GcdModel.getInstance().breakPointUploadInit(pid,f.getName(), size);
		
		// 初始化上传
		if(initRes.getStatus()==0){
			gcdFile = initRes.getData().get("file");
			// When init already reports STATUS_NORMAL, no bytes are sent and that file is returned
			// as it is.
			if(gcdFile.getStatus()!=File.STATUS_NORMAL){
				UploadCtx ctx = ctxMap.get(uploadId);
				List<Block> blocks = splitFile(size); 
				ctx.setBlocks(blocks);
				Block b = ctx.popBlock();
				// One stream read with no seeking, so popBlock must hand out blocks in ascending
				// offset order, which splitFile's list guarantees.
				FileInputStream finput = new FileInputStream(f);
				try{
					Aleadyloaded alreadyLoaded = new Aleadyloaded();
					
					while(b!=null){ 
						Log.i(getLogTag(), "upload b:"+b); 
						InputStream input = null;
						// The inclusive range gives the length, e.g. block [1024,66559] gives
						// 65536 bytes.
						int readconut = (int)(b.getEnd()-b.getStart()+1);
						byte[] buf = new byte[readconut]; 
						finput.read(buf);
						input = new ByteArrayInputStream(buf);
						ZentevioRestapiRes<Map<String, File>> bUploadRet = GcdModel.getInstance().breakPointUpload(gcdFile.getId(), b.getStart(), size, hash, input);
						alreadyLoaded.aleadyloaded+=readconut;
						// Any nonzero status aborts the whole upload; the finally blocks still
						// close the stream and drop the context.
						if(bUploadRet.getStatus()!=0){
							throw new Exception("上传异常，中断");
						}else{
							gcdFile = bUploadRet.getData().get("file");
							// The server's latest file state replaces gcdFile after each block.
							// Once it reports STATUS_NORMAL, the method returns at once even if
							// blocks remain.
							if(gcdFile.getStatus()!=File.STATUS_NORMAL){
								b = ctx.popBlock();
							}else{//如果文件上传完毕
								return gcdFile;
							}
						}
					}
				}finally{
					finput.close();
				}
			}
		}
		// Returns null when init fails. Returns the last reported file when the blocks run out
		// without a normal status.
		return gcdFile;
		}finally{
			ctxMap.remove(uploadId);
		}
	}
	
	private FileUpload2(){
		
	}
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized FileUpload2 getInstance(){
		if(instance==null){
			instance = new FileUpload2();
		}
		return instance;
	}
	
	/**
	 * 维护分块上传的上下文
	 */
	private class UploadCtx{
		public boolean isAbort;
		public HttpPost httpPost;
		
		public UploadCtx(boolean isAbort,HttpPost httpPost){
			this.isAbort = isAbort;
			this.httpPost = httpPost;
		}
		
		private List<Block> blocks = new ArrayList<Block>();
		
		/**
		 * Removes and returns the head block, or null when none remain, which ends the upload
		 * loop.
		 */
		public Block popBlock(){
			Block ret = null; 
			if(blocks!=null&&blocks.size()>0){
				ret = blocks.get(0);
				blocks.remove(0);
			}
			return ret;
		}

		public void setBlocks(List<Block> blocks) {
			this.blocks = blocks;
		}
	}
	
	/**
	 * 文件分块
	 */
	private class Block{
		private long start;
		private long end;
		
		public Block(long start,long end){
			this.start = start;
			this.end = end;
		}

		public long getStart() {
			return start;
		}

		public long getEnd() {
			return end;
		}

		@Override
		public String toString() {
			return "Block [start=" + start + ", end=" + end + "]";
		}
	}
	
	private class Aleadyloaded{
		/**
		 * Running total of bytes passed to breakPointUpload, incremented before the call's status
		 * is checked.
		 */
		public long aleadyloaded=0;
	}
}
