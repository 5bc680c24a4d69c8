/*
 * Lazily created singleton that caches the manager list, the admin id and the associated UIDs
 * fetched from the server. listManager and listBelongUid post requests through the global client.
 * On success they store the parsed data and then tell the caller's listener. isManager,
 * getBelongUids and getBelongUsers read that cache afterwards. Errors from those requests are
 * dropped, so the caller's listener only ever hears of success.
 */
package com.zentevio.mobile.crm.model;

import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.domain.ListBelongUID;
import com.zentevio.mobile.crm.domain.ListManager;
import com.zentevio.mobile.crm.domain.Manager;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserModel extends BaseModel {
	private static UserModel instance = null;
	private List<Manager> managers;
	private List<Long> belongUIDs;
	/**
	 * Filled from the company id of the ListManager response, not from a manager entry.
	 */
	private Long adminId;

	/**
	 * 管理员列表
	 */
	public List<Manager> getManagers() {
		return managers;
	}

	/**
	 * 获取管理员ID
	 */
	public Long getAdminId() {
		return adminId;
	}

	public boolean isManager(Long id) {
		// Requires a completed listManager call, since managers stays null until then, and a
		// non-null id; uids are compared as long values.
		for (Manager m : managers) {
			if (m.getUid() == id.longValue()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 关联UID，以逗号分隔
	 */
	public String getBelongUids() {
		String belongIds = null;
		// Returns null before listBelongUid succeeds and "" for an empty list; otherwise it joins
		// the ids with commas: [3, 7] builds "3,7," and the trailing comma is cut to give "3,7".
		if (belongUIDs == null) {
			return null;
		} else {
			belongIds = "";
			if (belongUIDs.size() > 0) {
				for (Long id : belongUIDs) {
					belongIds += id.toString() + ",";
				}
				belongIds = belongIds.substring(0, belongIds.length() - 1);
			}

		}
		return belongIds;
	}

	/**
	 * 关联UID集合
	 */
	public Set<Long> getBelongUsers() {
		// Returns a new set on each call, empty when nothing is loaded; duplicate ids collapse
		// into one.
		Set<Long> ids = new HashSet<Long>();
		if (belongUIDs != null && belongUIDs.size() > 0) {
			for (Long id : belongUIDs) {
				ids.add(id);
			}
		}
		return ids;
	}

	/**
	 * 获取管理员列表、该方法也会得到管理员ID
	 */
	public void listManager(final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {
			public void ohterErr(int httpCode, Exception ex) {
			}

			public void statusCodeErr(ZentevioRestapiRes varRet) {
			}

			public void onFetch(int posttype, Object object) {
				ListManager listManager = (ListManager) object;
				// The cache is replaced here, on success, before the caller is notified with the
				// LIST_MANAGER tag, so getManagers already returns the new list inside the
				// caller's onFetch.
				managers = listManager.getList();
				adminId = listManager.getCompanyId();
				fetchLsn.onFetch(PostType.LIST_MANAGER.ordinal(), object);
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		Map<String, Object> parameters = new HashMap<String, Object>();
		String url = CrmConstants.HOST + "/adminmanager/listManagerAction.json";
		HcFactory.getGlobalHc().postAsyn(PostType.LIST_MANAGER.ordinal(), url, parameters,
				new TypeToken<ZentevioRestapiRes<ListManager>>() {
				}, fetches);
	}

	/**
	 * 获取用户信息
	 */
	public void listUserInfo() {
		// onPostExecute does nothing with the response, so this call updates no state in this
		// class.
		AsyncTaskPostExe<ZentevioRestapiRes<UserInfo>> atp = new AsyncTaskPostExe<ZentevioRestapiRes<UserInfo>>() {

			@Override
			protected void onPostExecute(ZentevioRestapiRes<UserInfo> t) {
			}
		};
		String url = CrmConstants.HOST + "/permission/listUserInfoAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();

		HcFactory.getGlobalHc().postAsyn(url, parameters,
				new TypeToken<ZentevioRestapiRes<UserInfo>>() {
				}, atp);
	}

	/**
	 * 获取管理员关联UID ，该方法也会得到belongUids和listBelongUsers。
	 */
	public void listBelongUid(final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {
			public void ohterErr(int httpCode, Exception ex) {
			}

			public void statusCodeErr(ZentevioRestapiRes varRet) {
			}

			public void onFetch(int posttype, Object object) {
				ListBelongUID uids = (ListBelongUID) object;
				// Set before fetchLsn is notified, so getBelongUids and getBelongUsers already
				// reflect the new list inside its onFetch.
				belongUIDs = uids.getUidsList();
				fetchLsn.onFetch(PostType.LIST_BELONG_UID.ordinal(), object);
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		Map<String, Object> parameters = new HashMap<String, Object>();
		String url = CrmConstants.HOST + "/permission/listBelongUidAction.json";
		HcFactory.getGlobalHc().postAsyn(PostType.LIST_BELONG_UID.ordinal(), url, parameters,
				new TypeToken<ZentevioRestapiRes<ListBelongUID>>() {
				}, fetches);
	}

	public void destroyModel() {
		UserModel.instance = null;
	}

	public synchronized static UserModel getInstance() {
		// Lazy creation; after destroyModel the next call starts with an empty cache.
		if (UserModel.instance == null) {
			UserModel.instance = new UserModel();
		}
		return UserModel.instance;
	}
}
