/*
 * Bottom bar of a photo list that picks local files and a target folder for upload. onCreate takes
 * the starting folder and kind from the activity's init message. The upload button packs the
 * selected files, as CommonFile JSON, together with the folder, passes them to the init message's
 * "select" function and closes the proc. The folder button opens GcdSelectorActivity as a popup
 * with a "select" callback that stores the chosen folder and relabels the button. selChangeCb
 * keeps the upload button's count current.
 */
package com.zentevio.mobile.gcd.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.commons.domain.CommonFile;
import com.zentevio.mobile.commons.fragments.AbstractPhotoListBottom;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcdPhotoListBottom extends AbstractPhotoListBottom{

	private Button gcdLocUpload = null;
	private Button gcdLocGcdSelector = null;
	
	/**
	 * Target folder JSON. It comes from the init message's "folderJO", is replaced by the selector
	 * callback, is sent with the upload and may still be null.
	 */
	private JSONObject folder = null;
	private String kind = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JSONObject messageBody = getLocalActivity().gapiGetInitMessageBody();
		if(messageBody!=null){
			if(messageBody.optJSONObject("folderJO")!=null){
				folder = messageBody.optJSONObject("folderJO");
			}
			// optString returns "" rather than null for a missing key, so kind becomes "" when the
			// message has none.
			if(messageBody.optString("kind")!=null){
				kind = messageBody.optString("kind");
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// 初始化一些必要的控件
		View ret = inflater.inflate(R.layout.l_common_album_list_edit_bottom_for_gcd, container, false);
		
		gcdLocUpload = (Button) ret.findViewById(R.id.gcdLocUpload);
		gcdLocGcdSelector = (Button) ret.findViewById(R.id.gcdLocGcdSelector);
		
		try {
			// getString throws if folder has no "name"; the exception is logged and the button
			// keeps its layout label.
			if(folder!=null&&folder.getString("name")!=null){
				gcdLocGcdSelector.setText(" "+folder.getString("name"));
			}
		} catch (JSONException e1) {
			Log.e(getLogTag(), "onCreateView() error: "+e1.getMessage());
		}
		
		gcdLocUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<File> selList = getSelectedFiles();
				// With nothing selected, the click only shows a toast asking the user to choose
				// files.
				if(selList.size()>0){
					JSONObject b = getLocalActivity().gapiGetInitMessageBody();
					JSONObject p = new JSONObject();
					JSONArray files = new JSONArray();
					for(File f:selList){
						files.put(CommonFile.fromFile(f).toJSONObject());
					}
					try {
						p.put("files", files);
						p.put("folder", folder);
						// Calls the "select" function carried in the activity's init message with
						// the files and the folder, which may be null, then closes this proc.
						getLocalActivity().gapiExeJsonFunc(b, "select", p);
						getLocalActivity().gapiProcClose();
					} catch (Exception e) {
						Log.e(getLogTag(), "", e);
					}
				}else{
					Toast.makeText(getLocalActivity(),"请选择文件",Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		gcdLocGcdSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					JSONObject messageBody = new JSONObject();
					// Configures the selector for folder picking with the same kind. It allows
					// creating folders, hides shared files, and starts at the current folder if
					// one is known.
					messageBody.put("selectorType", "folder");
					messageBody.put("showNewFolder", 1);
					messageBody.put("mode", "select");
					messageBody.put("hideSharedFiles", true);
					messageBody.put("kind", kind);
					if(folder!=null){
						messageBody.put("folderJO", folder);
					}
					final BaseLocalActivity b = getLocalActivity();
					// The callback is attached to the message before sending so the selector can
					// return its choice. If "folder" or "name" is missing, the JSON error is
					// logged and the label is left unchanged.
					b.gapiSetFuncToJson(messageBody,"select", new IGcontext.JsonFunc() {
						@Override
						public void exe(JSONObject dt) {
							try {
								folder = (JSONObject) dt.get("folder");
								gcdLocGcdSelector.setText(" "+folder.getString("name"));
							} catch (JSONException e) {
								Log.e(getLogTag(), "", e);
							}
						}
					});
					b.gapiSendMsgToProcPop(new IGcontext.ProcParam("com.zentevio.mobile.gcd2.activity.GcdSelectorActivity", null, messageBody, null, null));
				} catch (JSONException e) {
					Log.e(getLogTag(), "", e);
				}
			}
		});
		
		// 最后执行选择数量变化回调，统一初始化状态
		selChangeCb();
		
		return ret;
	}
	
	@Override
	protected void selChangeCb(){
		int selSize = getSelectedFiles().size();
		
		// selChangeCb can fire before onCreateView assigns the button. With three files selected,
		// the label reads "确定上传(3)".
		if(gcdLocUpload!=null){
			if(selSize>0){
				gcdLocUpload.setText("确定上传("+selSize+")");
			}else{
				gcdLocUpload.setText("确定上传");
			}
		}
	}
	
}
