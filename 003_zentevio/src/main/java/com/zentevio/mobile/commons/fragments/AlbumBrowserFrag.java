/*
 * Shows the device's albums as a list of thumbnails with names and opens a photo list for the
 * tapped album. Each album from FileUtil.getAlbums becomes one adapter row in the same order, so a
 * row position indexes straight back into the album list. Tapping a row pushes a new photo-list
 * fragment onto the back stack. The return button closes the whole process through the hosting
 * activity.
 */
package com.zentevio.mobile.commons.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobile.util.image.ThumbnailUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumBrowserFrag extends BaseFragment {
	public static final String TAG = AlbumBrowserFrag.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	final View v = inflater.inflate(R.layout.l_common_album_list, container, false);
    	ListView listView = (ListView)v.findViewById(R.id.listView);
    	// 生成动态数组，加入数据
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		// A null result leaves the list empty rather than failing; the list is final so the click
		// listener below can read it.
		final List<FileUtil.Album> albumList = FileUtil.getAlbums();
		if (albumList != null) {
			for(FileUtil.Album album : albumList) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("commonItemImage", album.getThumbnailPath());
				item.put("commonItemTitle", album.getName());
				listItem.add(item);
			}
		}

		// 生成适配器，数组===>ListItem
		SimpleAdapter listItemAdapter = new SimpleAdapter(this.getActivity(), listItem,// 数据源
				R.layout.l_common_album_list_item,// ListItem的XML实现
				new String[] { "commonItemImage", "commonItemTitle" }, new int[] {
						R.id.commonItemImage, R.id.commonItemTitle });
		SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder(){

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean ret = false;
				// Only the image view is handled here: the path is loaded through ThumbnailUtil
				// and true stops SimpleAdapter's own binding, while false for the title TextView
				// lets SimpleAdapter set its text.
				if(view instanceof ImageView){
					String fullPath = (String)data;
					ImageView imageView = (ImageView)view;
					ThumbnailUtil.getInstance().loadImageByUrl(fullPath, imageView);
					ret = true;
				}
				return ret;
			}
			
		};
		listItemAdapter.setViewBinder(viewBinder);
		// 添加并且显示
		listView.setAdapter(listItemAdapter);
		
		// 添加点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Log.i(getLogTag(),"position:"+position+"|id:"+id);
				// Works because listItem was built one row per album in album order, so position 2
				// is the third album.
				String path = albumList.get(position).getFullPath();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.enter_right_left, R.anim.exit_right_left,
	            		R.anim.enter_left_right, R.anim.exit_left_to_right);
	            PhotoListFrag photoListFrag = new PhotoListFrag();
	            Bundle args = new Bundle();
	            args.putString("path", path);
	            photoListFrag.setArguments(args);
	            // The photo list is added under PhotoListFrag.TAG, the tag its footer uses to find
	            // it, and this fragment is hidden rather than removed.
	            ft.add(android.R.id.content, photoListFrag, PhotoListFrag.TAG);
	            ft.hide(AlbumBrowserFrag.this);
	            // Back therefore reverses the transaction, removing the photo list and showing the
	            // album list again.
	            ft.addToBackStack(null);
	            ft.commit();
			} 		
        });
    	// 返回
		v.findViewById(R.id.commonBtnReturn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				getLocalActivity().gapiProcClose();
			}
    	});
    	
        return v;
    }
	
}
