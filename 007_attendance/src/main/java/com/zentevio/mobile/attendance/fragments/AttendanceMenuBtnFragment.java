/*
 * Shows a single toggle button and passes each tap to a registered MenuDisplayListener. The
 * fragment keeps no open or closed state of its own, so the caller must switch the icon with
 * setOpenState or setCloseState. Both icons are loaded and sized in onCreateView, so those setters
 * only work after the view exists.
 */
package com.zentevio.mobile.attendance.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zentevio.mobile.attendance.R;

/**
 * 菜单按钮
 * 使用本按钮需要设置用于事件监听的接口
 * 
 */
public class AttendanceMenuBtnFragment extends Fragment {
	private Button mToggleBtn;
	private MenuDisplayListener menuDisplayListener;
	// 图标资源
	private Drawable mOpenDrawable;
	private Drawable mCloseDrawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.l_attendance_menu_btn, container, false);
		// 图片初始化
		mOpenDrawable = this.getResources()
				.getDrawable(R.drawable.ui_sider_expender);
		mCloseDrawable = this.getResources().getDrawable(
				R.drawable.ui_sider_expender_close);
		// setCompoundDrawables draws a drawable within its own bounds, so each icon is given its
		// minimum size here; without bounds it would be drawn at zero size.
		mOpenDrawable.setBounds(0, 0, mOpenDrawable.getMinimumWidth(),
				mOpenDrawable.getMinimumHeight());
		mCloseDrawable.setBounds(0, 0, mCloseDrawable.getMinimumWidth(),
				mCloseDrawable.getMinimumHeight());
		
		// 切换按钮
		mToggleBtn = (Button) root.findViewById(R.id.kqMenuBtn);
		// 切换事件
		mToggleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(menuDisplayListener != null){
					menuDisplayListener.toggle();
				}
			}
		});
		return root;
	}
	
	/**
	 * The open state shows the drawable loaded from ui_sider_expender_close, and the closed state
	 * shows the one from ui_sider_expender.
	 */
	public void setOpenState(){
		mToggleBtn.setCompoundDrawables(mCloseDrawable, null, null, null);
	}
	
	public void setCloseState(){
		mToggleBtn.setCompoundDrawables(mOpenDrawable, null, null, null);
	}
	
	/**
	 * 设置菜单显示监听
	 * @param menuDisplayListener
	 */
	public void setMenuDisplayListener(
			MenuDisplayListener menuDisplayListener) {
		this.menuDisplayListener = menuDisplayListener;
	}
	
	public interface MenuDisplayListener{
		public void toggle();
	}
}
