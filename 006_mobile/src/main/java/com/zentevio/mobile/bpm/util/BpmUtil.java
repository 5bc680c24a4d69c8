/*
 * Static helpers for the workflow screens: a delayed soft keyboard, opening and saving attachments
 * through GCD, a GCD picker for the upload dialog, and parsers for id lists and formulas. Opening
 * a BPM attachment runs as a chain: openFileFromBpm copies it asynchronously and passes the new id
 * to openFileFromGcd, which may attach a save callback from saveFileFromBpmToGcd before sending
 * the message to a viewer activity. Callbacks travel inside JSON messages through
 * gapiSetFuncToJson and are later fired by name.
 */
package com.zentevio.mobile.bpm.util;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.Component;
import com.zentevio.mobile.bpm.domain.Department;
import com.zentevio.mobile.bpm.domain.UserInfo;
import com.zentevio.mobile.bpm.model.AttachmentModel;
import com.zentevio.mobile.library.component.UploadDlg;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpmUtil {
	public static final String TAG = "BpmUtil";

	/**
	 * Sleeps 200 ms off the UI thread; then onPostExecute, which Android runs on the UI thread,
	 * shows the keyboard for the given field.
	 */
	public static void showInputMethod(final BaseActivity activity, final EditText editText) {
		// 这货模拟操作系统原生方法，在底部弹出对话框等耗时情景，软件盘无法直接调出，必须等待一段时间
		AsyncTask<Void,Void,Void> at = new AsyncTask<Void,Void,Void>(){
			//执行主任务方法
			@Override
			protected Void doInBackground(Void... params) {
				try{
					Thread.sleep(200);
				} catch(InterruptedException e) {
					DebugUtil.logError(BpmUtil.TAG, e.toString());
				}
				return null;
			}
			
			//任务执行完成一个post方法
			@Override
			protected void onPostExecute(Void result) {
				activity.showInputMethod(editText);
			}
	    };
	    at.execute(null, null, null);
	}
	
	/**
	 * 从gcd读取文件
	 * @param context
	 * @param fname
	 * @param size
	 * @param fidOfGcd
	 * @param ext
	 * @param isCopyFromBpm 是否需要先从bpm中copy出来
	 * @param fidOfBpm
	 */
	public static void openFileFromGcd(final GActivity context, final String fname, final Long size, final Long fidOfGcd, final String ext, final boolean isCopyFromBpm, final Long fidOfBpm){
		// The message sent to the viewer has the shape {file:{url,name,size}}, where url is the
		// download prefix followed by the GCD file id.
		JSONObject messageBody = new JSONObject();
		JSONObject file = new JSONObject();
		try {
			String url = ResourceConfig.URL_DOWNLOAD_FILE_FROM_GCD + fidOfGcd;
			file.put("url", url);
			file.put("name", fname);
			file.put("size", size);
			messageBody.put("file", file);
			// A save2GcdCb callback is attached to the message only when a copy is requested and
			// the BPM id is non-null and non-zero.
			if(isCopyFromBpm && fidOfBpm != null && 0L != fidOfBpm){
				BpmUtil.saveFileFromBpmToGcd(context, messageBody, fidOfBpm, fname);
			}
		} catch (Exception e) {
			DebugUtil.logError(TAG, e.getMessage());
		}
		
		// The extension decides the target: image extensions go to the picture viewer activity,
		// and all others go to the file download activity.
		boolean isImg = FileUtil.getInstance().isImage(ext);
		if(isImg){
			IGcontext.ProcParam p = new IGcontext.ProcParam("com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity", "", messageBody, null, null);
			context.gapiSendMsgToProc(p);
		}else{
			IGcontext.ProcParam p = new IGcontext.ProcParam("com.zentevio.mobile.commons.activity.local.FileDownloadActivity", "", messageBody, null, null);
			context.gapiSendMsgToProc(p);
		}
	}
	/**
	 * 从bpm读取文件,先copy到自己的attachment，改变其fid,再交于openFileFromGcd处理
	 * @param context
	 * @param fidOfBpm
	 * @param fidOfGcd
	 * @param ext
	 */
	public static void openFileFromBpm(final GActivity context, final String name, final Long size,final Long fidOfGcd,final Long fidOfBpm, final String ext){
		// The copy runs asynchronously; the file opens only when ok is called with a map holding
		// the new fid, and the size, name and extension passed in are reused unchanged.
		AttachmentModel am = AttachmentModel.getInstance();
		am.copy2AppAttachment(fidOfBpm, new HcAsyncTaskPostExe<Object>(){
			@SuppressWarnings("unchecked")
			@Override
			protected void ok(Object data) {
				Map<String,Object> m = (Map<String,Object>)data;
				String fid = m.get("fid").toString();
				// Parsing through BigDecimal accepts forms such as 123.0 or 1.23E2 that
				// Long.parseLong would reject; longValue then gives 123 for both.
				BigDecimal big = new BigDecimal(fid);
				BpmUtil.openFileFromGcd(context, name, size, big.longValue(), ext, true, fidOfBpm);
			}
		});
	}
	/**
	 * 从bpm读取文件,先copy到自己的attachment，改变其fid,再交于openFileFromGcd处理
	 * @param context
	 * @param fidOfBpm
	 */
	public static void openFileFromBpm(final GActivity context, final Long fidOfBpm){
		// Unlike the other overload, this one takes the name from the copy response, derives the
		// extension from that name and passes a size of 0.
		AttachmentModel am = AttachmentModel.getInstance();
		am.copy2AppAttachment(fidOfBpm, new HcAsyncTaskPostExe<Object>(){
			@SuppressWarnings("unchecked")
			@Override
			protected void ok(Object data) {
				Map<String,Object> m = (Map<String,Object>)data;
				String name = m.get("name").toString();
				String fid = m.get("fid").toString();
				BigDecimal big = new BigDecimal(fid);
				String ext = FileUtil.getInstance().getExt(name);
				BpmUtil.openFileFromGcd(context, name, 0l, big.longValue(), ext, true, fidOfBpm);
			}
		});
	}
	
	/**
	 * 保存bpm文件到gcd
	 * @param context
	 * @param messageBody
	 * @param fidOfBpm
	 * @param fname
	 */
	public static void saveFileFromBpmToGcd(final GActivity context, JSONObject messageBody, final Long fidOfBpm, final String fname){
		// A null or zero BPM id registers nothing, so the message carries no save2GcdCb function.
		if(fidOfBpm == null || 0L == fidOfBpm){
			return;
		}
		// The save flow starts only when the receiver fires save2GcdCb; the outcome is reported
		// through the cb function of the messageBody handed to that callback, not the outer one.
		context.gapiSetFuncToJson(messageBody,"save2GcdCb" , new IGcontext.JsonFunc() {
				@Override
				public void exe(final JSONObject messageBody) {
					DebugUtil.logDebug(BpmUtil.TAG, "save attachment to gcd begin | messageBody: " + messageBody);
					final JSONObject statusJO =new JSONObject();
					JSONObject toGcdJO = new JSONObject();
					try {
						toGcdJO.putOpt("selectorType", "folder");
						toGcdJO.putOpt("mode", "select");
						toGcdJO.putOpt("autoFlush", true);
						toGcdJO.putOpt("showNewFolder", 1);
						toGcdJO.put("hideSharedFiles", true);
						context.gapiSetFuncToJson(toGcdJO, "select", new IGcontext.JsonFunc() {
								@Override
								public void exe(final JSONObject result) {
									// A one-element array lets the anonymous callbacks below set
									// the flag, because captured locals must be final.
									final boolean[] isAttachmentCopiedToGcdError = new boolean[]{false};
									if(result == null){
										isAttachmentCopiedToGcdError[0] = true;
									}
									else{
										boolean cancelled = result.optBoolean("cancel");
										if(cancelled){
											isAttachmentCopiedToGcdError[0] = true;
										}else{
											JSONObject position = result.optJSONObject("folder");
											Long dirId = position.optLong("id");
											// A folder id of 0, which optLong also returns when
											// the id is absent, is treated as no selection.
											if(dirId == 0){
												isAttachmentCopiedToGcdError[0] = true;
											}
											else{
												AttachmentModel am = AttachmentModel.getInstance();
												// The copy result is reported from its own
												// callbacks: ok reports success, while status-code
												// errors and other errors report failure.
												am.copy2CloudDiskAttachment("1445", "", fidOfBpm, dirId , fname, new HcAsyncTaskPostExe<Object>(){
													@Override
													protected void ok(Object idata){
														DebugUtil.logDebug(BpmUtil.TAG, "copy attachment to gcd ok | data: " + idata);
														reportSaveToGcd(context, messageBody, true);
													}
													@Override
													protected void statusCodeErr(ZentevioRestapiRes<Object> ret){
														isAttachmentCopiedToGcdError[0] = true;
														reportSaveToGcd(context, messageBody, false);
													}
													@Override
													protected void ohterErr(int httpcode, Exception e){
														isAttachmentCopiedToGcdError[0] = true;
														DebugUtil.logError(BpmUtil.TAG, "copy attachment to gcd error | httpcode: " + httpcode + " | " + e);
														reportSaveToGcd(context, messageBody, false);
													}
												});
												// Returning here keeps the fallback report below
												// from also firing; only the asynchronous callbacks
												// answer for a copy that has started.
												return;
											}
										}
									}
									// Reached only when no copy was started, so the result was
									// null, cancelled, or had no folder id.
									if(!isAttachmentCopiedToGcdError[0]){
										try {
											statusJO.putOpt("ok", true);
											context.gapiExeJsonFunc(messageBody, "cb", statusJO);
										} catch (JSONException e) {
											DebugUtil.logError(BpmUtil.TAG, "construct statusJO error: " + e.getMessage());
										}
									}else{
										try {
											statusJO.putOpt("ok", false);
											context.gapiExeJsonFunc(messageBody, "cb", statusJO);
										} catch (JSONException e) {
											DebugUtil.logError(BpmUtil.TAG, "construct statusJO error: " + e.getMessage());
										}
									}
								}
							});
						// The select callback is attached to toGcdJO before the selector is
						// launched, so the selector can find it when it finishes.
						String pname = "com.zentevio.mobile.gcd2.activity.GcdSelectorActivity";
						IGcontext.ProcParam toGcdSelector = new IGcontext.ProcParam(pname, "", toGcdJO , null,  null);
						context.gapiSendMsgToProc(toGcdSelector);
					} catch (JSONException e) {
						DebugUtil.logError(BpmUtil.TAG, "contruct toGcdJO error: " + e.getMessage());
					}
				}
			});		
	}
	
	/**
	 * Fires the cb function stored in the given message with {ok: true|false}; if building the
	 * status fails, the error is only logged and cb is not called.
	 */
	private static void reportSaveToGcd(GActivity context, JSONObject messageBody, boolean ok){
		try {
			JSONObject statusJO = new JSONObject();
			statusJO.putOpt("ok", ok);
			context.gapiExeJsonFunc(messageBody, "cb", statusJO);
		} catch (JSONException e) {
			DebugUtil.logError(TAG, "construct statusJO error: " + e.getMessage());
		}
	}
	
	/**
	 * Replaces the click handler of the upload dialog's GCD entry with one that launches the GCD
	 * selector, turns the selected files into GcdFile objects for uploadGcdCb, and then closes the
	 * dialog.
	 */
	public static void overrideUploadDlgGcd(final GActivity context, final UploadDlg uploadDlg, final UploadDlg.UploadGcdCb uploadGcdCb, final boolean takeImageOnly, final boolean hideSharedFiles){
		View dlgContentView = uploadDlg.getDialog().findViewById(R.id.uiUploadGcd);
		dlgContentView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				try {
					String pname = "com.zentevio.mobile.gcd2.activity.GcdSelectorActivity";
					JSONObject messageBody = new JSONObject();
					messageBody.put("takeImageOnly", takeImageOnly);
					messageBody.put("hideSharedFiles", hideSharedFiles);
					context.gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {
						@Override
						public void exe(JSONObject selectRet) {
							if(selectRet != null){
								JSONArray jSelectGcds = selectRet.optJSONArray("selectedFiles");
								if(jSelectGcds != null){
									TypeToken<List<JsonObject>> typeToken = new TypeToken<List<JsonObject>>(){};
									List<JsonObject> jretGcdFiles = MobileJsonUtil.getGson().fromJson(jSelectGcds.toString(), typeToken.getType());
									List<UploadDlg.GcdFile> retGcdFiles = new ArrayList<UploadDlg.GcdFile>();
									if(jretGcdFiles!=null){
										for (JsonObject jgcd : jretGcdFiles) {
											// Each file is converted inside its own try, so an
											// entry with a missing or malformed size or id is
											// logged and dropped without losing the others.
											try{
												UploadDlg.GcdFile gcdFile = new UploadDlg.GcdFile();
												gcdFile.size = jgcd.get("size").getAsLong();
												// Size is checked first, so a file above
												// MAX_UPLOAD_FILE_SIZE is skipped with a toast and
												// never added.
												if (gcdFile.size > ResourceConfig.MAX_UPLOAD_FILE_SIZE) {
													Toast.makeText(context, "上传图片大小不能超过25M", Toast.LENGTH_SHORT).show();
													continue;
												}
												gcdFile.id = jgcd.get("id").getAsLong();
												JsonElement jext = jgcd.get("extension");
												gcdFile.ext = jext == null ? "" : jext.getAsString();
												JsonElement jname = jgcd.get("name");
												gcdFile.name = jname == null ? "" : jname.getAsString();
												retGcdFiles.add(gcdFile);
											}catch(Exception e){
												DebugUtil.logError(TAG, "contruct object from img error: " + e.getMessage());
											}
										}
									}
									if(uploadGcdCb != null){
										uploadGcdCb.select(retGcdFiles);
									}
								}
							}
						}
					});
					context.gapiSendMsgToProc(new IGcontext.ProcParam(pname, null, messageBody, null, null));
				} catch (Exception e) {
					DebugUtil.logError(TAG, "genComPic() | exception: " + e.getMessage());
				}
				// The dialog closes right after the selector is requested, even when building the
				// request failed.
				uploadDlg.dismiss();
			}
		});
	}
	
	/**
	 * 通过id字符串取出某个表中对应的名字
	 * @param idsStr
	 * @param dataMap
	 * @return 多个名字用逗号分割 eg: 张三，李四，张伟
	 */
	public static <T> String extractNameByIds(String idsStr, Map<Long, T> dataMap){
		// Splits the ids on commas, trims each one, and keeps only all-digit ids found in the map;
		// for example, "3, x,7" with 3 mapped to user A and 7 to department B gives "A,B".
		String result = "";
		if(!TextUtils.isEmpty(idsStr)){
			String[] ids = idsStr.split(",");
			boolean handled = false;
			for (String id : ids) {
				id = id.trim();
				if(!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id) && dataMap.containsKey(Long.valueOf(id))){
					T obj = dataMap.get(Long.valueOf(id));
					if(obj instanceof UserInfo){
						result += ((UserInfo)obj).getName() + ",";
					}else if(obj instanceof Department){
						result += ((Department)obj).getName() + ",";
					}
					handled = true;
				}
			}
			if(handled){//去掉多余的，
				// Drops the comma left after the last appended name; handled marks that at least
				// one id matched.
				result = result.substring(0, result.length()-1);
			}
		}
		return result;
	}
	
	/**
	 * Returns the first component whose name equals the given name exactly, or null for an empty
	 * name or when nothing matches.
	 */
	public static Component findComWithName(String name, List<Component> componentList){
		if(!TextUtils.isEmpty(name)){
			for (Component component : componentList) {
				if(component.getName().equals(name))
					return component;
			}
		}
		return null;
	}
	
	/**
	 * Collects the bracketed names in order by taking the text between the first [ and the first
	 * ], then recursing on what follows; for "[a]+[b]*2" it adds a, then b, and stops at "*2"
	 * because no [ is left.
	 */
	public static void parseFormula(String formula, List<String> resultList){
		if(!TextUtils.isEmpty(formula) && resultList != null){
			int index1 = formula.indexOf("[");
			if(index1 != -1){
				int index2 = formula.indexOf("]");
				if(index2 != -1){
					String str = formula.substring(index1 +1, index2);
					resultList.add(str);
					parseFormula(formula.substring(index2+1), resultList);
				}
			}
		}
	}
	
	/**
	 * 显示一个对话框
	 * @param context
	 */
	public static void showLoadingAlert(final BaseActivity context, final String tag){
		// Posting to the UI thread lets these alert helpers be called from background threads.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				context.gapiShowLoadingAlert(tag);
			}
		});
	}
	
	/**
	 * 隐藏对话框
	 * @param context
	 */
	public static void hideLoadingAlert(final BaseActivity context, final String tag){
		context.runOnUiThread(new Runnable() {
			@Override public void run() {
				// Besides the given tag, an alert tagged login is always hidden too.
				context.gapiHideLoadingAlert("login");
				context.gapiHideLoadingAlert(tag);
			}
		});
	}
}
