/*
 * Client-side access to the server's file and recycle-bin endpoints. Each method appends a
 * Math.random() value to an endpoint constant ending in "?rand=" and puts only its non-null
 * arguments into a parameter map. It then passes the URL and map, with a Gson TypeToken, to the
 * global client from HcFactory. Asynchronous methods hand the parsed ZentevioRestapiRes to the
 * caller's HcAsyncTaskPostExe, while getSubFilesSyn and createPath block and return. deleteFiles
 * instead uses DyHttpClient with a host from BaseApplication. One lazily created instance serves
 * all callers until destroyModel clears it.
 */
package com.zentevio.mobile.gcd2.model;

import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.model.rt.FileRT;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.gcd2.util.http.DyHttpCallback;
import com.zentevio.mobile.gcd2.util.http.DyHttpClient;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class FileModel extends BaseModel {
	
	/**
	 * 根据父节点ID获取所有子文件(记录)
	 * @param pid
	 * @return ZentevioRestapiRes<FileRT>
	 */
	public static final String URL_SUB_FILES = GcdConstants.URL.URL_GCD_PREFIX + "/getSubFilesAction.json?rand=";
	
	/**
	 * 根据文件（或目录）的id放入回收站
	 * @param fid
	 * @return ZentevioRestapiRes<Object>
	 */
	public static final String URL_MOVE_FILE_TO_RECYCLE = GcdConstants.URL.URL_GCD_PREFIX + "/moveFileToRecycleAction.json?rand=";
	
	/**
	 * 获取回收站里的文件(记录)
	 * @return ZentevioRestapiRes<Map<String, List<File>>>
	 */
	public static final String URL_GET_RECYCLE_FILES = GcdConstants.URL.URL_GCD_PREFIX + "/getRecycleFilesAction.json?rand=";
	
	/**
	 * 根据文件（或目录）的id,从回收站还原文件
	 * @param fid 文件id
	 * @param pid 目标pid
	 * @return ZentevioRestapiRes<Object>
	 */
	public static final String URL_MOVE_FILE_FROM_RECYCLE = GcdConstants.URL.URL_GCD_PREFIX + "/moveFileFromRecycleAction.json?rand=";
	
	/**
	 * 还原回收站文件
	 * @return ZentevioRestapiRes<Object>
	 */
	public static final String URL_RESTORE_RECYCLE = GcdConstants.URL.URL_GCD_PREFIX + "/restoreRecycleAction.json?rand=";
	
	/**
	 * 清空回收站
	 * @return ZentevioRestapiRes<Object>
	 */
	public static final String URL_CLEAR_RECYCLE = GcdConstants.URL.URL_GCD_PREFIX + "/clearRecycleAction.json?rand=";
	
	/**
	 * 根据关键字搜索文件和文件夹
	 * @param keywords 搜索关键字
	 * @return ZentevioRestapiRes<Map<String, Object>>
	 */
	public static final String URL_SEARCH_FILES = GcdConstants.URL.URL_GCD_PREFIX + "/searchFilesAction.json?rand=";
	
	/**
	 * 根据路径创建目录
	 * @return ZentevioRestapiRes<Map<String, Object>>
	 */
	public static final String URL_CREATE_PATH = GcdConstants.URL.URL_GCD_PREFIX + "/createPathAction.json?rand=";
	
	/**
	 * 获取指定父id下正常以及上传中状态的子文件记录
	 * @return ZentevioRestapiRes<FileRT>
	 */
	public static final String URL_GET_SUB_FILES_IN_NORMAL_AND_UPLOADING = GcdConstants.URL.URL_GCD_PREFIX + "/getSubFilesInNormalAndUploadingAction.json?rand=";
	
	/**
	 * Unlike the other endpoints, this path adds an "/app" segment after the shared prefix.
	 */
	public static final String URL_COPY_FILE_FROM_FILE_VERSION_ACTION = GcdConstants.URL.URL_GCD_PREFIX + "/app/copyFileFromFileVersionAction.json?rand=";
	
	/**
	 * Sends whichever of the five values are non-null; a null argument is left out of the request
	 * rather than sent empty. The reply is parsed as a FileRT.
	 */
	public void copyFileFromFileVersion(String appName, String path, String name, Long fid, Long fileVersionId, final HcAsyncTaskPostExe<FileRT> callback){
		// Math.random() returns a double in [0,1), so a value such as 0.4375 yields
		// "...json?rand=0.4375" and repeated calls get distinct URLs.
		String url = URL_COPY_FILE_FROM_FILE_VERSION_ACTION + Math.random();
		Map<String, Object> params = new HashMap<String, Object>();
		if(appName!=null)params.put("appName", appName);
		if(path!=null)params.put("path", path);
		if(name!=null)params.put("name", name);
		if(fid!=null)params.put("fid", fid);
		if(fileVersionId!=null)params.put("fileVersionId", fileVersionId);
		
		// The trailing {} creates an anonymous subclass, which keeps the full generic type at
		// runtime so Gson can parse the nested FileRT.
		TypeToken<ZentevioRestapiRes<FileRT>> type = new TypeToken<ZentevioRestapiRes<FileRT>>(){};
		HcFactory.getGlobalHc().postAsyn(url, params, type, callback);
	}
	
	/**
	 * 获取指定父id下正常以及上传中状态的子文件记录
	 * @param pid 父Id
	 * @param callback
	 */
	public void getSubFilesInNormalAndUploading(Long pid, final HcAsyncTaskPostExe<FileRT> callback) {
		// Uses the same random suffix as the other calls, but on the endpoint that returns records
		// in both normal and uploading states.
		String url = URL_GET_SUB_FILES_IN_NORMAL_AND_UPLOADING + Math.random();
		
		Map<String, Object> params = new HashMap<String, Object>();
		// When pid is null no "pid" key is sent, and the server decides which parent applies.
		if(pid!=null)params.put("pid", pid);
		
		TypeToken<ZentevioRestapiRes<FileRT>> type = new TypeToken<ZentevioRestapiRes<FileRT>>(){};
		HcFactory.getGlobalHc().postAsyn(url, params, type, callback);
	}

	/**
	 * 根据父节点ID获取所有子文件(记录)
	 * @param pid
	 */
	public void getSubFiles(Long pid, final HcAsyncTaskPostExe<FileRT> callback) {
		// Same endpoint as loadFileData and getSubFilesSyn, and builds the same parameters.
		String url = URL_SUB_FILES + Math.random();
		
		Map<String, Object> params = new HashMap<String, Object>();
		if(pid!=null)params.put("pid", pid);
		
		TypeToken<ZentevioRestapiRes<FileRT>> type = new TypeToken<ZentevioRestapiRes<FileRT>>(){};
		HcFactory.getGlobalHc().postAsyn(url, params, type, callback);
	}
	
	/**
	 * Blocking counterpart of getSubFiles. It returns only getData() from the envelope, and
	 * protocol or I/O failures are thrown to the caller instead of reaching a callback.
	 */
	public FileRT getSubFilesSyn(Long pid) throws ClientProtocolException, IOException{
		String url = URL_SUB_FILES + Math.random();
		Map<String, Object> params = new HashMap<String, Object>();
		if(pid!=null)params.put("pid", pid);
		TypeToken<ZentevioRestapiRes<FileRT>> type = new TypeToken<ZentevioRestapiRes<FileRT>>(){};
		return HcFactory.getGlobalHc().post(url, params, type).getData();
	}
	
	/**
	 * Requests children with a null pid, so the request has no "pid" key, and prints the result.
	 * Only ok is overridden.
	 */
	public static void test(){
		FileModel.getInstance().getSubFiles(null, new HcAsyncTaskPostExe<FileRT>(){

			@Override
			public void ok(FileRT fileRT) {
				System.out.println(fileRT);
			}
		});
	}
	
	/**
	 * 加载指定父节点下的所有文件（记录）
	 * @param hcAsyncTaskPostExe
	 */
	public void loadFileData(Long pid, final HcAsyncTaskPostExe<FileRT> hcAsyncTaskPostExe) {
		// Does the same work as getSubFiles: same URL, same optional "pid" and same FileRT result
		// type.
		String loadFileDataActionUrl = URL_SUB_FILES + Math.random();
		
		Map<String, Object> params = new HashMap<String, Object>();
		if(pid!=null)params.put("pid", pid);
		
		TypeToken<ZentevioRestapiRes<FileRT>> type = new TypeToken<ZentevioRestapiRes<FileRT>>(){};
		HcFactory.getGlobalHc().postAsyn(loadFileDataActionUrl, params, type, hcAsyncTaskPostExe);
	}
	
	/**
	 * 根据文件（或目录）的id放入回收站
	 * @param fid 文件id
	 */
	public void moveFileToRecycle(Long fid, final HcAsyncTaskPostExe<Object> hcAsyncTaskPostExe) {
		// Delegates with appName set to null, so the request carries only "fid".
		moveFileToRecycle(fid, null, hcAsyncTaskPostExe);
	}
	
	/**
	 * 根据文件（或目录）的id放入回收站
	 * @param fid 文件id
	 * @param appName 应用名，如果从应用中删除为appName，否则为null
	 */
	public void moveFileToRecycle(Long fid, String appName, final HcAsyncTaskPostExe<Object> hcAsyncTaskPostExe) {
		String moveFileToRecycleUrl = URL_MOVE_FILE_TO_RECYCLE + Math.random();
		
		Map<String, Object> params = new HashMap<String, Object>();
		if(fid!=null)params.put("fid", fid);
		// Per the parameter doc, appName is given when deleting from within an application and is
		// null otherwise.
		if(appName!=null)params.put("appName", appName);
		
		TypeToken<ZentevioRestapiRes<Object>> type = new TypeToken<ZentevioRestapiRes<Object>>(){};
		HcFactory.getGlobalHc().postAsyn(moveFileToRecycleUrl, params, type, hcAsyncTaskPostExe);
	}
	
	/**
	 * 从回收站还原文件
	 * @param fid
	 * @param pid
	 * @param hcAsyncTaskPostExe
	 */
	public void moveFileFromRecycle(Long fid, Long pid, final HcAsyncTaskPostExe<Object> hcAsyncTaskPostExe) {
		// Both ids are optional in the map. fid picks the recycled item and pid the target parent
		// it is restored under.
		String moveFileFromRecycleUrl = URL_MOVE_FILE_FROM_RECYCLE + Math.random();
		
		Map<String, Object> params = new HashMap<String, Object>();
		if(fid!=null)params.put("fid", fid);
		if(pid!=null)params.put("pid", pid);
		
		TypeToken<ZentevioRestapiRes<Object>> type = new TypeToken<ZentevioRestapiRes<Object>>(){};
		HcFactory.getGlobalHc().postAsyn(moveFileFromRecycleUrl, params, type, hcAsyncTaskPostExe);
	}
	
	/**
	 * 获取回收站里的文件(记录)
	 */
	public void getRecycleFiles(final HcAsyncTaskPostExe<Map<String, List<File>>> hcAsyncTaskPostExe) {
		String url = URL_GET_RECYCLE_FILES + Math.random();
		
		// The reply's data is parsed as a map from string keys to lists of File records.
		TypeToken<ZentevioRestapiRes<Map<String, List<File>>>> type = new TypeToken<ZentevioRestapiRes<Map<String, List<File>>>>(){};
		// Takes no arguments and passes null instead of a parameter map.
		HcFactory.getGlobalHc().postAsyn(url, null, type, hcAsyncTaskPostExe);
	}
	
	/**
	 * 还原回收站文件
	 */
	public void restoreRecycle(final HcAsyncTaskPostExe<Object> hcAsyncTaskPostExe) {
		// Sends no parameters, unlike moveFileFromRecycle, which restores a single fid.
		String url = URL_RESTORE_RECYCLE + Math.random();
		
		TypeToken<ZentevioRestapiRes<Object>> type = new TypeToken<ZentevioRestapiRes<Object>>(){};
		HcFactory.getGlobalHc().postAsyn(url, null, type, hcAsyncTaskPostExe);
	}
	
	/**
	 * 清空回收站
	 */
	public void clearRecycle(final HcAsyncTaskPostExe<Object> hcAsyncTaskPostExe) {
		// Sends no parameters; the result is typed only as Object.
		String url = URL_CLEAR_RECYCLE + Math.random();
		
		TypeToken<ZentevioRestapiRes<Object>> type = new TypeToken<ZentevioRestapiRes<Object>>(){};
		HcFactory.getGlobalHc().postAsyn(url, null, type, hcAsyncTaskPostExe);
	}
	
	/**
	 * 根据关键字搜索文件和文件夹
	 * @param keywords 搜索关键字
	 * @param pageNum 页码
	 * @param pageSize 页大小
	 * @param hcAsyncTaskPostExe
	 */
	public void searchFiles(String keywords, Integer pageNum, Integer pageSize, final HcAsyncTaskPostExe<Map<String, Object>> hcAsyncTaskPostExe) {
		// keywords, pageNum and pageSize are each optional. The result is a generic string-keyed
		// map, so callers must know the keys the server returns.
		String url = URL_SEARCH_FILES + Math.random();
		
		Map<String, Object> params = new HashMap<String, Object>();
		if(keywords!=null)params.put("keywords", keywords);
		if(pageNum!=null)params.put("pageNum", pageNum);
		if(pageSize!=null)params.put("pageSize", pageSize);
		
		TypeToken<ZentevioRestapiRes<Map<String, Object>>> type = new TypeToken<ZentevioRestapiRes<Map<String, Object>>>(){};
		HcFactory.getGlobalHc().postAsyn(url, params, type, hcAsyncTaskPostExe);
	}
	
	/**
	 * 根据路径创建目录
	 * @param path 用"/"表示
	 * @return ZentevioRestapiRes<Map<String, Object>>
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 */
	public ZentevioRestapiRes<Map<String, Object>> createPath(String path) throws ClientProtocolException, IOException {
		String url = URL_CREATE_PATH + Math.random();
		
		Map<String, Object> params = new HashMap<String, Object>();
		if(path!=null)params.put("path", path);
		
		TypeToken<ZentevioRestapiRes<Map<String, Object>>> type = new TypeToken<ZentevioRestapiRes<Map<String, Object>>>(){};
		return HcFactory.getGlobalHc().post(url, params, type);
	}
	
	/**
	 * Uses DyHttpClient and a fixed path under BaseApplication.httpCommonHost(), with no rand
	 * suffix. fids is one string sent as given, and uiTag is forwarded unchanged to the callback
	 * machinery.
	 */
	public void deleteFiles(String fids,DyHttpCallback callback,Map<String, Object> uiTag){
		
		String url = BaseApplication.httpCommonHost() + "/gcd/deleteFilesAction.json";
		
		Map<String, Object> params = new HashMap<String, Object>();
		if(fids!=null)params.put("fids", fids);
		DyHttpClient.post(url, params, callback, uiTag);
		
	}
	
	/**
	 * A private constructor means instances come only through getInstance.
	 */
	private FileModel() {}
	
	private static FileModel instance = null;
	/**
	 * synchronized, so threads racing on the first call still end up sharing a single instance.
	 */
	public synchronized static FileModel getInstance() {
		if(instance == null) { 
			instance = new FileModel();
		}
		return instance;
	}

	
	@Override
	public void destroyModel() {
		// Clears the shared reference so the next getInstance builds a new model. Callers already
		// holding the old instance keep using it.
		instance = null;
	}
}
