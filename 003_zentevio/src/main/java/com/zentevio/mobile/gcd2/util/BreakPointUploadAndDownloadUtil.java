/*
 * Provides chunked file transfer as static methods that take positional JSONArray arguments and
 * return a JSONObject: status 0 with a data payload and "ok" on success, or status 999 with the
 * exception message in description on failure. Uploads send one block read at a caller-supplied
 * offset. Downloads either stream a whole URL into a file, or write one server-side range at an
 * offset and report the next offset, so the caller drives the loop. Retries recurse after
 * decrementing a count, and two AsyncTask wrappers run downloads and header lookups off the UI
 * thread and hand back the result text.
 */
package com.zentevio.mobile.gcd2.util;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zentevio.mobile.gcd.util.GcdHttpClient;
import com.zentevio.mobile.library.base.ZentevioEnv;
import com.zentevio.util.CallBack;
import com.zentevio.util.hash.FileHashUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 断点上传与断点下载的辅助类
 */
public final class BreakPointUploadAndDownloadUtil {

	/**
	 * 上传块大小，目前定为16KB
	 * */
	public static final int UPLOAD_BLOCK_SIZE = 2 * 8 * 1024; // 16KB
	/**
	 * 下载块大小，目前定为128KB
	 * */
	public static final int DOWNLOAD_BLOCK_SIZE = 2 * 64 * 1024; // 128KB

	/**
	 * 断点上传
	 * 
	 * @param args
	 * */
	public static JSONObject breakPointUpload(JSONArray args) throws JSONException {
		Log.i(getLogTag(), "call breakPointUpload()");
		JSONObject jsonResult = null;// 包装结果的JSONObject
		Integer retry = null;
		// Stays null until index 6 is parsed, so a failure while reading the earlier arguments
		// goes straight to the 999 result with no retry.
		try {
			// 上传路径
			String url = args.getString(0);
			// 本地文件路径
			String fullPath = args.getString(1);
			// 文件id
			Long fid = args.getLong(2);
			// 断点位置（字节偏移量）
			Long breakPoint = args.getLong(3);
			// 大小
			Long size = args.getLong(4);
			// 文件总的hash值
			String hash = args.getString(5);

			// 重试次数
			retry = args.getInt(6);

			// 大小为0时，抛出异常
			if (size == 0) {
				throw new JSONException("size==0");
			}
			
			// 从断点处读取一块数据，生成新的InputStream
			RandomAccessFile raf = new RandomAccessFile(new File(fullPath), "r");
			// Each call sends only one block of at most UPLOAD_BLOCK_SIZE bytes starting at
			// breakPoint; for example breakPoint 32768 sends bytes 32768 to 49151, and the caller
			// advances the offset for the next call.
			byte[] buf = new byte[UPLOAD_BLOCK_SIZE];
			int length;
			try {
				raf.seek(breakPoint);
				length = raf.read(buf);
			} finally {
				// The file is closed before the network call, so the handle is not held during the
				// upload.
				raf.close();
			}
			// length is the count actually read, so the last block of a file is shorter than the
			// buffer.
			ByteArrayInputStream bais = new ByteArrayInputStream(buf, 0, length);
			
			// LinkedHashMap iterates the fields in the order they are put; the stream under "is"
			// carries the block bytes.
			Map<String, Object> parameters = new LinkedHashMap<String, Object>();
			parameters.put("fid", fid);
			parameters.put("breakPoint", breakPoint);
			parameters.put("size", size);
			parameters.put("hash", hash);
			parameters.put("is", bais);

			// The server's response text goes back unparsed under data.
			String result = GcdHttpClient.post(url, parameters);

			jsonResult = new JSONObject();
			jsonResult.put("status", 0);
			jsonResult.put("data", result);
			jsonResult.put("description", "ok");
		} catch (Exception e) {
			// 出现异常后，判断是否需要重试
			if (retry != null && retry > 0) {
				// The decremented count is written back into args before recursing, so each nested
				// call sees one fewer retry; a starting value of 2 allows at most three attempts,
				// and the caller's array ends holding the remaining count.
				retry--;
				args.put(6, retry);
				jsonResult = breakPointUpload(args);
			} else {
				jsonResult = new JSONObject();
				jsonResult.put("status", 999);
				jsonResult.put("description", e.getMessage());
			}
		}

		return jsonResult;
	}

	/**
	 * 断点下载，但是没有实现断点功能，而是一次性将文件下载完毕
	 * 
	 * @param url
	 *            下载链接
	 * @param fullPath
	 *            文件存放的完整的路径名
	 * 
	 * @param retry
	 *            重试次数
	 * */
	public static JSONObject breakPointDownloadAllOneTime(String url, String fullPath, Integer retry) throws JSONException {
		Log.i(getLogTag(), "call breakPointDownloadAllOneTime()");
		JSONObject jsonObj = null;
		// A null url or path returns null instead of a status object.
		if (url == null || fullPath == null) {
			return jsonObj;
		}

		jsonObj = new JSONObject();

		RandomAccessFile randomAccessFile = null;
		FileChannel out = null;
		ReadableByteChannel in = null;
		try {
			InputStream is = new URL(url).openStream();
			in = Channels.newChannel(is);

			File file = new File(fullPath);
			// Any existing file is deleted and recreated, so the download always fills an empty
			// file from offset 0.
			if (file.exists()) {
				file.delete();
			}

			File pFile = new File(file.getParent());
			pFile.mkdirs();
			file.createNewFile();

			randomAccessFile = new RandomAccessFile(file, "rw");
			out = randomAccessFile.getChannel();
			out.position(0);

			// Copies in 1 KB chunks until the channel reports end of data; flip exposes the bytes
			// just read for writing, and clear readies the buffer for the next read.
			ByteBuffer bb = ByteBuffer.allocate(1024);
			while ((in.read(bb)) != -1) {
				((Buffer) bb).flip(); // 预备读操作，limit设为position，position设为0
				out.write(bb);
				((Buffer) bb).clear();
			}

			jsonObj.put("status", 0);
			jsonObj.put("description", "ok");
		} catch (Exception e) {
			// 出现异常后，判断是否需要重试
			if (retry != null && retry > 0) {
				// Here the count travels as an argument rather than through an array, and the
				// nested call's result replaces this one.
				int i = retry - 1;
				jsonObj = breakPointDownloadAllOneTime(url, fullPath, i);
			} else {
				jsonObj.put("status", 999);
				jsonObj.put("description", e.getMessage());
			}
		} finally {
			// Each close has its own try, so a failure closing one resource still lets the others
			// close.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(getLogTag(), "breakPointDownloadAllOneTime() | in close error: " + e.getMessage());
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(getLogTag(), "breakPointDownloadAllOneTime() | out close error: " + e.getMessage());
				}
			}
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					Log.e(getLogTag(), "breakPointDownloadAllOneTime() | randomAccessFile close error: " + e.getMessage());
				}
			}

		}

		return jsonObj;
	}

	/**
	 * 断点下载
	 * 
	 * @param args
	 *            依次为文件存放的完整的路径名、下载链接、断点（即下载的位置），索引5为重试次数
	 * */
	public static JSONObject breakPointDownload(JSONArray args) throws JSONException {
		Log.i(getLogTag(), "call breakPointDownload()");
		JSONObject jsonResult = null;
		Integer retry = null;
		try {
			String fullPath = args.getString(0);
			String url = args.getString(1);
			Long breakPoint = args.getLong(2);
			// The retry count comes from index 5, so this method does not read indexes 3 and 4.
			retry = args.getInt(5);

			// The parameters are joined with '&', so url must already carry a query string; the
			// server is asked for DOWNLOAD_BLOCK_SIZE bytes starting at breakPoint.
			url += ("&breakPoint=" + breakPoint);
			url += ("&size=" + DOWNLOAD_BLOCK_SIZE);

			InputStream is = new URL(url).openStream();
			try {
				File file = new File(fullPath);
				// Offset 0 starts a fresh file and drops any previous content; a later offset
				// needs the partial file left by earlier calls.
				if (breakPoint == 0) {
					file.delete();
					File pFile = new File(file.getParent());
					pFile.mkdirs();
					file.createNewFile();
				} else {
					if (!file.exists()) {
						throw new Exception("文件不存在！");
					}
				}

				RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
				try {
					FileChannel out = randomAccessFile.getChannel();
					// Writing at breakPoint puts this block after the ones already stored,
					// whatever the current file length.
					out.position(breakPoint);
					ReadableByteChannel in = Channels.newChannel(is);

					ByteBuffer bb = ByteBuffer.allocate(1024);
					while ((in.read(bb)) != -1) {
						((Buffer) bb).flip(); // 预备读操作，limit设为position，position设为0
						out.write(bb);
						((Buffer) bb).clear();
					}

					in.close();
					out.close();
				} finally {
					randomAccessFile.close();
				}
			} finally {
				is.close();
			}

			JSONObject data = new JSONObject();
			// The next offset is breakPoint plus the full block size, not the bytes actually
			// received: 0 gives 131072, then 262144.
			data.put("breakPoint", breakPoint + DOWNLOAD_BLOCK_SIZE);

			jsonResult = new JSONObject();
			jsonResult.put("status", 0);
			jsonResult.put("data", data);
			jsonResult.put("description", "ok");
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);

			jsonResult = new JSONObject();
			// The retry step has its own try, so a JSON error raised here is only logged.
			try {
				if (retry != null && retry > 0) {
					retry--;
					args.put(5, retry);
					jsonResult = breakPointDownload(args);
				} else {
					jsonResult.put("status", 999);
					jsonResult.put("description", e.getMessage());
				}

			} catch (Exception e1) {
				Log.e(getLogTag(), "", e1);
			}

		}
		return jsonResult;
	}

	/**
	 * 异步断点下载
	 * 
	 * @param args
	 * @param callback
	 */
	public static void breakPointDownloadAsyn(final JSONArray args, final CallBack<JSONObject> callback) {

		AsyncTask<JSONArray, Object, JSONObject> task = new AsyncTask<JSONArray, Object, JSONObject>() {
			@Override
			protected JSONObject doInBackground(JSONArray... params) {
				// params[0] is the args array handed to execute.
				JSONArray args = params[0];
				JSONObject resp = null;
				try {
					resp = breakPointDownload(args);
				} catch (JSONException e) {
					Log.e(getLogTag(), "getHeadFiledsAsyn() | Exception: " + e.getMessage());
				}
				return resp;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// onPostExecute runs on the UI thread, so the callback receives the JSON text
				// there.
				callback.call(result.toString());
			}
		};

		task.execute(args, null, null);
	}

	/**
	 * 断点下载初始化，若文件已存在，则在文件名后追加时间戳
	 * */
	public static JSONObject breakPointDownloadInit(JSONArray args) throws JSONException {
		Log.i(getLogTag(), "call breakPointDownloadInit()");
		JSONObject jsonResult = null;
		try {
			String fullPath = args.getString(0);

			File file = new File(fullPath);
			// If the path is taken, a millisecond timestamp goes before the extension:
			// dir/report.pdf becomes dir/report(12345).pdf and dir/notes becomes dir/notes(12345).
			// The directory is taken up to the last '/'.
			if (file.exists()) {
				// 文件名
				String fileName = file.getName();
				// 后缀名
				String endName = "";
				// 拆分文件名与后缀
				int lastIndex = fileName.lastIndexOf(".");
				if (lastIndex != -1) {
					endName = fileName.substring(lastIndex);
					fileName = fileName.substring(0, lastIndex);
				}
				fileName = fileName + "(" + new Date().getTime() + ")" + endName;
				int a = fullPath.lastIndexOf("/");
				fullPath = fullPath.substring(0, a) + "/" + fileName;

				file = new File(fullPath);
				file.createNewFile();
			} else if (!file.exists()) {
				file.createNewFile();
			}

			// The possibly renamed path is returned so that later download calls write to it.
			JSONObject obj = new JSONObject();
			obj.put("name", file.getName());
			obj.put("fullPath", fullPath);

			jsonResult = new JSONObject();
			jsonResult.put("status", 0);
			jsonResult.put("data", obj);
			jsonResult.put("description", "ok");

		} catch (Exception e) {
			jsonResult = new JSONObject();
			jsonResult.put("status", 999);
			jsonResult.put("description", e.getMessage());
		}

		return jsonResult;
	}

	/**
	 * 根据url获取头字段
	 * */
	public static JSONObject getHeaderFields(JSONArray args) throws JSONException {
		Log.i(getLogTag(), "call getHeaderFields()");
		JSONObject jsonResult = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(args.getString(0));
			conn = (HttpURLConnection) url.openConnection();
			// 用户代理
			conn.setRequestProperty("User-Agent", "android zentevio");

			// The file name comes from Content-Disposition; when every character fits ISO-8859-1,
			// its bytes are decoded again as UTF-8, so UTF-8 bytes that were read as Latin-1
			// become multi-byte characters.
			String name = conn.getHeaderField("Content-Disposition");
			if (name.equals(new String(name.getBytes("ISO8859-1"), "ISO8859-1"))) {
				name = new String(name.getBytes("ISO8859-1"), "UTF-8");
			}
			// Removes the attachment prefix and the quotes, so attachment;filename="a.txt" becomes
			// a.txt.
			name = name.replace("attachment;filename=", "");
			name = name.replace("\"", "");

			// Size and hash come from custom response headers; a missing or non-numeric size ends
			// in the generic catch with status 999.
			String sizeStr = conn.getHeaderField("zentevio-content-length");
			Long size = Long.parseLong(sizeStr);
			String hash = conn.getHeaderField("zentevio-content-hash");

			JSONObject obj = new JSONObject();
			obj.put("name", name);
			obj.put("size", size);
			obj.put("hash", hash);

			jsonResult = new JSONObject();
			jsonResult.put("status", 0);
			jsonResult.put("data", obj);
			jsonResult.put("description", "ok");
		} catch (MalformedURLException e) {
			jsonResult = new JSONObject();
			jsonResult.put("status", 999);
			jsonResult.put("description", e.getMessage());
		} catch (IOException e) {
			jsonResult = new JSONObject();
			jsonResult.put("status", 999);
			jsonResult.put("description", e.getMessage());
		} catch (Exception e) {
			jsonResult = new JSONObject();
			jsonResult.put("status", 999);
			jsonResult.put("description", e.getMessage());
		} finally {
			// The connection is released on success and on every failure path.
			if (conn != null) {
				conn.disconnect();
			}
		}

		return jsonResult;
	}

	/**
	 * 根据url异步获取头字段
	 * 
	 * @param args
	 * @param callback
	 */
	public static void getHeadFiledsAsyn(JSONArray args, final CallBack<JSONObject> callback) {
		AsyncTask<JSONArray, Object, JSONObject> task = new AsyncTask<JSONArray, Object, JSONObject>() {
			@Override
			protected JSONObject doInBackground(JSONArray... params) {
				JSONArray args = params[0];
				JSONObject resp = null;
				try {
					resp = getHeaderFields(args);
				} catch (JSONException e) {
					Log.e(getLogTag(), "getHeadFiledsAsyn() | Exception: " + e.getMessage());
				}
				return resp;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				callback.call(result.toString());
			}
		};

		task.execute(args, null, null);
	}

	/**
	 * 获取本地文件信息
	 * */
	public static JSONObject fileInfo(JSONArray args) throws JSONException {
		Log.i(getLogTag(), "call fileInfo()");
		JSONObject jsonResult = null;
		try {
			String fullPath = args.getString(0);

			JSONObject data = new JSONObject();
			File f = new File(fullPath);
			// For a missing file the null puts leave data with no name or size keys, because
			// org.json's put with a null value removes the key.
			if (f.exists()) {
				data.put("name", f.getName());
				data.put("size", f.length());
			} else {
				data.put("name", null);
				data.put("size", null);
			}

			jsonResult = new JSONObject();
			jsonResult.put("status", 0);
			jsonResult.put("data", data);
			jsonResult.put("description", "ok");
		} catch (Exception e) {
			jsonResult = new JSONObject();
			jsonResult.put("status", 999);
			jsonResult.put("description", e.getMessage());
		}

		return jsonResult;
	}

	/**
	 * 计算文件hash
	 * */
	public static JSONObject hash(JSONArray args) throws JSONException {
		Log.i(getLogTag(), "call hash()");
		JSONObject jsonResult = null;
		try {
			String fullPath = args.getString(0);

			JSONObject data = new JSONObject();
			File f = new File(fullPath);
			// The whole file is read to compute the hash; a missing file leaves data with no hash
			// key.
			if (f.exists()) {
				String hash = FileHashUtil.hash(fullPath);
				data.put("hash", hash);
			} else {
				data.put("hash", null);
			}

			jsonResult = new JSONObject();
			jsonResult.put("status", 0);
			jsonResult.put("data", data);
			jsonResult.put("description", "ok");
		} catch (Exception e) {
			jsonResult = new JSONObject();
			jsonResult.put("status", 999);
			jsonResult.put("description", e.getMessage());
		}

		return jsonResult;
	}

	/**
	 * 获取本地相册中所有照片
	 * */
	public static JSONObject getAlbumPhotos(JSONArray args) throws JSONException {
		Log.i(getLogTag(), "call getAlbumPhotos()");
		JSONObject jsonResult = null;
		try {

			// Only the top level of DCIM/Camera and DCIM/100ANDRO is scanned. Empty files and
			// subfolders are skipped, and every listed file is hashed in full, so run time grows
			// with the total photo size.
			File SDCardRootDir = ZentevioEnv.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File cameraFolder = new File(SDCardRootDir.getAbsolutePath() + "/Camera");
			// Creating Camera when it is missing lets the listing below find an empty folder
			// rather than fail.
			if (!cameraFolder.exists()) {
				cameraFolder.mkdir();
			}
			if (cameraFolder.isDirectory()) {
				JSONObject data = new JSONObject();
				JSONArray array = new JSONArray();
				File[] files = cameraFolder.listFiles();
				if (files != null) {
					for (File f : files) {
						if (f.isFile() && f.length() > 0) {
							JSONObject obj = new JSONObject();
							// hash code
							String hash = FileHashUtil.hash(f.getPath());

							obj.put("fullPath", f.getPath());
							obj.put("name", f.getName());
							obj.put("size", f.length());
							obj.put("hash", hash);
							array.put(obj);
						}
					}
				}

				// DCIM下的100ANDRO文件夹中的照片也一并收集
				File folder_100ANDRO = new File(SDCardRootDir.getAbsolutePath() + "/100ANDRO");
				// 100ANDRO is optional: if it is absent, only the Camera results are returned.
				if (folder_100ANDRO.exists() && folder_100ANDRO.isDirectory()) {
					files = folder_100ANDRO.listFiles();
					if (files != null) {
						for (File f : files) {
							if (f.isFile() && f.length() > 0) {
								JSONObject obj = new JSONObject();
								// hash code
								String hash = FileHashUtil.hash(f.getPath());

								obj.put("fullPath", f.getPath());
								obj.put("name", f.getName());
								obj.put("size", f.length());
								obj.put("hash", hash);
								array.put(obj);
							}
						}
					}
				}

				data.put("photos", array);

				jsonResult = new JSONObject();
				jsonResult.put("status", 0);
				jsonResult.put("data", data);
				jsonResult.put("description", "ok");
			} else {
				throw new Exception("本地相册异常！");
			}
		} catch (Exception e) {
			jsonResult = new JSONObject();
			jsonResult.put("status", 999);
			jsonResult.put("description", e.getMessage());
		}

		return jsonResult;
	}

	/**
	 * 获取下载环境的必要参数
	 * */
	public static JSONObject getDownloadEnvironment(JSONArray args) throws JSONException {
		Log.i(getLogTag(), "call getDownloadEnvironment()");
		JSONObject jsonResult = null;
		try {
			JSONObject data = new JSONObject();

			File file = ZentevioEnv.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			data.put("downloadDirectory", file.getPath());

			jsonResult = new JSONObject();
			jsonResult.put("status", 0);
			jsonResult.put("data", data);
			jsonResult.put("description", "ok");
		} catch (Exception e) {
			jsonResult = new JSONObject();
			jsonResult.put("status", 999);
			jsonResult.put("description", e.getMessage());
		}

		return jsonResult;
	}

	private static String getLogTag() {
		return BreakPointUploadAndDownloadUtil.class.getSimpleName();
	}

}
