/*
 * Singleton gateway between the message center and the server's message and setting endpoints. It
 * loads, removes and updates messages, and it syncs per-message pin order as setting entries whose
 * keys are built by genMsgTopInfoKey. It also keeps the first ten center messages in a private
 * file. Reading that file back returns them only when the first entry belongs to the logged-in
 * user. Most calls go through the global HTTP client; the load and pin-load calls are synchronous,
 * the rest post asynchronously with a callback.
 */
package com.zentevio.mobile.msgcenter.model;

import android.content.Context;
import android.util.Log;

import com.zentevio.mobile.ZentevioApplication;
import com.zentevio.mobile.msgcenter.domain.ICenterMsg;
import com.zentevio.mobile.msgcenter.domain.ImMessage;
import com.zentevio.mobile.msgcenter.domain.Message;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.HcSyncTaskPostExe;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.util.SerializationUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.ClientProtocolException;

public class MsgCenterModel extends BaseModel {
	private static MsgCenterModel		instance	= null;

	public static final String			MESSAGE_REMOVE_ACT_DESTROY	= "destroy";
	public static final String			MESSAGE_REMOVE_ACT_REMOVE	= "remove";

	public static final String			MESSAGE_UPDATE_ACT_TOP		= "top";
	public static final String			MESSAGE_UPDATE_ACT_READ		= "read";

	private MsgCenterModel() {
	}

	@Override
	protected void dealUserChange() {
	}

	/**
	 * Passing null omits maxId, so the request is unfiltered. The list comes from the "messages"
	 * entry of the response data map, so this returns null if the entry is absent.
	 */
	public List<Message> loadAll(Long maxId) throws ClientProtocolException, IOException {
		String loadUrl = BaseApplication.httpCommonHost() + "/os/message/load.json";
		Map<String, Object> para = new HashMap<String, Object>();
		if (maxId != null) {
			para.put("maxId", maxId);
		}

		ZentevioRestapiRes<Map<String, List<Message>>> ret = HcFactory.getGlobalHc().post(loadUrl, para,
				new TypeToken<ZentevioRestapiRes<Map<String, List<Message>>>>() {
				});
		return ret.getData().get("messages");
	}
	
	/**
	 * Sends an empty parameter map, so it behaves like loadAll(null) and returns the list
	 * directly.
	 */
	public List<Message> loadAll(AsyncTaskPostExe<List<Message>> cb) throws ClientProtocolException, IOException {
		String loadUrl = BaseApplication.httpCommonHost() + "/os/message/load.json";
		ZentevioRestapiRes<Map<String, List<Message>>> ret = HcFactory.getGlobalHc().post(loadUrl, new HashMap<String, Object>(),
				new TypeToken<ZentevioRestapiRes<Map<String, List<Message>>>>() {
				});
		return ret.getData().get("messages");
	}

	/**
	 * act is one of the MESSAGE_REMOVE_ACT constants; the result is delivered to the callback.
	 */
	public void messageRemove(String app, Long id, String act, HcAsyncTaskPostExe<JsonObject> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/os/message/remove.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("app", app);
		parameters.put("id", id);
		parameters.put("act", act);

		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<JsonObject>>() {
		}, hcAsyncTaskPostExe);
	}
	
	/**
	 * Removes by uuid: all uuids are joined into one "uuid" parameter by the inherited list2str.
	 */
	public void messageRemove(String app, List<String> uuids, HcAsyncTaskPostExe<JsonObject> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/os/message/remove.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("app", app);
		parameters.put("uuid", list2str(uuids));

		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<JsonObject>>() {
		}, hcAsyncTaskPostExe);
	}

	/**
	 *
	 * @param app        应用Id
	 * @param id        消息id
	 * @param act        更新类型 top，read
	 * @param actValue    值
	 */
	public void messageUpdate(String app, Long id, String act, String actValue, HcAsyncTaskPostExe<JsonObject> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/os/message/update.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("app", app);
		parameters.put("id", id);
		parameters.put("act", act);
		// The action name also serves as the key for its value. For example, act "read" with
		// actValue "1" sends act=read and read=1.
		parameters.put(act, actValue);

		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<JsonObject>>() {
		}, hcAsyncTaskPostExe);
	}



	/**
	 * Builds one setting key per message kind. A Message with id 42 gives "msg.normal.42", and a
	 * chat topic with id 7 gives "msg.topic.7". Any other ICenterMsg implementation throws.
	 */
	public String genMsgTopInfoKey(ICenterMsg im) {
		String ret = "";
		if (im instanceof Message) {
			ret = "msg.normal." + ((Message)im).getId();
		} else if (im instanceof ImMessage) {
			ret = "msg.topic." + ((ImMessage) im).getUserPartTopic().getId();
		} else {
			throw new RuntimeException("unknown msg type");
		}
		return ret;
	}

	/** 读取服务器所载数据 */
	public void messageTopInfoLoadSyn(List<ICenterMsg> curList, HcSyncTaskPostExe<Map<String, String>> hcSyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/os/setting/load.json";
		// A null list is treated as empty, so the request still goes out with an empty key list.
		List<ICenterMsg> curLista = curList == null ? new ArrayList<ICenterMsg>() : curList;
		List<String> keys = new ArrayList<String>();
		for (ICenterMsg item : curLista) {
			keys.add(genMsgTopInfoKey(item));
		}

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("keys", list2str(keys));
		HcFactory.getGlobalHc().post(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, String>>>() {
		}, hcSyncTaskPostExe);
	}

	/** 保存服务 top 数据 */
	public void messageTopInfoSave(List<ICenterMsg> curList, HcAsyncTaskPostExe<JsonObject> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/os/setting/save.json";
		List<ICenterMsg> curLista = curList == null ? new ArrayList<ICenterMsg>() : curList;
		List<String> keys = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		for (ICenterMsg item : curLista) {
			// Only pinned items (order 0 or above) are sent. keys and values are filled in
			// lockstep, so the value at each position matches the key at the same position.
			if (item.getTopOrder() > -1) {
				keys.add(genMsgTopInfoKey(item));
				values.add(String.valueOf(item.getTopOrder()));
			}
		}

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("keys", list2str(keys));
		parameters.put("values", values);
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<JsonObject>>() {
		}, hcAsyncTaskPostExe);
	}
	/** 删除服务 top 数据 */
	public void messageTopInfoDelete(List<ICenterMsg> curList, HcAsyncTaskPostExe<JsonObject> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/os/setting/delete.json";
		List<ICenterMsg> curLista = curList == null ? new ArrayList<ICenterMsg>() : curList;
		List<String> keys = new ArrayList<String>();
		for (ICenterMsg item : curLista) {
			// The complement of messageTopInfoSave. Passing the same list to both stores pinned
			// entries and deletes the settings of unpinned ones.
			if (item.getTopOrder() < 0) {
				keys.add(genMsgTopInfoKey(item));
			}
		}

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("keys", list2str(keys));
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<JsonObject>>() {
		}, hcAsyncTaskPostExe);
	}


	/**
	 * Name of the file in the app's private storage that holds the cached recent messages.
	 */
	private String lastCenterMsgsFileName = "lastCenterMsgs";
	@SuppressWarnings("unchecked")
	public void saveLastMsgs2Sp(List<ICenterMsg> iCenterMsgsInput) {
		List<ICenterMsg> iCenterMsgs = new ArrayList<ICenterMsg>();
		if (iCenterMsgsInput != null && iCenterMsgsInput.size() > 0) {
			// Caps the cache at ten entries: 25 inputs keep the first 10, and 4 keep all 4. Null
			// or empty input writes nothing and leaves the previous file in place.
			int maxIndex = 10;
			if (maxIndex > iCenterMsgsInput.size()) {
				maxIndex = iCenterMsgsInput.size();
			}
			// Copying into a new ArrayList gives a Serializable list for the cast below; a subList
			// view alone is not guaranteed to be Serializable.
			iCenterMsgs.addAll(iCenterMsgsInput.subList(0, maxIndex));
			FileOutputStream output = null;
			try {
				output = ZentevioApplication.getApp().openFileOutput(lastCenterMsgsFileName, Context.MODE_PRIVATE);
				output.write(SerializationUtil.javaSerialize((Serializable) iCenterMsgs));
				output.flush();
				Log.i(getLogTag(), "save lastMsgs to sp");
			}
			catch (Exception e) {
				Log.e(getLogTag(), "", e);
			}
			finally {
				if (output != null) {
					IOUtils.closeQuietly(output);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public List<ICenterMsg> getLastMsgsFromSp() {
		List<ICenterMsg> d = null;
		FileInputStream input = null;
		try {
			input = ZentevioApplication.getApp().openFileInput(lastCenterMsgsFileName);
			ByteArrayOutputStream byteoutput = new ByteArrayOutputStream();
			IOUtils.copy(input, byteoutput);
			// Any failure here, including a missing file, is logged and makes the method return
			// null.
			d = (List<ICenterMsg>) SerializationUtil.javaDeserialize(byteoutput.toByteArray());
			if (d != null && d.size() > 0) {
				ICenterMsg iCenterMsg = d.get(0);
				// Only the first entry's owner is compared with the logged-in uid. On a mismatch
				// the caller gets an empty list rather than null, which separates "another user's
				// cache" from "read failed".
				Long msgUserId = iCenterMsg.getUserId();
				if (!LoginManager.getInstance().getLoginCtx().getUid().equals(msgUserId)) {
					d = new ArrayList<ICenterMsg>();//如果不是同一个人 则返回空
					Log.i(getLogTag(), "can not see other's msgs");
				} else {
					Log.i(getLogTag(), "read msgs:" + d.size());
				}
			}
		}
		catch (Exception e) {
			Log.e(getLogTag(), "", e);
			d = null;
		}
		finally {
			if (input != null) {
				IOUtils.closeQuietly(input);
			}
		}
		return d;
	}

	/**
	 * Creates the singleton if it is absent; it is otherwise the same as getInstance without the
	 * returned reference.
	 */
	public static void init() {
		if (instance == null) {
			instance = new MsgCenterModel();
		}
	}

	public static synchronized MsgCenterModel getInstance() {
		if (instance == null) {
			instance = new MsgCenterModel();
		}
		return instance;
	}

	@Override
	public void destroyModel() {
		// Drops the singleton, so the next getInstance or init builds a fresh model.
		instance = null;
	}

}
