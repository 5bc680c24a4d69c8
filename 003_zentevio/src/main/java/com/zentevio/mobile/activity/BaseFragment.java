/*
 * Fragment base that tags its logs with the fragment and host activity names, gives typed access
 * to the cached host activity and logs each state save.
 */
package com.zentevio.mobile.activity;

import android.os.Bundle;
import android.util.Log;

import com.zentevio.mobileapp.framework.GFragment;

public class BaseFragment extends GFragment{

	@Override
	public String getLogTag() {
		String from="";
		if(getLocalActivity()!=null){
			from = getLocalActivity().getClass().getSimpleName();
		}
		// For example, "zentevio:MyFrag|HostActivity". Nothing follows the "|" when there is no
		// activity.
		return "zentevio:"+this.getClass().getSimpleName()+"|"+from;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends BaseLocalActivity> T getLocalActivity(){
		return (T) this.getGActivityCached();
	}
	
	public BaseActivity getBaseActivity(){
		return (BaseActivity)this.getGActivityCached();
	}
	
	//记录状态保存，用于排查状态丢失问题
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(getLogTag(), "lossstatecheck:"+this.getClass().getName()+"|"+getBaseActivity().getClass().getName());
	}
	
}
