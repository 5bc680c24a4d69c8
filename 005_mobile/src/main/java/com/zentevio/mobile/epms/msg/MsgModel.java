package com.zentevio.mobile.epms.msg;

import com.zentevio.mobile.epms.EpmsConstants;
import com.zentevio.mobile.epms.EpmsRestapiRes;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.domain.Message;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgModel extends BaseModel {
	List<Message> messages;
	private static MsgModel instance = null;
	private List<OnFetchListener> msgListeners = new ArrayList<OnFetchListener>();
	private boolean requestReload = false;

	public void requestReload() {
		this.requestReload = true;
	}

	public boolean isRequestReload() {
		return requestReload;
	}

	public void listMsg(long start, long currentPage,
			final OnFetchListener fetchLsn) {
		if (messages == null || requestReload) {
			OnFetchListener fonFetch = new OnFetchListener() {

				@Override
				public void onFetch(int posttype,
						Object obj) {
					requestReload = false;
					fetchLsn.onFetch(PostType.LOAD_MSG
									.ordinal(), obj);
				}

				@Override
				public void statusCodeErr(
						ZentevioRestapiRes ret) {
					fetchLsn.statusCodeErr(ret);
				}

				@Override
				public void ohterErr(int httpStatusCode,
						Exception ex) {
					fetchLsn.ohterErr(httpStatusCode, ex);
				}
			};
			List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
			fetches.add(fonFetch);
			String url = EpmsConstants.HOST
					+ "listUserMessage";
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("start", start);
			parameters.put("pageSize", 30);
			parameters.put("currentPage", currentPage);
			parameters.put("needAll", true);
			HcFactory
					.getGlobalHc()
					.postAsyn(
							PostType.LOAD_MSG
									.ordinal(),
							url,
							parameters,
							new TypeToken<EpmsRestapiRes<ListUserMessage>>() {
							}, fetches);
		} else {
			if (fetchLsn != null)
				fetchLsn.onFetch(PostType.LOAD_MSG
						.ordinal(), messages);
		}
	}

	public void loadNumMessage(final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				fetchLsn.onFetch(PostType.LOAD_NUM_MSG.ordinal(), obj);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {

			}

			@Override
			public void ohterErr(int httpStatusCode,
					Exception ex) {

			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST
				+ "loadNumMessage";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		HcFactory
				.getGlobalHc()
				.postAsyn(PostType.LOAD_NUM_MSG.ordinal(),
						url,
						parameters,
						new TypeToken<EpmsRestapiRes<Map<String, Object>>>() {
						}, fetches);
	}

	@Override
	public void destroyModel() {
		instance = null;
	}

	public static synchronized MsgModel getInstance() {
		if (instance == null) {
			instance = new MsgModel();
		}
		return instance;
	}

	public void registerMsgListener(OnFetchListener fetchListener) {
		msgListeners.add(fetchListener);
	}

	public void notifyMsgListener() {
		if (msgListeners != null) {
			for (int i = 0; i < msgListeners.size(); i++) {
				msgListeners.get(i).onFetch(PostType.MSG_NOFITY.ordinal(), null);
			}
		}
	}
}
