/*
 * Hosts the disk screens as child fragments in the gcd2WrapperFrag container and shows one at a
 * time. initComponents inflates the layout and commits the first child: the share screen if the
 * arguments name it, otherwise the file list. Once the activity exists, a local
 * "ACTION_REPLACE_FRAG" broadcast carrying a fragName extra switches children through
 * replaceWrapperFrag. That method reuses a child found by tag or creates a new one, and hides
 * whichever child is visible. The first non-hidden child counts as current; back presses and the
 * RELOAD_DATA global event are passed to it.
 */
package com.zentevio.mobile.gcd2.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.gcd2.BaseGcdMainFragment;
import com.zentevio.mobile.gcd2.components.companyNetDisk.GcdCompanyNetDiskMainFrag;
import com.zentevio.mobile.gcd2.components.file.GcdFileMainFrag;
import com.zentevio.mobile.gcd2.components.myShare.GcdMyShareMainFrag;
import com.zentevio.mobile.gcd2.components.recycle.GcdRecycleMainFrag;
import com.zentevio.mobile.gcd2.components.share.GcdShareMainFrag;
import com.zentevio.mobile.home.activity.local.IOsMainCtFrag;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 主布局类
 */
public class GcdMainFrag extends BaseFragment implements IOsMainCtFrag {

	public static final String TAG = GcdMainFrag.class.getSimpleName();
	
	private LayoutInflater inflater = null;
	/**
	 * Kept so onDestroy can unregister the same receiver.
	 */
	private BroadcastReceiver receiver = null;
	
	/**
	 * Key for the child name, read both from fragment arguments and from broadcast extras.
	 */
	public static final String ARG_FRAG_NAME = "fragName";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		return initComponents();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//注册广播
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Bundle param = intent.getExtras();
				if("ACTION_REPLACE_FRAG".equals(action)){
					// Broadcasts without extras or without a name are ignored.
					if(param != null && param.getString(ARG_FRAG_NAME) != null){
						replaceWrapperFrag(param.getString(ARG_FRAG_NAME));
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_REPLACE_FRAG");
		getLocalActivity().gapiRegisterReceiverInner(receiver, intentFilter);
		
		//注册全局事件
		getLocalActivity().gapiAddGlobalEvtListener(GlobalEvtConstants.GcdMain.RELOAD_DATA, new IGcontext.GlobalEvtListener() {
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				((BaseGcdMainFragment)getCurrentWrapperFrag()).getCurrentFileListFrag().reloadData();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Null when onActivityCreated never ran, so there is nothing to unregister.
		if(receiver != null){
			getLocalActivity().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public void onSelfMsg(Intent intent) {}
	
	/**
	 * 处理返回
	 */
	@Override
	public boolean onBackPressed() {
		getCurrentWrapperFrag().getTag();
		// The current child decides whether the back press is consumed; it must be a
		// BaseGcdMainFragment.
		return ((BaseGcdMainFragment)getCurrentWrapperFrag()).onBackPressed();
	}
	
	/**
	 * 替换文件列表
	 * @param fragName
	 */
	public void replaceWrapperFrag(String fragName){
		// A null name changes nothing.
		if(fragName != null){
			Fragment gcdWrapperFrag = getChildFragmentManager().findFragmentByTag(fragName);
			
			// A name matching no known screen creates no fragment, so no transaction is committed.
			if(gcdWrapperFrag == null){
				if(GcdFileMainFrag.TAG.equals(fragName)){
					gcdWrapperFrag = new GcdFileMainFrag();
				}else if(GcdMyShareMainFrag.TAG.equals(fragName)){
					gcdWrapperFrag = new GcdMyShareMainFrag();
				}else if(GcdShareMainFrag.TAG.equals(fragName)){
					gcdWrapperFrag = new GcdShareMainFrag();
				}else if(GcdRecycleMainFrag.TAG.equals(fragName)){
					gcdWrapperFrag = new GcdRecycleMainFrag();
				}else if("GcdCompanyNetDiskMainFrag".equals(fragName)){
					gcdWrapperFrag = new GcdCompanyNetDiskMainFrag();
				}
				
				if(gcdWrapperFrag != null){
					FragmentTransaction ft = getChildFragmentManager().beginTransaction();
					// Hiding the visible child before adding the new one keeps a single child
					// visible.
					if(getCurrentWrapperFrag() != null){
						ft.hide(getCurrentWrapperFrag());
					}
					// Added under its name as tag so later requests find and reuse it instead of
					// creating another.
					ft.add(R.id.gcd2WrapperFrag, gcdWrapperFrag, fragName);
					// Allows commit even after state has been saved, at the cost of possibly
					// losing this change on restore.
					ft.commitAllowingStateLoss();
				}
			}else{
				// Existing child is only shown again, so it keeps its state.
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				if(getCurrentWrapperFrag() != null){
					ft.hide(getCurrentWrapperFrag());
				}
				ft.show(gcdWrapperFrag);
				ft.commitAllowingStateLoss();
			}
		}
	}
	
	/**
	 * 初始化组件
	 */
	private View initComponents(){
		
		// Inflated without a parent; the fragment framework attaches the returned view.
		FrameLayout parentLayout = (FrameLayout)inflater.inflate(R.layout.l_gcd2_main_frag, null);
		
		String fragName = null;
		if(getArguments() != null){
			fragName = getArguments().getString(ARG_FRAG_NAME);
		}
		
		if(!StringUtils.isEmpty(fragName) && GcdShareMainFrag.TAG.equals(fragName)){
			//分享frag
			Fragment gcdShareMainFrag = new GcdShareMainFrag();
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.replace(R.id.gcd2WrapperFrag, gcdShareMainFrag, GcdShareMainFrag.TAG);
			// Replace clears any child already in the container and tags the new one for
			// replaceWrapperFrag lookups.
			ft.commit();
		}else{
			//默认显示文件列表frag
			Fragment gcdFileMainFrag = new GcdFileMainFrag();
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.replace(R.id.gcd2WrapperFrag, gcdFileMainFrag, GcdFileMainFrag.TAG);
			ft.commit();
		}
		
		return parentLayout;
	}
	
	/**
	 * Returns the first non-null child that is not hidden, or null when there are no children or
	 * all are hidden.
	 */
	private Fragment getCurrentWrapperFrag(){
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if(fragments == null || fragments.size() == 0){
			return null;
		}
		for (Fragment fragment : fragments) {
			if(fragment != null && !fragment.isHidden()){
				return fragment;
			}
		}
		return null;
	}

}
