/*
 * Builds download URLs for module files, passes work to BreakPointUploadAndDownloadUtil by packing
 * arguments into JSON arrays, and starts download-and-open tasks. Opening a file by id goes
 * doLocalOpen(fid), then genUrlForGcdFile with auth params, then doLocalOpen(url), then
 * doLocalOpenAndUpload, which packs everything into a JSONObject for a DownloadAndOpenFileTask.
 * breakPointDownLoad repeats chunked downloads and reports progress through an OnFetchListener.
 * getFileCacheFullPath and createDir compute local paths under a "zentevio" folder. Every URL
 * builder depends on GcdConstants.URL.init() having run.
 */
package com.zentevio.mobile.gcd2.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zentevio.mobile.gcd2.task.DownloadAndOpenFileTask;
import com.zentevio.mobile.library.base.ZentevioEnv;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一对外提供下载、断点下载、断点续传一体化上下载功能
 *
 */
public final class LocalOpenUtil {

	public static String genUrlForGcdFile(Long gcdFid, boolean addAuthParam) {
		// The id is appended straight after "?fid=", so by string concatenation a null id gives
		// "...?fid=null".
		String url = GcdConstants.URL.URL_GCD_DOWNLOAD_FILE + gcdFid;
		if (addAuthParam) {
			url = addAuthParam2Url(url);
		}
		return url;
	}
	/**
	 * 根据文件id获取下载url
	 * @param gcdFid
	 * @param addAuthParam 是否在url后添加上下载验证信息
	 * @return 指定id的文档的下载url
	 */
	public static String genUrlForGridFile(Long gcdFid, boolean addAuthParam) {
		// Same pattern as genUrlForGcdFile, but on the endpoint that exports a grid as Excel.
		String url = GcdConstants.URL.URL_GSHEET_DOWNLOAD_GRID_AS_EXCEL + gcdFid;
		if (addAuthParam) {
			url = addAuthParam2Url(url);
		}
		return url;
	}
	
	/**
	 * 在给定的url后添加验证信息，使其可以通过下载验证。
	 * @param url
	 * @return 添加过验证信息的url
	 */
	public static String addAuthParam2Url(String url){
		return HcFactory.getGlobalHc().addAuthParam2Url(url);
	}
	
	/**得到fid
	 * 根据给定URL获取url中的Fid
	 * @param url<p>
	 * 			格式类似如：‘http://files.example/gcd/fileshare/downloadFile.json?fid=608’的文件url
	 * @return Long型的url中的Fid
	 */
	public static Long getIdFromUrl(String url){
		// Only "?fid=" is searched, so fid must be the first query parameter; "...?a=1&fid=5"
		// yields null. For "...downloadFile.json?fid=608&x=1", the text after the 5-character
		// marker is "608&x=1", the cut at '&' leaves "608", and the result is 608L.
		int fromIndex = url.indexOf("?fid=");
		String fidText = null;
		if(-1 != fromIndex){
			fidText = url.substring(fromIndex + 5);
			int endIndex = fidText.indexOf("&");
			if(-1 != endIndex){
				fidText = fidText.substring(0, endIndex);
			}
		}
		Long fid = null;
		if(null != fidText){
			// Non-numeric text, such as the empty value in "?fid=&x=1", makes Long.parseLong throw
			// NumberFormatException.
			fid = Long.parseLong(fidText);
		}
		return fid;
	}
	
	public static JSONObject getDownloadEnvironment() throws JSONException{
		return BreakPointUploadAndDownloadUtil.getDownloadEnvironment(null);
	}
	
	public static JSONObject getHeaderFields(String downloadUrl) throws JSONException {
		JSONArray fields = new JSONArray();
		// The helper takes its arguments as a JSONArray, with the download URL at index 0.
		fields.put(0, downloadUrl);
		return BreakPointUploadAndDownloadUtil.getHeaderFields(fields);
	}
	
	public static JSONObject getHash(String filePath) throws JSONException {
		JSONArray fields = new JSONArray();
		fields.put(0, filePath);
		return BreakPointUploadAndDownloadUtil.hash(fields);
	}
	
	/**
	 * 文件的断点下载，服务下载
	 */

	public static JSONObject breakPointDownloadAllOneTime(String downloadUrl, String filePath, Integer retry) {
		JSONObject downloadInformation = new JSONObject();
		try {
			// On JSONException the empty JSONObject created above is returned in place of a
			// result.
			downloadInformation = BreakPointUploadAndDownloadUtil.breakPointDownloadAllOneTime(downloadUrl, filePath, retry);
		} catch (JSONException e) {
			Log.e("LocalOpenUtil", "breakPointDownloadAllOneTime(): " + e.getMessage());
		}
		return downloadInformation;
	}
	/**
	 * 断点下载
	 */
	
	public static JSONObject breakPointDownLoad(JSONObject messageBody, OnFetchListener onFetcher) throws JSONException {
		// Positions expected by the helper: 0 local path, 1 url, 2 resume offset, 3 total size, 4
		// optional hash, 5 the constant 3. Without a hash, writing index 5 leaves index 4 as null
		// padding.
		JSONArray paramsArray = new JSONArray();
		paramsArray.put(0, messageBody.getString("fullPath"));
	    paramsArray.put(1, messageBody.getString("url"));
	    paramsArray.put(2, messageBody.getLong("breakPoint"));
	    paramsArray.put(3, messageBody.getLong("size"));
	    if (messageBody.has("hash")) {
	    	paramsArray.put(4, messageBody.getString("hash"));
		}
	    paramsArray.put(5, 3);
		
		File file = null;
		Long downloadFileSize = 0l;
		JSONObject result;
		// Each pass resumes at the current breakPoint and copies the returned breakPoint into both
		// messageBody and the param array, so the next pass starts there. Looping continues until
		// both the recorded breakPoint and the file length on disk reach size; with size 1000, a
		// first pass ending at 600 triggers another pass.
		do {
			result = BreakPointUploadAndDownloadUtil.breakPointDownload(paramsArray);
			messageBody.put("breakPoint", result.getJSONObject("data").get("breakPoint"));
			paramsArray.put(2, result.getJSONObject("data").get("breakPoint"));
			// status is read from messageBody, which the listener also receives on every pass. It
			// must be present or getInt throws JSONException; a value of 4 ends the download with
			// a null return.
			if(4 == messageBody.getInt("status")){
				messageBody = null;
				return messageBody;
			}
			onFetcher.onFetch(0, messageBody);
			file = new File(messageBody.getString("fullPath"));
			downloadFileSize = file.length();
		} while (messageBody.getLong("breakPoint") < messageBody.getLong("size") || downloadFileSize < messageBody.getLong("size"));
		// After the loop, breakPoint is set to exactly size, so an offset that went past size is
		// reported as size.
		messageBody.put("breakPoint", messageBody.getLong("size"));
		return messageBody;
	}
	
	public static void doLocalOpen(Context context,String appId, String key, String url) throws JSONException {
		// Null arguments make it return quietly without starting a task.
		if (context == null || appId == null || key == null || url == null){
			return;
		}
		doLocalOpenAndUpload(context, appId, key, url, null, null, false);
	}

	public static void doLocalOpenAndUpload(Context context, String appId, String key, String url,
			Long pid, String appName, boolean isEditable) throws JSONException {
		if (context == null || appId == null || key == null || url == null){
			return;
		}
		// appId, key, url and isEditable are always set; pid and appName are added only when
		// non-null, so the task must treat them as optional keys.
		final JSONObject messageBody = new JSONObject();
		messageBody.put("appId", appId);
		messageBody.put("key", key);
		messageBody.put("url", url);
		if (pid != null) {
			messageBody.put("pid", pid);
		}
		if (appName != null) {
			messageBody.put("appName", appName);
		}
		messageBody.put("isEditable", isEditable);
		DownloadAndOpenFileTask daoTask = new DownloadAndOpenFileTask(context, messageBody);
		daoTask.execute();
	}

	/**本地打开 for Gcd文件
	 * <p>
	 * 该方法可以获取Gcd的文件并打开
	 * @param appId
	 * @param gcdFid
	 * @throws JSONException 
	 */
	public static void doLocalOpen(Context context, String appId, String key, Long gcdFid) throws JSONException {
		if (context == null || appId == null || gcdFid == null || key == null) {
			return;
		}
		// Auth params are always added for id-based opens.
		doLocalOpen(context, appId, key, genUrlForGcdFile(gcdFid, true));
	}
	
	/**
	 * 打开本地的文件
	 * @param context	上下文
	 * @param filePath  路径
	 * @return			状态
	 * @throws JSONException
	 */
	public static JSONObject openFile(String filePath, Context context) throws JSONException {
		// Status codes: 0 when the open was started, 1 when FileUtil.openFile threw, 2 when the
		// path is missing or is a directory.
		File file = new File(filePath);
		JSONObject result = new JSONObject();
        if (file.exists() && !file.isDirectory()) {
            try{
                FileUtil.openFile(file, context);
                result.put("status", 0);
                result.put("description", "file is opening");
            }catch (Exception e){
                Log.w("LocalOpenUtil", "openFile() | file to open err: ", e);
                result.put("status", 1);
                result.put("description", "not open app");
            }
        }else{
            Log.w("LocalOpenUtil", "openFile() | file to open is not exists");
            result.put("status", 2);
            result.put("description", "file not exists");
        }
        return result;
    }
	
	/**
	 * 创建gleasy文件夹
	 */
	public static File createDir(String filePath) {
		// Returns null for an empty path, a missing download directory, or a failed mkdirs on a
		// path that did not exist. An existing path is returned whether it is a file or a folder;
		// "docs" becomes <Downloads>/zentevio/docs.
		File dir = null;
		if (StringUtils.isEmpty(filePath)){
			return dir;
		}
		File files = ZentevioEnv.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (files != null) {
			filePath = files.getPath() + "/zentevio/" + filePath;
			dir = new File(filePath);
			if (!dir.exists()) {
				// The parent is created first; the result of this mkdirs is ignored and only the
				// second call decides success.
				new File(dir.getParent()).mkdirs();
				if (!dir.mkdirs()) {
					dir = null;
				}
			}
		}
		return dir;
	}
	
	/**
	 * 获取文件下载缓存目录路径
	 * @param url
	 * @param appId
	 * @return	某个应用的key下的文件的全路径
	 */
	public static String getFileCacheFullPath(String url, String appId, String key) {
		// Path layout is downloadDirectory/zentevio/appId[/key]/name, with the key segment dropped
		// when key is null. Returns null when url or appId is null or the JSON calls fail.
		String fullPath = null;
		if (url == null || appId == null) {
			return fullPath;
		}
		String name = null, hash = null;
		try {
			// The base directory comes from data.downloadDirectory, and the file name and hash
			// come from the header fields fetched for url.
			String strDownloadDirectory = BreakPointUploadAndDownloadUtil.getDownloadEnvironment(null).getJSONObject("data").get("downloadDirectory").toString();
			// 获取文件信息
			JSONArray params = new JSONArray();
			params.put(0, url);
			JSONObject tempResult = BreakPointUploadAndDownloadUtil.getHeaderFields(params);
			if (tempResult.getJSONObject("data").has("name")) {
				name = tempResult.getJSONObject("data").getString("name");
			}
			if (tempResult.getJSONObject("data").has("hash")) {
				hash = tempResult.getJSONObject("data").getString("hash");
			}

			// Grid files are saved under their hash instead of their name; hash "ab12" gives
			// "ab12.grid.xls".
			if (ExtensionUtil.isGridExt(ExtensionUtil.getExt(name))) {
				// grid改为xls
				name = hash + ".grid.xls";
			}

			if (name != null) {
				// 只保留文件名部分，去掉其中的目录
				name = new File(name).getName();
			}

			if (key != null) {
				fullPath = strDownloadDirectory + "/zentevio/" + appId + "/" + key + "/" + name;
			} else {
				fullPath = strDownloadDirectory + "/zentevio/" + appId + "/" + name;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return fullPath;
	}
}
