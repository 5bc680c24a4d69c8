/*
 * Builds a shared header bar with a back button, an optional right text button, an optional search
 * icon and a clickable title, all set up once from the fragment's arguments in onCreateView. Taps
 * on the title and the right button go to one registered OnClickHeaderListener, and taps on the
 * search icon go to an OnClickHeaderSearchListener. The back button calls the host activity's
 * onBackPressed. setBodyView and setMenuView later switch the header between two display modes.
 * They use the views found in onCreateView, so they must only be called after it has run.
 */
package com.zentevio.mobile.attendance.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.attendance.R;

/**
 * 为本组件提供头部主体
 * 
 * 使用本组件需要Arguments参数 <br/>
 * <li>title构造标题
 * <li>rightBtnText 构造右侧按钮
 * <li>search 是否显示放大镜
 * 
 * 使用本组件需要注册<br/>
 * <li>OnClickHeaderTitleListener(监控标题单击事件)
 * <li>OnClickHeaderSearchListener(监控放大镜单击事件)
 * 
 */
public class AttendanceHeaderFragment extends Fragment {
	// 本上下文activity
	private Activity mActivity;
	// 后退按钮
	private RelativeLayout mBackBtn;
	// 右侧按钮
	private Button mRightBtn;
	// 查询按钮
	private ImageView mSearchView;
	// 是否显示rightbtn
	private boolean mShowRightBtn = true;
	// header事件接口
	private OnClickHeaderListener onClickHeaderListener;
	// header事件接口
	private OnClickHeaderSearchListener onClickHeaderSearchListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获得视图
		View root = inflater.inflate(R.layout.l_attendance_header, null);
		// Stored so the back-button handler below can call onBackPressed on it.
		mActivity = getActivity();

		// 获取各控件
		mBackBtn = (RelativeLayout) root.findViewById(R.id.attHeaderBackBtn);
		mRightBtn = (Button) root.findViewById(R.id.attHeaderRightBtn);
		mSearchView = (ImageView) root.findViewById(R.id.attHeaderSearchBtn);
		// 设置后退按钮(统一形式)
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
		});
		// 设置右侧按钮
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read when the click happens, not when the handler is attached,
				// so a listener set before or after this method still gets clicks. With none set,
				// the tap is ignored.
				if (onClickHeaderListener != null) {
					onClickHeaderListener.onClickRightBtn();
				}
			}
		});
		// 查询按钮
		mSearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickHeaderSearchListener != null){
					onClickHeaderSearchListener.onclick();
				}
			}
		});

		// 设置标题盒子
		LinearLayout titleBoxLayout = (LinearLayout) root.findViewById(R.id.attHeaderTitleBox);
		// 获取参数信息
		Bundle bundle = this.getArguments();
		TextView titleTextView = (TextView) titleBoxLayout
				.findViewById(R.id.attHeaderTitleTextView);
		// 设置标题View
		if (bundle != null) {
			// 设置标题
			titleTextView.setText(bundle.getString("title"));
			// 获取RightBtn文本
			String rightBtnText = bundle.getString("rightBtnText");
			// 设置右侧按钮，以及是否需要隐藏
			mRightBtn.setText(rightBtnText);
			// Null and empty text both hide the button, and the flag records this so a later
			// setBodyView does not show an empty button. With no arguments at all, the flag stays
			// true and the button keeps its layout visibility.
			if (rightBtnText == null || rightBtnText.equals("")) {
				mShowRightBtn = false;
				mRightBtn.setVisibility(View.GONE);
			}
			
			// getBoolean returns false for a missing key, so the icon is made visible only when
			// search is explicitly true. Otherwise it keeps the visibility set in the layout.
			if(bundle.getBoolean("search"))
			{
				mSearchView.setVisibility(View.VISIBLE);
			}
		}
		// 注册标题单击事件
		titleBoxLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onClickHeaderListener != null) {
					onClickHeaderListener.onClickTitle();
				}
			}
		});
		return root;
	}

	/**
	 * 设置为主题头
	 */
	public void setBodyView() {
		// Shows the right button again only if onCreateView found text for it. For example,
		// rightBtnText "" sets mShowRightBtn to false, and this call leaves the button GONE.
		mBackBtn.setVisibility(View.VISIBLE);

		if (mShowRightBtn) {
			this.mRightBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置为菜单头
	 */
	public void setMenuView() {
		// INVISIBLE keeps the back button's space in the layout, while GONE also removes the right
		// button's space.
		mBackBtn.setVisibility(View.INVISIBLE);
		mRightBtn.setVisibility(View.GONE);
	}
	
	/**
	 * 设置事件监听
	 */
	public void setOnClickHeaderTitleListener(
			OnClickHeaderListener onClickHeaderListener) {
		this.onClickHeaderListener = onClickHeaderListener;
	}

	/**
	 * 查询事件监听
	 * @param onClickHeaderSearchListener
	 */
	public void setOnClickHeaderSearchListener(
			OnClickHeaderSearchListener onClickHeaderSearchListener) {
		this.onClickHeaderSearchListener = onClickHeaderSearchListener;
	}

	/**
	 * 接口监听(标题及右侧按钮单击事件)
	 */
	public interface OnClickHeaderListener {
		/**
		 * Both callbacks share one listener: onClickTitle fires from the title box and
		 * onClickRightBtn from the right button.
		 */
		public void onClickTitle();
		public void onClickRightBtn();
	}
	
	/**
	 * 接听监听(查询事件)
	 */
	public interface OnClickHeaderSearchListener {
		public void onclick();
	}

}
