/*
 * Base for models whose state lasts until the app closes or the user changes. Each instance
 * registers with both the app-close and user-change rosters when constructed. Either event
 * unregisters both callbacks and calls destroyModel; a user change runs dealUserChange first.
 * Helpers build a ZentevioRestapiRes from a JSON reply, deliver a result to a nullable task, join
 * a collection and drop nulls from a list.
 */
package com.zentevio.mobile.util;

import com.zentevio.mobileapp.framework.AppCloseCbRoster;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.BaseGappModel;
import com.zentevio.mobileapp.framework.UserChangeCbRoster;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class BaseModel {
	private boolean gappModelDestroyInvoked;
	private AppCloseCbRoster.AppCloseCb appCloseCb = new AppCloseCbRoster.AppCloseCb() {
		@Override
		public void execute() {
			commonOnCloseAndOnUserChange();
		}
	};
	private UserChangeCbRoster.UserChangeCb userChangeCb = new UserChangeCbRoster.UserChangeCb() {
		@Override
		public void execute() {
			dealUserChange();
			commonOnCloseAndOnUserChange();
		}
	};

	public BaseModel() {
		AppCloseCbRoster.getInstance().addCb(appCloseCb);
		UserChangeCbRoster.getInstance().addCb(userChangeCb);
	}

	protected final void setGappModelDestroyInvoked() {
		this.gappModelDestroyInvoked = true;
	}

	private void commonOnCloseAndOnUserChange() {
		AppCloseCbRoster.getInstance().removeCb(appCloseCb);
		UserChangeCbRoster.getInstance().removeCb(userChangeCb);
		destroyModel();
		// A BaseGappModel must have called setGappModelDestroyInvoked during destroyModel, or the
		// event ends in this RuntimeException.
		if (BaseGappModel.class.isInstance(this) && !gappModelDestroyInvoked) {
			throw new RuntimeException("not invode super.destroyModel()");
		}
	}

	public abstract void destroyModel();

	protected void dealUserChange() {
	}

	protected String getLogTag() {
		return "zentevio:" + this.getClass().getName();
	}

	protected void runInMain(BaseApplication.IRunInMain run) {
		BaseApplication.getApp().runInMain(run);
	}

	/**
	 * A null reply becomes an HTTP 500 result. Otherwise "status" and "description" are copied,
	 * and a missing key throws NullPointerException.
	 */
	protected <T> ZentevioRestapiRes<T> genZentevioRestapiRes(JsonObject json) {
		ZentevioRestapiRes<T> ret = new ZentevioRestapiRes<T>();
		if (json == null) {
			ret.setHttpCode(500);
		} else {
			ret.setStatus(json.get("status").getAsInt());
			ret.setDescription(json.get("description").getAsString());
		}
		return ret;
	}
	
	protected void runAsyncTaskPostExe(AsyncTaskPostExe task, Object data) {
		if(task != null) {
			task.runExecute(data);
		}
	}
	
	/**
	 * Joins with commas and writes null elements as empty text: [1, null, 3] gives "1,,3". A null
	 * or empty collection gives "".
	 */
	protected <T>String list2str(Collection<T> list) {
		StringBuilder ret = new StringBuilder();
		if(list != null) {
			Iterator<T> it = list.iterator();
			for(;it.hasNext();) {
				T one = it.next();
				if(one != null) {
					ret.append(one.toString());
				} else {
					ret.append("");
				}
				if(it.hasNext()) {
					ret.append(",");
				}
			}
		}
		return ret.toString();
	}
	
	protected void removeNullInList(List list) {
		if(list != null) {
			Iterator it = list.iterator();
			for(;it.hasNext();) {
				Object tmp = it.next();
				if(tmp == null) {
					it.remove();
				}
			}
		}
	}
}
