/*
 * Uploads a local file in blocks on the shared HTTP thread pool and reports each phase through a
 * per-upload callback run on the main thread. createUpload registers a LocalUploadCtx under a
 * random UUID and reports phase_init. A background task then hashes the file and posts hash and
 * size to initUrl. It finishes at once when the server reports a hit, and otherwise posts blocks
 * to uploadUrl until a response reports a hit. Aborting is cooperative: LocalUploadCtx.abort sets
 * a flag that checkIsAbort polls between steps and during progress. The context leaves ctxMap when
 * the background task ends.
 */
package com.zentevio.mobile.wb2.coms.wbupload;

import android.util.Log;

import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.util.CustomMultipartEntity;
import com.zentevio.util.HttpPostSetCallback;
import com.zentevio.util.hash.FileHashUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class LocalUploadManager extends BaseModel {
	private static LocalUploadManager instance = null;
	/**
	 * Shared by the calling thread, the worker and the progress listener, so a concurrent map is
	 * used; keyed by upload id.
	 */
	private Map<String, LocalUploadCtx> ctxMap = new ConcurrentHashMap<String, LocalUploadManager.LocalUploadCtx>();
	/**
	 * 65536 bytes, the same length that splitFile gives every block after the first.
	 */
	static final long blocksize = 1024L * 64;
	public static final int phase_init = 0, phase_uploading = 1, phase_uploaded = 2, phase_aborted = 3;

	/**
	 * The handle returned to the caller. abort only sets the volatile flag, which the worker
	 * thread reads; blocks is a queue consumed from the front.
	 */
	public class LocalUploadCtx {
		private List<Block> blocks = new ArrayList<Block>();
		private volatile boolean isAbort;
		private HttpPost httpPost;
		private LocalUploadCb cb;
		private int phase;

		private LocalUploadCtx(Options options, boolean isAbort, HttpPost httpPost) {
			this.isAbort = isAbort;
			this.httpPost = httpPost;
			this.cb = options.cb;
		}

		/**
		 * Returns null once the queue is empty, which ends the upload loop.
		 */
		private Block popBlock() {
			Block ret = null;
			if (blocks != null && blocks.size() > 0) {
				ret = blocks.get(0);
				blocks.remove(0);
			}
			return ret;
		}

		private void setBlocks(List<Block> blocks) {
			this.blocks = blocks;
		}

		public void abort() {
			this.isAbort = true;
		}

		public int getPhase() {
			return phase;
		}
	}

	/**
	 * An inclusive byte range of the file.
	 */
	private class Block {
		private long start;
		private long end;

		public Block(long start, long end) {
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

	/**
	 * The first block always covers bytes 0 to 1023 and later blocks cover 65536 bytes each, with
	 * the last one cut to size-1. Example: size 100000 gives [0,1023], [1024,66559] and
	 * [66560,99999]; size 500 gives the single block [0,499]. The cut makes the last block end
	 * exactly at size-1, which stops the loop.
	 */
	private List<Block> splitFile(long size) {
		List<Block> ret = new ArrayList<LocalUploadManager.Block>();
		if (size <= 1024) {
			ret.add(new Block(0, size - 1));
		} else {
			ret.add(new Block(0, 1023));
			while (true) {
				Block last = ret.get(ret.size() - 1);
				Block b = new Block(last.getEnd() + 1, last.getEnd() + 1 + 65535);
				if (b.end > size - 1) {
					b.end = size - 1;
					ret.add(b);
				} else {
					ret.add(b);
				}
				if (b.end == size - 1) {
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * cb must be set, because init calls it inside createUpload before any network work.
	 */
	public static class Options {
		public String fileFullPath;
		public String initUrl;
		public String uploadUrl;
		public String abortUrl;
		public LocalUploadCb cb;
	}

	public static abstract class LocalUploadCb {
		/**
		 * Posts the callback to the main thread, so cb runs there even when the worker or the
		 * progress listener triggers it.
		 */
		private void uploadNotify(final UploadInfo uploadInfo) {
			BaseApplication.getApp().runInMain(new BaseApplication.IRunInMain() {
				@Override
				protected void exe() {
					cb(uploadInfo);
				}
			});
		}

		public abstract void cb(UploadInfo uploadInfo);
	}

	/**
	 * loaded counts the bytes sent so far, and id is the storage id from the init response.
	 */
	public static class UploadInfo {
		int phase;
		String uploadId;
		Long loaded;
		Long id;
		JSONObject initRet;
		JSONObject uploadRet;
		JSONObject abortRet;
	}

	/**
	 * Registers the context before the task is submitted, so that checkIsAbort and the notify
	 * helpers find it, and reports phase_init with zero bytes loaded.
	 */
	private void init(final String uploadId, final Options options) {
		// 初始化 phase 为0, 创建一个ctx
		LocalUploadCtx uploadctx = new LocalUploadCtx(options, false, null);
		this.ctxMap.put(uploadId, uploadctx);
		UploadInfo ret = new UploadInfo();
		ret.phase = phase_init;
		ret.uploadId = uploadId;
		ret.id = null;
		ret.initRet = null;
		ret.uploadRet = null;
		ret.abortRet = null;
		ret.loaded = 0L;
		uploadctx.phase = ret.phase;
		uploadctx.cb.uploadNotify(ret);
	}

	/**
	 * Used when init reports a hit: no bytes are sent, and loaded is reported as the full size.
	 */
	private void quickUploadByInitAction(final String uploadId, long size, JSONObject initretj, Long id) {
		LocalUploadCtx uploadctx = this.ctxMap.get(uploadId);
		UploadInfo ret = new UploadInfo();
		ret.phase = phase_uploaded;
		ret.uploadId = uploadId;
		ret.id = id;
		ret.initRet = initretj;
		ret.uploadRet = null;
		ret.abortRet = null;
		ret.loaded = size;
		uploadctx.phase = ret.phase;
		uploadctx.cb.uploadNotify(ret);
	}

	private void uploading(final String uploadId, Long id, JSONObject initretj, JSONObject uploadRet,
			JSONObject abortRet, Long loaded) {
		LocalUploadCtx uploadctx = this.ctxMap.get(uploadId);
		UploadInfo ret = new UploadInfo();
		ret.phase = phase_uploading;
		ret.uploadId = uploadId;
		ret.id = id;
		ret.initRet = initretj;
		ret.uploadRet = uploadRet;
		ret.abortRet = abortRet;
		ret.loaded = loaded;
		uploadctx.phase = ret.phase;
		uploadctx.cb.uploadNotify(ret);
	}

	private void uploaded(String uploadId, Long id, JSONObject initretj, JSONObject uploadRet, JSONObject abortRet,
			Long loaded) {
		LocalUploadCtx uploadctx = this.ctxMap.get((uploadId));
		UploadInfo ret = new UploadInfo();
		ret.phase = phase_uploaded;
		ret.uploadId = uploadId;
		ret.id = id;
		ret.initRet = initretj;
		ret.uploadRet = uploadRet;
		ret.abortRet = abortRet;
		ret.loaded = loaded;
		uploadctx.phase = ret.phase;
		uploadctx.cb.uploadNotify(ret);
	}

	/**
	 * Also cancels the request in flight through the HttpPost that the post callbacks stored.
	 */
	private void abort(String uploadId, Long id, JSONObject initretj, JSONObject uploadRet, JSONObject abortRet,
			Long loaded) {
		LocalUploadCtx uploadctx = this.ctxMap.get(uploadId);
		UploadInfo ret = new UploadInfo();
		ret.phase = phase_aborted;
		ret.uploadId = uploadId;
		ret.id = id;
		ret.initRet = initretj;
		ret.uploadRet = uploadRet;
		ret.abortRet = abortRet;
		ret.loaded = loaded;
		if (uploadctx.httpPost != null) {
			this.ctxMap.get(uploadId).httpPost.abort();
		}
		uploadctx.phase = ret.phase;
		uploadctx.cb.uploadNotify(ret);
	}

	/**
	 * Returns true whenever the flag is set, and callers then stop the task. Without a storage id
	 * nothing is posted to the server, but phase_aborted is still reported. If the abort post
	 * throws, the error is logged, no phase_aborted notification is sent, and true is still
	 * returned.
	 */
	private boolean checkIsAbort(String abortUrl, final String uploadId, Long id, JSONObject initretj,
			JSONObject uploadRet, long loaded) {
		LocalUploadCtx ctx = this.ctxMap.get(uploadId);
		boolean aborted = false;
		if (ctx.isAbort) {
			aborted = true;
			JSONObject abortRet = null;
			try {
				if (id != null) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("id", id);
					// The cast selects the post overload whose third parameter is an Integer.
					String response = HcFactory.getGlobalHc().post(abortUrl, params, (Integer) null);
					Log.i(getLogTag(), response);
					abortRet = new JSONObject(response);
				}
				this.abort(uploadId, id, initretj, uploadRet, abortRet, loaded);
			} catch (Exception e) {
				Log.e(getLogTag(), "", e);
			}
		}
		return aborted;
	}

	/**
	 * Returns at once while the upload runs on the pool. If submitting the task throws, the error
	 * is logged and the context is still returned, already in phase_init.
	 */
	public LocalUploadCtx createUpload(final Options options) {
		final String uploadId = UUID.randomUUID().toString();
		final String fileFullPath = options.fileFullPath;
		final File file = new File(fileFullPath);
		this.init(uploadId, options);
		final LocalUploadCtx uploadctx = ctxMap.get(uploadId);
		try {
			HcFactory.getGlobalHc().THREADPOOL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					FileInputStream finput = null;
					try {
						// 上传
						final String initUrl = options.initUrl;
						final String uploadUrl = options.uploadUrl;
						final String abortUrl = options.abortUrl;
						// get hash and get file&file.size
						final String hash = FileHashUtil.hash(fileFullPath);
						final Long size = file.length();

						// check abort,phase : -,0-1
						if (checkIsAbort(abortUrl, uploadId, null, null, null, 0))
							return;

						// add init task
						Map<String, Object> initParam = new HashMap<String, Object>();
						initParam.put("hash", hash);
						initParam.put("size", size);
						final String initret = HcFactory.getGlobalHc().post(initUrl, initParam,
								new HttpPostSetCallback() {
									@Override
									public void setHttpPost(HttpPost h) {
										ctxMap.get(uploadId).httpPost = h;
									}
								});
						final JSONObject initretj = new JSONObject(initret);
						// A non-zero status ends the task with no further callback; the finally
						// block still removes the context.
						if (initretj.getInt("status") != 0) {
							// 初始化失败
							return;
						}

						JSONObject data = initretj.getJSONObject("data");
						final Long id = data.getJSONObject("storage").getLong("id");
						int hit = data.getInt("hit");

						// phase 1-2
						if (hit == 1) {
							quickUploadByInitAction(uploadId, size, initretj, id);
							return;
						}

						// check abort,phase : 1
						if (checkIsAbort(abortUrl, uploadId, id, null, null, 0))
							return;

						// init the split ctx
						final LocalUploadCtx ctx = ctxMap.get(uploadId);
						ctx.setBlocks(splitFile(size));
						Block b = ctx.popBlock();
						// One stream is read in order, and blocks are popped in the same order, so
						// each read continues where the previous block ended.
						finput = new FileInputStream(file);
						// A local class holds the running count because the anonymous listener can
						// only capture final locals; its field keeps the bytes of finished blocks.
						class Aleadyloaded {
							public long aleadyloaded = 0;
						}
						final Aleadyloaded alreadyLoaded = new Aleadyloaded();

						// do the split and upload
						while (b != null) {
							Log.i(getLogTag(), "upload b:" + b);
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("breakPoint", b.getStart());

							// The block's length; 1024 for the first block.
							final int readconut = (int) (b.getEnd() - b.getStart() + 1);
							byte[] buf = new byte[readconut];
							finput.read(buf);
							InputStream input = new ByteArrayInputStream(buf);

							params.put("hash", hash);
							params.put("size", size);
							params.put("id", data.getJSONObject("storage").getLong("id"));
							params.put("file", input);

							final String uploadResponse = HcFactory.getGlobalHc().postMultiPartProgress(uploadUrl,
									params, new CustomMultipartEntity.ProgressListener() {
										@Override
										public void transferred(long num, long total) {
											try {
												// check abort,phase :1(sub process)
												if (checkIsAbort(abortUrl, uploadId, id, null, null, 0))
													return;

												// post progress
												if (num > total) {
													Log.i(getLogTag(), "num:" + num + "|" + total);
												}
												// Scales the listener's num/total fraction to this
												// block's bytes. Example: readconut 65536 with num
												// 500 of total 1000 gives 32768, and adding 1024
												// from the finished first block reports 33792.
												long loaded = readconut * num / total;
												uploading(uploadId, id, initretj, null, null, alreadyLoaded.aleadyloaded
														+ loaded);
												return;
											} catch (Exception e) {
												Log.e(getLogTag(), "", e);
												// Any error while handling progress is logged and
												// rethrown from the listener as a RuntimeException.
												throw new RuntimeException(" 不可继续处理的异常 ");
											}
										}
									}, new HttpPostSetCallback() {
										@Override
										public void setHttpPost(HttpPost h) {
											ctxMap.get(uploadId).httpPost = h;
										}
									});
							// Added only after the post returns, so progress for the next block
							// starts from the full length of the finished blocks.
							alreadyLoaded.aleadyloaded += readconut;

							// check abort,phase : 1(sub process)
							if (checkIsAbort(abortUrl, uploadId, id, null, null, 0))
								return;

							// if failed response then break
							JSONObject uploadRetj = new JSONObject(uploadResponse);
							if (uploadRetj.getInt("status") != 0) {
								// break out to upload
								return;
							}

							JSONObject uploadDdata = uploadRetj.getJSONObject("data");
							int uploadHit = uploadDdata.getInt("hit");
							// Only a hit in an upload response reports phase_uploaded, with loaded
							// set to the full size; if the blocks run out without a hit, the loop
							// ends with no final callback.
							if (uploadHit == 1) {
								uploaded(uploadId, id, initretj, uploadRetj, null, size);
								return;
							}
							b = ctx.popBlock();
						}
					} catch (IllegalStateException e) {
						String msg = StringUtils.trimToEmpty(e.getMessage());
						// IllegalStateException messages containing "Adapter is detached" are not
						// logged; all others are.
						if (msg.indexOf("Adapter is detached") == -1) {
							Log.e(getLogTag(), "--unkonwn err--", e);
						}
					} catch (Exception e) {
						Log.e(getLogTag(), "--unkonwn err--", e);
					} finally {
						if (finput != null) {
							try {
								finput.close();
							} catch (Exception e) {
								Log.e(getLogTag(), "", e);
							}
						}
						// After removal the caller's context can still be read, but abort has no
						// effect because nothing polls it any more.
						ctxMap.remove(uploadId);
					}
				}
			});
		} catch (Exception e) {
			Log.e(getLogTag(), "--unkonwn err--", e);
		}
		return uploadctx;
	}

	/**
	 * Lazy singleton, created under the class lock.
	 */
	public static synchronized LocalUploadManager getInstance() {
		if (instance == null)
			instance = new LocalUploadManager();
		return instance;
	}

	/**
	 * The next getInstance creates a new manager with an empty ctxMap, while running tasks keep
	 * their reference to the old one.
	 */
	@Override
	public void destroyModel() {
		instance = null;
	}
}
