/*
 * Fragment base that runs its subclass's view and activity-created hooks only while
 * BaseApplication has a logged-in user; with none it returns BaseFragment's default view and skips
 * the hook.
 */
package com.zentevio.mobile.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentevio.mobileapp.framework.BaseApplication;

@Deprecated
public abstract class BaseFragNew extends BaseFragment{

	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Final so that subclasses cannot skip the login check; they implement doOnCreateView
		// instead.
		return BaseApplication.getApp().getLoginUserInfo()!=null?doOnCreateView(inflater, container, savedInstanceState):super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(BaseApplication.getApp().getLoginUserInfo()!=null){
			doOnActivityCreated(savedInstanceState);
		}
	}

	public abstract View doOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	
	public abstract void doOnActivityCreated(Bundle savedInstanceState);
	
}
