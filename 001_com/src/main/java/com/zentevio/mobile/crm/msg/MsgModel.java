package com.zentevio.mobile.crm.msg;

import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton model for CRM messages: the message lists, read marks, the unread counts that the
 * badges (OnMsgListener) show, and the "recent items" lists. Each call hands the caller's listener
 * the matching PostType ordinal.
 */
public class MsgModel extends BaseModel {
	private static MsgModel instance = null;
	private List<OnMsgListener> msgListeners = new ArrayList<OnMsgListener>();

	public static synchronized MsgModel getInstance() {
		if (instance == null) {
			instance = new MsgModel();
		}
		return instance;
	}

	@Override
	public void destroyModel() {
		instance = null;
	}

	/**
	 * A listener registered twice is kept once.
	 */
	public void registerMsgListener(OnMsgListener listener) {
		if (!msgListeners.contains(listener)) {
			msgListeners.add(listener);
		}
	}

	public void unregisterMsgListener(OnMsgListener listener) {
		msgListeners.remove(listener);
	}

	/**
	 * Called when a push notice arrives: recounts the unread messages, which then reach every
	 * registered listener.
	 */
	public void notifyMsgListener() {
		countUnreadMessage();
	}

	/**
	 * 未读消息数, by message type. The map goes to every registered OnMsgListener.
	 */
	public void countUnreadMessage() {
		OnFetchListener fonFetch = new OnFetchListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onFetch(int posttype, Object obj) {
				Map<Integer, Integer> count = (Map<Integer, Integer>) obj;
				if (count == null) {
					count = new HashMap<Integer, Integer>();
				}
				for (OnMsgListener l : new ArrayList<OnMsgListener>(msgListeners)) {
					l.onmsg(count);
				}
			}

			@Override
			public void ohterErr(int httpCode, Exception e) {
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
			}
		};
		post(PostType.COUNT_UNREAD_MSG, "message/countUnreadMessageAction.json", new HashMap<String, Object>(),
				new TypeToken<ZentevioRestapiRes<Map<Integer, Integer>>>() {
				}, null, fonFetch);
	}

	/**
	 * 消息中心首页: one page of all messages.
	 */
	public void listMessageForMobile(int start, int pageSize, OnFetchListener fetchLsn) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("start", start);
		parameters.put("pageSize", pageSize);
		post(PostType.LIST_MESSAGE, "mobile/listMessageForMobileAction.json", parameters,
				new TypeToken<ZentevioRestapiRes<ListMessage>>() {
				}, null, fetchLsn);
	}

	/**
	 * One page of the messages whose type is in types (comma-separated, e.g. "3,4"). Errors reach
	 * the caller as a BusinessLevelException carrying uuid.
	 */
	public void listMessageByType(String uuid, int start, int pageSize, String types, OnFetchListener fetchLsn) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("typeList", types);
		parameters.put("start", start);
		parameters.put("pageSize", pageSize);
		post(PostType.LIST_MESSAGE, "message/listMessageByTypeAction.json", parameters,
				new TypeToken<ZentevioRestapiRes<ListMessage>>() {
				}, uuid, fetchLsn);
	}

	/**
	 * Marks one message read.
	 */
	public void changeMessageStatus(Long id, OnFetchListener fetchLsn) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", id);
		post(PostType.CHANGE_SINGLE_MSG_STATUS, "message/changeMessageStatusAction.json", parameters,
				new TypeToken<ZentevioRestapiRes<Object>>() {
				}, null, fetchLsn);
	}

	/**
	 * Marks every message read.
	 */
	public void changeMessageStatus(OnFetchListener fetchLsn) {
		post(PostType.CHANGE_MSG_STATUS, "message/changeMessageStatusAction.json", new HashMap<String, Object>(),
				new TypeToken<ZentevioRestapiRes<Object>>() {
				}, null, fetchLsn);
	}

	/**
	 * Marks read every message whose type is in types (comma-separated).
	 */
	public void changeMessageStatusByTypeList(String types, OnFetchListener fetchLsn) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("typeList", types);
		post(PostType.CHANGE_MSG_STATUS, "message/changeMessageStatusByTypeListAction.json", parameters,
				new TypeToken<ZentevioRestapiRes<Object>>() {
				}, null, fetchLsn);
	}

	/**
	 * Whether the object a message points at still exists; the listener gets a Boolean.
	 */
	public void checkedObjectExist(OnFetchListener fetchLsn, Long id, int type) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", id);
		parameters.put("type", type);
		post(PostType.CHECK_OBJECT, "message/checkedObjectExistAction.json", parameters,
				new TypeToken<ZentevioRestapiRes<Boolean>>() {
				}, null, fetchLsn);
	}

	/**
	 * 最近访问的客户、联系人、机会、合同与案例夹.
	 */
	public void listCurrentItem(OnFetchListener fetchLsn) {
		post(PostType.LIST_CURRENT, "mobile/listCurrentItemForMobileAction.json", new HashMap<String, Object>(),
				new TypeToken<ZentevioRestapiRes<ListCurrent>>() {
				}, null, fetchLsn);
	}

	private <D> void post(final PostType posttype, String path, Map<String, Object> parameters,
			TypeToken<ZentevioRestapiRes<D>> token, final String uuid, final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {
			@Override
			public void onFetch(int type, Object obj) {
				fetchLsn.onFetch(posttype.ordinal(), obj);
			}

			@Override
			public void ohterErr(int httpCode, Exception e) {
				fetchLsn.ohterErr(httpCode, uuid == null ? e : new BusinessLevelException(uuid, posttype, e));
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				ret.setException(new BusinessLevelException(uuid == null ? ret.getDescription() : uuid, posttype));
				fetchLsn.statusCodeErr(ret);
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		HcFactory.getGlobalHc().postAsyn(posttype.ordinal(), CrmConstants.HOST + path, parameters, token, fetches);
	}
}
