/*
 * Lists the image files of one directory, newest first, each with a checkbox, and keeps the
 * selection in listViewData, the adapter's own row maps. The directory comes from the "path"
 * argument, and the footer fragment's class name comes from the activity's init message body.
 * Every selection change, whether from a row tap, a checkbox tap or the select-all and clear-all
 * buttons, updates the maps and then goes through fireChange. fireChange swaps those two buttons,
 * redraws rows when only the data changed, and tells the footer to refresh.
 */
package com.zentevio.mobile.commons.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobile.util.image.ThumbnailUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoListFrag extends BaseFragment {
	public static final String TAG = PhotoListFrag.class.getSimpleName();
	
	private String path = null;
	private Button btnSelectAll = null;
	private Button btnCancelAll = null;
	private View btnReturn = null;
	private ListView listView = null;
	
	private List<Map<String, Object>> listViewData = null; // listView的数据源
	
	private AbstractPhotoListBottom listBottom = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must carry "path"; onCreate runs before onCreateView, which reads it.
        path = this.getArguments().getString("path");
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.l_common_photo_list, container, false);
		btnCancelAll = (Button)ret.findViewById(R.id.commonBtnCancelAll);
		btnSelectAll = (Button)ret.findViewById(R.id.commonBtnSelectAll);
		btnReturn = ret.findViewById(R.id.commonBtnReturn);
		listView = (ListView)ret.findViewById(R.id.commonListView);
		
		FragmentTransaction tran = this.getFragmentManager().beginTransaction();
		BaseLocalActivity activity = this.getLocalActivity();
		String bottomCls = activity.gapiGetInitMessageBody().optString("bottomCls");
		try{
			// The class is loaded by name and needs a public no-argument constructor and
			// AbstractPhotoListBottom as a supertype; on any failure the exception is logged and
			// listBottom stays null.
			listBottom = (AbstractPhotoListBottom)Class.forName(bottomCls).newInstance();
		}catch(Exception e){
			Log.e(getLogTag(), "", e);
		}
		tran.add(R.id.commonFooter, listBottom);
		// The footer is added through the same fragment manager that holds this fragment under
		// TAG, which is how its getSelectedFiles finds this list.
		tran.commit();
		
		File photoDir = new File(path);
		File[] photoListTmp = photoDir.listFiles();
		List<File> photoList = new ArrayList<File>();
		// listFiles returns null for a missing or unreadable directory, which yields an empty
		// list; subdirectories are skipped.
		if(photoListTmp != null ){
			for(int i=0;i<photoListTmp.length;i++){
				if(photoListTmp[i].isFile()){
					photoList.add(photoListTmp[i]);
				}
			}
		}
		Collections.sort(photoList, new Comparator<File>(){
			@Override
			public int compare(File lhs, File rhs) {
				long cret = rhs.lastModified() - lhs.lastModified();
				// The long difference is mapped to its sign instead of being cast to int, so large
				// gaps can't wrap; a positive value when rhs is newer puts newer files first.
				return cret<0?-1:(cret>0?1:0);
			}
		});
		listViewData = new ArrayList<Map<String, Object>>();
		for(File file : photoList) {
			
			String mimeType = FileUtil.getMIMEType(file.getName(), "");
			// Files whose name gives no image MIME type are left out, and each kept row starts
			// unchecked with the File under "data".
			if(mimeType.startsWith("image")){
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("commonItemImage", file.getAbsolutePath());
				item.put("commonItemTitle", file.getName());
				item.put("commonCheckBox", false);
				item.put("data", file);
				listViewData.add(item);
			}
		}
		
		
		
		// 生成适配器，数组===>ListItem
		PhotoListAdapter listItemAdapter = new PhotoListAdapter(this.getActivity(), listViewData,// 数据源
				R.layout.l_common_photo_list_item,// ListItem的XML实现
				new String[] { "commonItemImage", "commonItemTitle", "commonCheckBox" }, 
				new int[] { R.id.commonItemImage, R.id.commonItemTitle, R.id.commonCheckBox});
		SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder(){

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean ret = false;
				if(view instanceof ImageView){
					String fullPath = (String)data;
					// When the view's tag already equals this path, no new load starts; either
					// way, true keeps SimpleAdapter from binding the path itself.
					if(!fullPath.equals(view.getTag())){
						Log.i(getLogTag(),"filephoto     :"+fullPath);
						ImageView imageView = (ImageView)view;
						ThumbnailUtil.getInstance().loadImageByUrl(fullPath, imageView);
					}else{
						Log.i(getLogTag(),"filephoto else:"+fullPath);
					}
					ret = true;
				}
				return ret;
			}
			
		};
		listItemAdapter.setViewBinder(viewBinder);
		// 添加并且显示
		listView.setAdapter(listItemAdapter);
		// Sets the initial button state; the footer's view may not exist yet at this point.
		this.fireChange(false);
		// 添加点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				CheckBox chk = (CheckBox)view.findViewById(R.id.commonCheckBox);
				chk.setChecked(!chk.isChecked());
				// The row view is already updated, so only the map is written, which keeps the
				// state correct when the row is recycled.
				listViewData.get(position).put("commonCheckBox", chk.isChecked());
				fireChange(false);
			} 		
        });

		listItemAdapter.setOnCheckboxClickListener(new PhotoListAdapter.OnCheckboxClickListener(){
			@Override
			public void onCheckBoxClick(CheckBox v, int position) {
				// 更新listViewData
				listViewData.get(position).put("commonCheckBox", v.isChecked());
				fireChange(false);
			}
		});
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {  
            @Override  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
            }  
            @Override  
            public void onNothingSelected(AdapterView<?> parent) {  
                  
            }  
        });
		
		// 返回
		btnReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
    	});
		// 全选
		btnSelectAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				for(Map<String, Object> item:listViewData){
					item.put("commonCheckBox", true);
				}
				// Only the maps changed here, so fireChange(true) has to redraw the rows.
				fireChange(true);
			}
    	});
		// 全不选
		btnCancelAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				for(Map<String, Object> item:listViewData){
					item.put("commonCheckBox", false);
				}
				fireChange(true);
			}
    	});
    	return ret;
	}

	
	// 获取选择的文件列表
	public List<File> getSelectedFiles(){
		List<File> ret = new ArrayList<File>();
		if(listViewData!=null){
			for(Map<String, Object> data:listViewData){
				// Every row was created with a Boolean, so the unboxing never meets null.
				if((Boolean)data.get("commonCheckBox")){
					ret.add((File)data.get("data"));
				}
			}
		}
		return ret;
	}
	
	private void changeWithoutList(){
		int selSize = getSelectedFiles().size();
		// With 3 of 5 selected, select-all shows; with 5 of 5, or an empty list where 0 < 0 fails,
		// clear-all shows instead.
		if(selSize<listViewData.size()){
			btnSelectAll.setVisibility(View.VISIBLE);
			btnCancelAll.setVisibility(View.GONE);
		}else{
			btnSelectAll.setVisibility(View.GONE);
			btnCancelAll.setVisibility(View.VISIBLE);
		}
	}
	
	private void fireChange(boolean listChange){
		this.changeWithoutList();
		if(listChange){
			((SimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
		}
		
		// 回调bottom
		listBottom.selChangeCb();
	}
}
