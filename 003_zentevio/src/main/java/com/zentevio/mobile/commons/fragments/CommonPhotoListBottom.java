/*
 * Footer for the photo list that sends the chosen files back as JSON. Upload builds a files array
 * from the current selection, runs the "select" call on the hosting activity and closes. Cancel
 * steps back, and the upload label tracks the selection count.
 */
package com.zentevio.mobile.commons.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.commons.domain.CommonFile;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonPhotoListBottom extends AbstractPhotoListBottom{

	private Button btnUpload = null;
	private Button btnCancel = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.l_common_photo_list_bottom, container, false);
		btnUpload = (Button)ret.findViewById(R.id.commonBtnUpload);
		btnCancel = (Button)ret.findViewById(R.id.commonBtnCancel);
		// 事件
		btnUpload.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				List<File> selList = getSelectedFiles();
				if(selList.size()>0){
					// Each file becomes one JSON object via CommonFile, giving params of the form
					// {"files": [...]}.
					JSONObject messageBody = getLocalActivity().gapiGetInitMessageBody();
					JSONObject params = new JSONObject();
					
					JSONArray files = new JSONArray();
					for(File file:selList){
						files.put(CommonFile.fromFile(file).toJSONObject());
					}
					try{
						params.put("files", files);
						getLocalActivity().gapiExeJsonFunc(messageBody, "select", params);
						// Close runs only after the select call returns; if either put or the call
						// throws, the error is logged and the screen stays open.
						getLocalActivity().gapiProcClose();
					}catch(Exception e){
						Log.e(getLogTag(), "", e);
					}
					
					
				}else{
					Toast.makeText(getLocalActivity(), "请选择文件", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		btnCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
			
		});
		selChangeCb();
    	return ret;
	}

	@Override
	protected void selChangeCb() {
		// PhotoListFrag may call this before this fragment's view exists, hence the null check;
		// with 3 files selected the label reads 确定上传(3).
		int selSize = getSelectedFiles().size();
		if(btnUpload != null){
			if(selSize>0)
				btnUpload.setText("确定上传("+selSize+")");
			else
				btnUpload.setText("确定上传");
		}
	}

}
