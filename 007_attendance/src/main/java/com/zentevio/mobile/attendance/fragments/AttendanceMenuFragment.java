/*
 * Builds a side menu of four text items, each naming an activity, and marks the item for the host
 * activity with a selected text color and icon. The host's class name is read once in onCreateView
 * and is used both for this highlighting and for the click handlers. Tapping an item for another
 * activity passes that activity's class name to the host's gapiSendMsgToProc and then closes the
 * host with gapiProcClose. Tapping the host's own item does nothing. The host must be an
 * AttendanceBaseActivity subclass because the activity is cast to it.
 */
package com.zentevio.mobile.attendance.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.attendance.R;
import com.zentevio.mobile.attendance.activity.local.AttendanceBaseActivity;
import com.zentevio.mobile.attendance.activity.local.AttendanceMineActivity;
import com.zentevio.mobile.attendance.activity.local.AttendancePositionActivity;
import com.zentevio.mobile.attendance.activity.local.AttendanceSettingActivity;
import com.zentevio.mobile.attendance.activity.local.AttendanceSignActivity;
import com.zentevio.mobileapp.framework.IGcontext;

/**
 * 菜单
 *
 */
public class AttendanceMenuFragment extends Fragment{
	private LinearLayout root;
	private AttendanceBaseActivity mBaseActivity;
	private String mClassName;
	
	//文本正常颜色与选中颜色
	private int mNormalColor;
	private int mSelectedColor;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBaseActivity = (AttendanceBaseActivity) this.getActivity();
		root = (LinearLayout) inflater.inflate(R.layout.l_attendance_menu, container, false);
		// This is fixed when the view is created, so the highlight and the skip-self checks both
		// refer to the activity hosting this fragment at that time.
		mClassName =  mBaseActivity.getClass().getName();
		
		// 获取各按钮
		LinearLayout list = (LinearLayout) root.findViewById(R.id.kqMenuList);
		TextView myattItem = (TextView) list.findViewById(R.id.kqMenuItemMyatt);	
		TextView signItem = (TextView) list.findViewById(R.id.kqMenuItemSign);
		TextView positionItem = (TextView) list.findViewById(R.id.kqMenuItemPosition);
		TextView settingItem = (TextView) list.findViewById(R.id.kqMenuItemSetting);
		
		// 设置点击事件
		signItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target's class name is sent first and the host is closed after it. The same
				// pair of calls repeats in each of the four handlers, with only the target class
				// changing.
				if(!mClassName.equals(AttendanceSignActivity.class.getName())){
					mBaseActivity.gapiSendMsgToProc(new IGcontext.ProcParam(AttendanceSignActivity.class.getName(), null, null, null,null));
					mBaseActivity.gapiProcClose();
				}
			}
		});
		
		myattItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mClassName.equals(AttendanceMineActivity.class.getName())){
					mBaseActivity.gapiSendMsgToProc(new IGcontext.ProcParam(AttendanceMineActivity.class.getName(), null, null, null,null));
					mBaseActivity.gapiProcClose();
				}
			}
		});
		
		positionItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mClassName.equals(AttendancePositionActivity.class.getName())){
					mBaseActivity.gapiSendMsgToProc(new IGcontext.ProcParam(AttendancePositionActivity.class.getName(), null, null, null,null));
					mBaseActivity.gapiProcClose();
				}
			}
		});
		
		settingItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mClassName.equals(AttendanceSettingActivity.class.getName())){
					mBaseActivity.gapiSendMsgToProc(new IGcontext.ProcParam(AttendanceSettingActivity.class.getName(), null, null, null,null));
					mBaseActivity.gapiProcClose();
				}
			}
		});
		
		// 初始化颜色配置
		mNormalColor = this.getResources().getColor(R.color.kq_menu_normal_item_text_color);
		mSelectedColor = this.getResources().getColor(R.color.kq_menu_selected_item_text_color);
	
		// Drawable选择器
		Drawable signNormalLeftDrawable = initDrawable(R.drawable.kq_ico_sider_01_normal);
		Drawable signSelectedLeftDrawable = initDrawable(R.drawable.kq_ico_sider_01_pressed);
		Drawable myattNormalLeftDrawable = initDrawable(R.drawable.kq_ico_sider_02_normal);		
		Drawable myattSelectedLeftDrawable = initDrawable(R.drawable.kq_ico_sider_02_pressed);
		Drawable settingNormalLeftDrawable= initDrawable(R.drawable.kq_ico_sider_04_normal);
		Drawable settingSelectedLeftDrawable= initDrawable(R.drawable.kq_ico_sider_04_pressed);
		Drawable positionNormalLeftDrawable = initDrawable(R.drawable.kq_ico_sider_05_normal);
		Drawable positionSelectedLeftDrawable = initDrawable(R.drawable.kq_ico_sider_05_pressed);
				
		// 初始化状态
		initItemState(signItem,AttendanceSignActivity.class.getName(),signNormalLeftDrawable,signSelectedLeftDrawable);
		initItemState(myattItem,AttendanceMineActivity.class.getName(),myattNormalLeftDrawable,myattSelectedLeftDrawable);
		initItemState(positionItem,AttendancePositionActivity.class.getName(),positionNormalLeftDrawable,positionSelectedLeftDrawable);
		initItemState(settingItem,AttendanceSettingActivity.class.getName(),settingNormalLeftDrawable,settingSelectedLeftDrawable);
		
		return root;
	}

	/**
	 * Loads the drawable and sets its bounds to its minimum width and height, so
	 * setCompoundDrawables draws it at that size rather than at zero size.
	 */
	private Drawable initDrawable(int id){
		Drawable drawable = this.getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}
	
	/**
	 * 初始化状态(正常与选中两种状态)
	 * @param itemView
	 * @param itemClassName
	 * @param normalDrawable
	 * @param selectedDrawable
	 */
	private void initItemState(TextView itemView,String itemClassName,Drawable normalDrawable,Drawable selectedDrawable){
		// Sets the text color and the left icon together so they always match. Nothing updates
		// them later, so the item state reflects the host only as of onCreateView.
		if(mClassName.equals(itemClassName)){
			itemView.setTextColor(mSelectedColor);
			itemView.setCompoundDrawables(selectedDrawable, null, null, null);
		}else{
			itemView.setTextColor(mNormalColor);
			itemView.setCompoundDrawables(normalDrawable, null, null, null);
		}
	} 
	
}
