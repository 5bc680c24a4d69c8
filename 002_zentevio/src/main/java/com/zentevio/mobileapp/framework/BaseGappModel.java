/*
 * Model base that adds a restart callback through GappRestartCbRoster.addCb on construction. On
 * restart, the callback calls destroyModel, which removes it and then calls
 * setGappModelDestroyInvoked; a subclass override that skips super leaves the callback registered.
 */
package com.zentevio.mobileapp.framework;

import android.util.Log;

import com.zentevio.mobile.util.BaseModel;

/**
 * 重启的时候调用destroyModel将model对象清空
 */
public abstract class BaseGappModel extends BaseModel {
	private GappRestartCbRoster.GappRestartCb gappRestartCb = new GappRestartCbRoster.GappRestartCb() {
		@Override
		public void execute() {
			Log.i(getLogTag(), "gappRestart rec!");
			destroyModel();
		}
	};

	public BaseGappModel() {
		super();
		GappRestartCbRoster.getInstance().addCb(gappRestartCb);
	}

	@Override
	public void destroyModel() {
		GappRestartCbRoster.getInstance().removeCb(gappRestartCb);

		setGappModelDestroyInvoked();
	}
}
