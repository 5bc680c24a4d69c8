/*
 * Closes the current framework process. When the launching intent carried a non-negative
 * optionOrdinal, it first sends that ordinal back to CrmActivity in a fresh Intent.
 */
package com.zentevio.mobile.crm;

import android.content.Intent;
import android.util.Log;

import com.zentevio.mobile.crm.list.CrmActivity;
import com.zentevio.mobileapp.framework.IGcontext;

/**
 * 后退路由器，支持传递数据Intent给父进程
 */
public class BackRouter {
	private BaseActivity mActivity;
	private int mBackOptioniOrdinal = -1;//返回动作给父进程
	
	public BackRouter(BaseActivity activity) {
		this.mActivity = activity;
		mBackOptioniOrdinal = activity.getIntent().getIntExtra("optionOrdinal", -1);
	}
	
	public void go() {
		Log.i("backRouter", "mBackOptioniOrdinal:" + mBackOptioniOrdinal);
		// The ordinal is -1 when the extra was absent, so only an ordinal of 0 or more is sent
		// back; the close happens either way.
		if(mBackOptioniOrdinal > -1) {
			Intent data = new Intent();
			data.putExtra("optionOrdinal", mBackOptioniOrdinal);
			IGcontext.ProcParam p = new IGcontext.ProcParam(CrmActivity.class.getName(), data, null, null );
			mActivity.gapiSendMsgToProcFall(p);
		}
		
		mActivity.gapiProcClose();
	}

}
