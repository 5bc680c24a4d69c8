/*
 * Wraps the gtalk server actions for topic groups, topics, messages, attachments, images and
 * audio, each in one method that fills a parameter map and passes it to the shared HcFactory
 * client. The client also gets a TypeToken for the expected response envelope. Most methods are
 * asynchronous and report through a callback typed to the envelope's data.
 * getUserPartTopicsByActivity, one getTopicMsgsByLastest overload and one shareTopicAttachments
 * overload return their result directly. Collections are joined with the inherited list2str,
 * several optional ids are omitted when null, and sendTopicMsg encrypts the message text with the
 * session key. downloadAudioCache alone keeps state, reusing audio files already saved on disk.
 */
package com.zentevio.mobile.im.model;

import android.util.Log;

import com.zentevio.mobile.im.domain.GtalkUser;
import com.zentevio.mobile.im.domain.TopicAttachment;
import com.zentevio.mobile.im.domain.TopicGroup;
import com.zentevio.mobile.im.domain.TopicMsg;
import com.zentevio.mobile.im.domain.UserPartTopic;
import com.zentevio.mobile.im.model.ret.HistoryPage;
import com.zentevio.mobile.im.model.ret.UpdateTopicByInviteData;
import com.zentevio.mobile.im.util.ImUtil;
import com.zentevio.mobile.platform.SessionKeyMaganer;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.util.DlListener;
import com.zentevio.util.HttpClient;
import com.zentevio.util.SHA1Encrypt;
import com.zentevio.util.XXTEA;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.methods.HttpGet;

/**
 * Singleton that issues the gtalk REST calls. Each method builds a URL from httpCommonHost, a
 * parameter map and a TypeToken describing the ZentevioRestapiRes envelope, then posts through the
 * global client.
 */
public class ImModel extends BaseModel {

	/**
	 * Lazily created by getInstance and cleared by destroyModel, so the instance can be rebuilt
	 * later in the process.
	 */
	private static ImModel instance = null;

	private ImModel() {
	}

	/**
	 * Synchronized so that two threads calling at once cannot each create their own instance;
	 * after destroyModel the next call builds a fresh one.
	 */
	public static synchronized ImModel getInstance() {

		if (instance == null) {
			instance = new ImModel();
		}
		return instance;
	}

	@Override
	public void destroyModel() {
		// Dropping the reference makes the following getInstance construct a new model instead of
		// returning this one.
		instance = null;
	}

	/**
	 * 取组和未分组话题
	 * 
	 * @param hcAsyncTaskPostExe
	 */
	public void getTopicGroupsByUserId(
			HcAsyncTaskPostExe<Map<String, List<TopicGroup>>> hcAsyncTaskPostExe) {
		// No parameters are sent; the server works out the user from the session, and the data map
		// is keyed by group so each key maps to that group's topics.
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/group/getTopicGroupsByUserIdAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		TypeToken<ZentevioRestapiRes<Map<String, List<TopicGroup>>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, List<TopicGroup>>>>() {
		};
		HcFactory.getGlobalHc().postAsyn(url, parameters,
				typeToken, hcAsyncTaskPostExe);
	}

	/**
	 * 获取参与人的topic
	 * 
	 * @param hcAsyncTaskPostExe
	 */
	public void getUserPartTopicsByGroupId(Long groupId,Long pageNum,Long pageSize,
			HcAsyncTaskPostExe<GetUserPartTopicsByGroupIdRet> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/topic/getUserPartTopicsByGroupIdAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		// All three values are put even when null, so paging and group selection are left entirely
		// to the server's handling of those keys.
		parameters.put("groupId",groupId);
		parameters.put("pageNum",pageNum);
		parameters.put("pageSize",pageSize);
		TypeToken<ZentevioRestapiRes<GetUserPartTopicsByGroupIdRet>> typeToken = new TypeToken<ZentevioRestapiRes<GetUserPartTopicsByGroupIdRet>>() {
		};
		HcFactory.getGlobalHc().postAsyn(url, parameters,
				typeToken, hcAsyncTaskPostExe);
	}


	/**
	 * 按活动顺序查询用户的话题 
	 * @param pageSize
	 * @return
	 * @throws Exception 
	 */
	public List<UserPartTopic> getUserPartTopicsByActivity(Long pageSize) throws Exception {
		// Synchronous counterpart of the callback methods: the caller receives the list as the
		// return value and waits for the response.
		String url = BaseApplication.httpCommonHost() + "/gtalk/topic/getUserPartTopicsByActivityAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pageSize", pageSize);
		TypeToken<ZentevioRestapiRes<Map<String,List<UserPartTopic>>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String,List<UserPartTopic>>>>() {};
		ZentevioRestapiRes<Map<String, List<UserPartTopic>>> ret = HcFactory.getGlobalHc().post(url, parameters,typeToken);
		// Takes the "userPartTopics" entry of the data map; a missing key yields null, and a null
		// data map makes this line throw NullPointerException.
		return ret.getData().get("userPartTopics");
	}

	/**
	 * 按topicId和lastMsgId取得话题
	 * 
	 * @param topicId
	 * @param lastMsgId
	 * @param pageSize
	 * @return
	 */
	public List<TopicMsg> getTopicMsgsByLastest(Long topicId, Long lastMsgId,
			Long pageSize) throws Exception {
		// Blocking variant of the callback overload below; both send identical parameters to the
		// same action.
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/msg/getTopicMsgsByLastestAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pageSize", pageSize);
		parameters.put("topicId", topicId);
		// When lastMsgId is null the key is left out entirely, so the request carries only topicId
		// and pageSize; a caller can use that to ask for the newest page instead of the page
		// before a known message.
		if ( lastMsgId != null ) {
			parameters.put("lastMsgId", lastMsgId);
		}
		TypeToken<ZentevioRestapiRes<Map<String, List<TopicMsg>>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, List<TopicMsg>>>>() {
		};
		ZentevioRestapiRes<Map<String, List<TopicMsg>>> ret = HcFactory
				.getGlobalHc().post(url, parameters, typeToken);
		// Unwraps the "topicMsgs" entry; the same null rules as getUserPartTopicsByActivity apply.
		return ret.getData().get("topicMsgs");
	}
	
	
	/**
	 * 按topicId和lastMsgId取得话题
	 * 
	 * @param topicId
	 * @param lastMsgId
	 * @param pageSize
	 * @param cb
	 */
	public void getTopicMsgsByLastest(Long topicId, Long lastMsgId,
			Long pageSize, HcAsyncTaskPostExe<Map<String, List<TopicMsg>>> cb) {
		
		// Same request as the synchronous overload, but the data map is handed to cb and not
		// unwrapped, so the callback must read "topicMsgs" itself.
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/msg/getTopicMsgsByLastestAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pageSize", pageSize);
		parameters.put("topicId", topicId);
		if ( lastMsgId != null ) {
			parameters.put("lastMsgId", lastMsgId);
		}
		
		TypeToken<ZentevioRestapiRes<Map<String, List<TopicMsg>>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, List<TopicMsg>>>>() {
		};
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken, cb);

	}

	/**
	 * 取更多的话题
	 * 
	 * @param topicId
	 * @param pageNum
	 * @param pageSize
	 * @param cb
	 */
	public void getTopicMsgsByHistoryAction(Long topicId, Integer pageNum,
			Long pageSize, HcAsyncTaskPostExe<HistoryPage> cb) {
		
		// Shares its action with getTopicMsgsByHistory but always sends pageNum, even when it is
		// null, and takes pageSize as a Long.
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/msg/getTopicMsgsByHistoryAction.json";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pageSize", pageSize);
		parameters.put("topicId", topicId);
		parameters.put("pageNum", pageNum);

		TypeToken<ZentevioRestapiRes<HistoryPage>> typeToken = new TypeToken<ZentevioRestapiRes<HistoryPage>>() {
		};

		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken, cb);
	}

	/**
	 * 进入话题
	 * 
	 * @param topicId
	 */
	public void enterTopic(Long topicId,
			HcAsyncTaskPostExe<Object> hcAsyncTaskPostExe) {
		// The callback is typed to Object because only success or failure of the call is of
		// interest here.
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/topic/enterTopicAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("topicId", topicId);

		TypeToken<ZentevioRestapiRes<Object>> typeToken = new TypeToken<ZentevioRestapiRes<Object>>() {
		};

		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken, hcAsyncTaskPostExe);
	}

	/**
	 * 发送话题
	 * 
	 * @param topicId
	 * @param replyId
	 * @param message
	 * @param token
	 * @param hcAsyncTaskPostExe
	 */
	public void sendTopicMsg(Long topicId, Long replyId, String message, String token,
			HcAsyncTaskPostExe<Map<String, TopicMsg>> hcAsyncTaskPostExe) {
		// replyId is put even when null, so the key is always present in the request.
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/msg/sendTopicMsgAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("topicId", topicId);
		parameters.put("replyId", replyId);
		// The plain text never goes into the map: it is XXTEA-encrypted with the current
		// SessionKeyMaganer key and sent as hex, so the server must hold the same session key to
		// read it.
		parameters.put("message", XXTEA.encryptToHex(message, SessionKeyMaganer.getInstance().getKey()));
		// token is passed through unchanged; updateTopicByInvite, by contrast, trims its token.
		parameters.put("token", token);

		TypeToken<ZentevioRestapiRes<Map<String, TopicMsg>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, TopicMsg>>>() {
		};

		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken, hcAsyncTaskPostExe);
	}

	/**
	 * 
	 * @param imageBase64
	 * @param hcAsyncTaskPostExe
	 */
	public void saveImageByBase64(String imageBase64,
			HcAsyncTaskPostExe<Map<String, Long>> hcAsyncTaskPostExe) {

		// Targets the same action as saveImageByFid; the two requests differ only in sending
		// "imageBase64" instead of "fid".
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/image/saveImageByFidAction.json";

		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("imageBase64", imageBase64);

		TypeToken<ZentevioRestapiRes<Map<String, Long>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, Long>>>() {
		};

		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken,
				hcAsyncTaskPostExe);
	}

	/**
	 * Opening the stream happens before any request is made, so a missing or unreadable file
	 * throws from this method and the callback is never reached.
	 */
	public void uploadImage(String fullPath,
			HcAsyncTaskPostExe<Map<String, Long>> hcAsyncTaskPostExe)
			throws Exception {
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/image/uploadImageAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The file is sent as a multipart part named "is" through postMultiPartAsyn instead of
		// postAsyn.
		parameters.put("is", new FileInputStream(new File(fullPath)));

		TypeToken<ZentevioRestapiRes<Map<String, Long>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, Long>>>() {
		};

		HcFactory.getGlobalHc().postMultiPartAsyn(url, parameters, typeToken,
				hcAsyncTaskPostExe);
	}
	
	/**
	 * Identical request to the overload above; only the receiver differs, an
	 * HttpClient.UploadListenter instead of an HcAsyncTaskPostExe.
	 */
	public void uploadImage(String fullPath,
			HttpClient.UploadListenter<Map<String, Long>> uploadListenter)
			throws Exception {
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/image/uploadImageAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("is", new FileInputStream(new File(fullPath)));

		TypeToken<ZentevioRestapiRes<Map<String, Long>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, Long>>>() {
		};

		HcFactory.getGlobalHc().postMultiPartAsyn(url, parameters, typeToken,
				uploadListenter);
	}

	/**
	 * audioLength is supplied by the caller and sent as is; it is not derived from the file, whose
	 * byte size is only logged.
	 */
	public void uploadAudio(String fullPath,long audioLength,
			HcAsyncTaskPostExe<Map<String, Long>> hcAsyncTaskPostExe)
			throws Exception {
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/audio/uploadAudioAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		File file = new File(fullPath);
		file.length();
		// As with uploadImage, the stream opens here, so a bad path throws before the upload
		// starts.
		parameters.put("is", new FileInputStream(file));
        parameters.put("audioLength", audioLength);
		Log.i(getLogTag(), "3gp:" + file.length());
		
		TypeToken<ZentevioRestapiRes<Map<String, Long>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, Long>>>() {
		};

		HcFactory.getGlobalHc().postMultiPartAsyn(url, parameters, typeToken,
				hcAsyncTaskPostExe);
	}
	
	/**
	 * Resolves an audio storage id to a local file, downloading it only if no cached copy exists,
	 * then passes the file, or null on a failed download, to asyncTaskPostExe.
	 */
	public void downloadAudioCache(Long storageId,final AsyncTaskPostExe<File> asyncTaskPostExe ) {
		// storageId is appended as a query parameter, making the full URL the cache key below; a
		// different host value produces a different file for the same id.
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/audio/downloadAudioAction.json?storageId=" + storageId;
		File fileDir = ImUtil.getImRecordDir();
		try {
			// The name is the SHA-1 of the whole URL with any ':' replaced by '_' plus ".3gp", so
			// the same host and storageId always map to the same file in the IM record directory.
			final String fileName =  SHA1Encrypt.SHA1(url, "utf-8").replaceAll(":", "_") + ".3gp";
			final File file = new File(fileDir,fileName);
			// An existing file counts as a hit and is returned without any network call; there is
			// no size or freshness check.
			if (file.exists()) {
				runAsyncTaskPostExe(asyncTaskPostExe, file);
				Log.i(getLogTag(), "3gp cache:" + file.length());
			} else {
				// The download writes straight to the final cache path; only transferFin is used,
				// and the progress and start hooks are left empty.
				HcFactory.getGlobalHc().downloadAsyn(url, file, new DlListener(){
					@Override
					public void transferring(long num) {
						
					}
					@Override
					public void transferStart(long total,HttpGet httpGet) {
						
					}
					@Override
					public void transferFin(Exception exception) {
						// A null exception means the transfer finished, so the file is delivered;
						// otherwise the callback receives null and the error is only logged.
						if (exception == null ) {
							runAsyncTaskPostExe(asyncTaskPostExe,file);
							Log.i(getLogTag(), "3gp:" + file.length());
						} else {
							runAsyncTaskPostExe(asyncTaskPostExe,null);
							Log.i(getLogTag(), "3gp: null", exception);
						}
					}
				});
			}
		} catch (Exception e) {
			// Errors thrown while hashing the URL or starting the download are logged only; in
			// that case asyncTaskPostExe is never called.
			Log.e(getLogTag(), "", e);
		}
	}
	/**
	 * 保存图片，用于自己放大使用
	 * @param fid
	 * @param hcAsyncTaskPostExe
	 */
	public  void saveImageByFid(Long fid,HcAsyncTaskPostExe<Map<String, Long>> hcAsyncTaskPostExe){
		
		// Sends only the fid of an already stored file; the response data is a map of Long values.
		String url = BaseApplication.httpCommonHost() + "/gtalk/image/saveImageByFidAction.json";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("fid", fid);

		TypeToken<ZentevioRestapiRes<Map<String, Long>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, Long>>>() {};

		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken, hcAsyncTaskPostExe);
	}
    
    /**
     * 分享附件
     * @param topicId
     * @param fids
     * @param token
     * @param hcAsyncTaskPostExe
     */
    public void shareTopicAttachments(Long topicId,List<Long> fids,String token,HcAsyncTaskPostExe<Map<String, List<TopicAttachment>>> hcAsyncTaskPostExe){
    	
    	String url = BaseApplication.httpCommonHost() + "/gtalk/attachment/shareTopicAttachmentsAction.json";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		// fids are flattened with list2str because the parameter map is sent as single values; the
		// same applies to each later list2str call.
		parameters.put("fids", list2str(fids));
		parameters.put("topicId", topicId);
		parameters.put("token", token);
		TypeToken<ZentevioRestapiRes<Map<String, List<TopicAttachment>>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, List<TopicAttachment>>>>() {};
    	// Asynchronous form; the overload below sends the same three parameters but returns the
    	// whole envelope to the caller.
    	HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken, hcAsyncTaskPostExe);
    }
    
    /**
     * 分享附件
     * @param topicId
     * @param fids
     * @param token
     * @throws Exception 
     */
    public ZentevioRestapiRes<Map<String, List<TopicAttachment>>> shareTopicAttachments(Long topicId,List<Long> fids,String token) throws Exception{
    	
    	// Unlike the other synchronous methods, this returns the full ZentevioRestapiRes so the
    	// caller can inspect more than the data map.
    	String url = BaseApplication.httpCommonHost() + "/gtalk/attachment/shareTopicAttachmentsAction.json";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("fids", list2str(fids));
		parameters.put("topicId", topicId);
		parameters.put("token", token);
		
		TypeToken<ZentevioRestapiRes<Map<String, List<TopicAttachment>>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, List<TopicAttachment>>>>() {};
		return HcFactory.getGlobalHc().post(url, parameters, typeToken);
    }
    /**
     * 获取话题附件
     * @param hcAsyncTaskPostExe
     * @throws Exception 
     */
    public void getTopicAttachmentByFid(Long topicId,Long fid,HcAsyncTaskPostExe<Map<String, TopicAttachment>> hcAsyncTaskPostExe) throws Exception{
    	
    	// The throws clause is declared, but the body only builds the map and posts
    	// asynchronously.
    	String url = BaseApplication.httpCommonHost() + "/gtalk/attachment/getTopicAttachmentByFidAction.json";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("fid", fid);
		parameters.put("topicId", topicId);

		TypeToken<ZentevioRestapiRes<Map<String, TopicAttachment>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, TopicAttachment>>>() {};
		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken, hcAsyncTaskPostExe);
    }
    
    /**
     * fid and pid are optional and omitted when null, while name and oristorageid are always put,
     * even if null.
     */
    public void saveImageToGcd(Long fid, Long pid, String name, Long oristorageid,
			HcAsyncTaskPostExe<Map<String, JsonObject>> hcAsyncTaskPostExe) {
		
		String url = BaseApplication.httpCommonHost() + "/gtalk/image/saveImageToGcdAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		if (fid != null) parameters.put("fid", fid);
		if (pid != null) parameters.put("pid", pid);
		
		parameters.put("name", name);
		parameters.put("oristorageid", oristorageid);
		
		TypeToken<ZentevioRestapiRes<Map<String, JsonObject>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, JsonObject>>>() {};
		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken, hcAsyncTaskPostExe);
	}
    
    /**
     * 修改话题标题
     * @param topicId
     * @param title
     * @param hcAsyncTaskPostExe
     */
    public void updateTopicByTitle(Long topicId,String title,HcAsyncTaskPostExe<Map<String, JsonObject>> hcAsyncTaskPostExe){
    	// The result is typed as raw JsonObject values, so the caller reads the fields it needs
    	// from the data map.
    	String url = BaseApplication.httpCommonHost() + "/gtalk/topic/updateTopicByTitleAction.json";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("topicId", topicId);
		parameters.put("title", title);

		TypeToken<ZentevioRestapiRes<Map<String, JsonObject>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, JsonObject>>>() {};
		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken, hcAsyncTaskPostExe);
    }
    
    /**
     * Response data of the paged getUserPartTopicsByGroupId; fields are public and matched to the
     * JSON by name, so renaming one breaks deserialization.
     */
    public static class GetUserPartTopicsByGroupIdRet {
    	public Long count;
    	public Long pageNum;
    	public Long pageSize;
    	public List<UserPartTopic> userPartTopics;
    }
    
    /**
     * Response data of getTopicMsgReadStatus, one ReadStatus per entry in statusList.
     */
    public static class GetTopicMsgReadStatusRet {
    	public List<ReadStatus> statusList;
    }
    
    /**
     * Read state of one user, identified by uid; lastMsgIdRead holds the last message id that user
     * has read and readed holds a boolean flag, both filled from the JSON by field name.
     */
    public static class ReadStatus {
		public Long lastMsgIdRead;
		public boolean readed;
		public Long uid;
	}
    
    /**
	 * 退出话题
	 * 
	 * @param topicId
	 */
	public void exitTopic(Long topicId,
			HcAsyncTaskPostExe<Map<String, JsonObject>> hcAsyncTaskPostExe) {
		// Posts to exitTopicAction, while leaveTopic below posts the same single parameter to
		// leaveTopicAction; the server decides how the two differ.
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/topic/exitTopicAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("topicId", topicId);

		TypeToken<ZentevioRestapiRes<Map<String, JsonObject>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, JsonObject>>>() {
		};

		HcFactory.getGlobalHc().postAsyn(url, parameters,
				typeToken, hcAsyncTaskPostExe);
	}
	
	/**
	 * 离开话题
	 * 
	 * @param topicId
	 */
	public void leaveTopic(Long topicId,
			HcAsyncTaskPostExe<Map<String, JsonObject>> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/topic/leaveTopicAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("topicId", topicId);

		TypeToken<ZentevioRestapiRes<Map<String, JsonObject>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, JsonObject>>>() {
		};

		HcFactory.getGlobalHc().postAsyn(url, parameters,
				typeToken, hcAsyncTaskPostExe);
	}

	/**
	 * 
	 * @param topicId
	 * @param pageNum
	 * @param pageSize
	 * @param hcAsyncTaskPostExe
	 */
	public void getTopicMsgsByHistory(Long topicId, Integer pageNum,int pageSize,
			HcAsyncTaskPostExe<HistoryPage> hcAsyncTaskPostExe) {
		// pageNum is optional and left out when null, while pageSize is a primitive int and is
		// therefore always sent.
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/msg/getTopicMsgsByHistoryAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("topicId", topicId);
		if (pageNum != null) parameters.put("pageNum", pageNum);
		parameters.put("pageSize", pageSize);

		TypeToken<ZentevioRestapiRes<HistoryPage>> typeToken = new TypeToken<ZentevioRestapiRes<HistoryPage>>() {
		};

		HcFactory.getGlobalHc().postAsyn(url, parameters,
				typeToken, hcAsyncTaskPostExe);
	}
	
	/**
	 * 
	 * @param groupId
	 * @param hcAsyncTaskPostExe
	 */
	public void getUserPartTopicsByGroupId(Long groupId,
			HcAsyncTaskPostExe<Map<String, List<UserPartTopic>>> hcAsyncTaskPostExe) {
		// Unpaged overload of the same action: groupId is omitted when null and no paging keys are
		// sent, and the data is read as a map instead of GetUserPartTopicsByGroupIdRet.
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/topic/getUserPartTopicsByGroupIdAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		if ( groupId != null) parameters.put("groupId", groupId);

		TypeToken<ZentevioRestapiRes<Map<String, List<UserPartTopic>>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, List<UserPartTopic>>>>() {
		};

		HcFactory.getGlobalHc().postAsyn(url, parameters,
				typeToken, hcAsyncTaskPostExe);
	}
	
	public void getUserPartTopicsByTopicIds(List<Long> topicIds,
			HcAsyncTaskPostExe<Map<String, List<UserPartTopic>>> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/topic/getUserPartTopicsByTopicIdsAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The ids travel as one list2str value under "topicIds".
		parameters.put("topicIds", list2str(topicIds));

		TypeToken<ZentevioRestapiRes<Map<String, List<UserPartTopic>>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, List<UserPartTopic>>>>() {
		};

		HcFactory.getGlobalHc().postAsyn(url, parameters,
				typeToken, hcAsyncTaskPostExe);
	}
	
	/**
	 * 删除话题消息
	 * 
	 * @param topicId
	 */
	public void deleteTopicMsgsByTopicId(Long topicId,
			HcAsyncTaskPostExe<JsonObject> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/msg/deleteTopicMsgsByTopicIdAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Sends only topicId; the response data is a raw JsonObject.
		parameters.put("topicId", topicId);

		TypeToken<ZentevioRestapiRes<JsonObject>> typeToken = new TypeToken<ZentevioRestapiRes<JsonObject>>() {
		};

		HcFactory.getGlobalHc().postAsyn(url, parameters,
				typeToken, hcAsyncTaskPostExe);
	}
	
	/**
	 * 新建话题
	 * @param title
	 * @param userIds
	 * @param hcAsyncTaskPostExe
	 */
	public void saveTopic(String title,Collection<Long> userIds,List<String> placeHolders,HcAsyncTaskPostExe<Map<String, UserPartTopic>> hcAsyncTaskPostExe){
		String url = BaseApplication.httpCommonHost() + "/gtalk/topic/saveTopicAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		// trimToEmpty turns a null title into an empty string and strips surrounding whitespace,
		// so "  Team  " is sent as "Team".
		parameters.put("title", StringUtils.trimToEmpty(title));
		parameters.put("userIds", list2str(userIds));
		
		// placeHolders is always present in the request: the joined list when given, otherwise an
		// empty string.
		if(placeHolders != null){
			parameters.put("placeHolders", list2str(placeHolders));
		}else{
			parameters.put("placeHolders", "");
		}

		TypeToken<ZentevioRestapiRes<Map<String, UserPartTopic>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, UserPartTopic>>>() {};
		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken, hcAsyncTaskPostExe);		
	}
	
	/**
	 * 取得话题参与人列表
	 * @param topicId
	 * @param hcAsyncTaskPostExe
	 */
	public void getGtalkUsersByTopicId(Long topicId, HcAsyncTaskPostExe<Map<String, List<GtalkUser>>> hcAsyncTaskPostExe){
		// Sends only topicId; participants come back under a key of the data map.
		String url = BaseApplication.httpCommonHost() + "/gtalk/topic/getGtalkUsersByTopicIdAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("topicId", topicId);
		TypeToken<ZentevioRestapiRes<Map<String, List<GtalkUser>>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, List<GtalkUser>>>>() {};
		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken, hcAsyncTaskPostExe);
	}


	/**
	 * 话题添加或删除用户
	 * @param topicId
	 * @param userIds
	 * @param d_userIds
	 * @param token
	 * @param hcAsyncTaskPostExe
	 */
	public void updateTopicByInvite(Long topicId, Collection<Long> userIds, List<String> placeHolders, Collection<Long> d_userIds,List<String> d_placeHolders, String token, HcAsyncTaskPostExe<UpdateTopicByInviteData> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/gtalk/topic/updateTopicByInviteAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("topicId", topicId);
		parameters.put("userIds", list2str(userIds));

		// Removal lists are sent only when non-empty, so an empty or null list leaves the key out
		// instead of sending an empty value.
		if ( d_userIds != null && d_userIds.size() > 0) parameters.put("d_userIds", list2str(d_userIds));
		if ( d_placeHolders != null && d_placeHolders.size() > 0) parameters.put("d_placeHolders", list2str(d_placeHolders));
		// Added users and placeholders follow the saveTopic rule: userIds is always joined, and
		// placeHolders falls back to an empty string.
		if(placeHolders != null){
			parameters.put("placeHolders", list2str(placeHolders));
		}else{
			parameters.put("placeHolders", "");
		}		

		// trimToEmpty sends "" for a null token instead of omitting the key.
		parameters.put("token", StringUtils.trimToEmpty(token));
		TypeToken<ZentevioRestapiRes<UpdateTopicByInviteData>> typeToken = new TypeToken<ZentevioRestapiRes<UpdateTopicByInviteData>>() {};
		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken, hcAsyncTaskPostExe);
	}
	/**
	 * 取与某人的话题
	 * @param targetUserId
	 */
	public void getUserPartTopicByTargetUserId(Long targetUserId,HcAsyncTaskPostExe<Map<String, UserPartTopic>> hcAsyncTaskPostExe){
		
		String url = BaseApplication.httpCommonHost() + "/gtalk/topic/getUserPartTopicByTargetUserIdAction.json";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The result map holds a single UserPartTopic, the topic shared with targetUserId.
		parameters.put("targetUserId", targetUserId);

		TypeToken<ZentevioRestapiRes<Map<String, UserPartTopic>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String,UserPartTopic>>>() {};

		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken, hcAsyncTaskPostExe);
	}
	
	/**
	 * 移除话题索引
	 * @param topicId
	 * @param hcAsyncTaskPostExe
	 */
	public void deleteActiveTopicIndexByTopicId(Long topicId,HcAsyncTaskPostExe<JsonObject> hcAsyncTaskPostExe){
		
		String url = BaseApplication.httpCommonHost() + "/gtalk/topic/deleteActiveTopicIndexByTopicIdAction.json";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Posts only topicId to deleteActiveTopicIndexByTopicIdAction; the response data is a raw
		// JsonObject.
		parameters.put("topicId", topicId);

		TypeToken<ZentevioRestapiRes<JsonObject>> typeToken = new TypeToken<ZentevioRestapiRes<JsonObject>>() {};

		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken, hcAsyncTaskPostExe);
	}
	
	public void readTopicMsg(Long topicId,Long topicMsgSeq,HcAsyncTaskPostExe<JsonObject> hcAsyncTaskPostExe){
		
		String url = BaseApplication.httpCommonHost() + "/gtalk/topic/readTopicMsgAction.json";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		// topicMsgSeq is a sequence value, not a message id, and both keys are put even when null.
		parameters.put("topicMsgSeq", topicMsgSeq);
		parameters.put("topicId", topicId);

		TypeToken<ZentevioRestapiRes<JsonObject>> typeToken = new TypeToken<ZentevioRestapiRes<JsonObject>>() {};

		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken, hcAsyncTaskPostExe);
	}
	
	/**
	 * 取话题列表
	 * @param pageNum
	 * @param pageSize
	 */
	public void getUserPartTopicsByUserId(Integer pageNum,Integer pageSize,HcAsyncTaskPostExe<JsonObject> hcAsyncTaskPostExe){
		
		String url = BaseApplication.httpCommonHost() + "/gtalk/topic/getUserPartTopicsByUserIdAction.json";
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		// Both paging values are put even when null; the data comes back as a raw JsonObject for
		// the caller to pick apart.
		parameters.put("pageNum", pageNum);
		parameters.put("pageSize", pageSize);
		
		TypeToken<ZentevioRestapiRes<JsonObject>> typeToken = new TypeToken<ZentevioRestapiRes<JsonObject>>() {};

		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken, hcAsyncTaskPostExe);
	}
	
	/**
	 *  进入公司话题
	 * @param hcAsyncTaskPostExe
	 */
	public void enterCompanyTopic(HcAsyncTaskPostExe<JsonObject> hcAsyncTaskPostExe){
		
		String url = BaseApplication.httpCommonHost() + "/gtalk/topic/enterCompanyTopicAction.json";
		
		// The map stays empty because the action takes no parameters; the company topic is chosen
		// on the server side.
		Map<String, Object> parameters = new HashMap<String, Object>();

		TypeToken<ZentevioRestapiRes<JsonObject>> typeToken = new TypeToken<ZentevioRestapiRes<JsonObject>>() {};

		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken, hcAsyncTaskPostExe);
	}
	
	/**
	 * 批量取得话题
	 * @param topicId
	 * @param topicMsgIds
	 * @param hcAsyncTaskPostExe
	 */
	public void getTopicMsgsByTopicMsgIds(Long topicId, List<Long> topicMsgIds, final HcAsyncTaskPostExe<List<TopicMsg>> hcAsyncTaskPostExe) {
		// Fetches specific messages by id and adapts the server's data map into a plain list for
		// the caller.
		String url = BaseApplication.httpCommonHost() + "/gtalk/msg/getTopicMsgsByTopicMsgIdsAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("topicId", topicId);
		parameters.put("topicMsgIds", list2str(topicMsgIds));

		TypeToken<ZentevioRestapiRes<Map<String, List<TopicMsg>>>> typeToken = new TypeToken<ZentevioRestapiRes<Map<String, List<TopicMsg>>>>() {};

		

		// An inner callback is needed because the response type is a map while the caller expects
		// List<TopicMsg>; only its ok path is relayed to hcAsyncTaskPostExe.
		HcFactory.getGlobalHc().postAsyn(url, parameters, typeToken,
				new HcAsyncTaskPostExe<Map<String, List<TopicMsg>>>() {
					@Override
					protected void ok(Map<String, List<TopicMsg>> data) {
						// A null data map becomes an empty list, so the caller never sees null for
						// a missing body; a present map without "topicMsgs" still yields null.
						if (data != null) {
							hcAsyncTaskPostExe.sendOkData(data
									.get("topicMsgs"));
						} else {
							hcAsyncTaskPostExe.sendOkData(new ArrayList<TopicMsg>());
						}
					}
				});

	}
	
	/**
	 * 话题已读接口
	 * @param topicId
	 * @param topicMsgId
	 * @param hcAsyncTaskPostExe
	 */
    public void getTopicMsgReadStatus(Long topicId, Long topicMsgId,
			HcAsyncTaskPostExe<GetTopicMsgReadStatusRet> hcAsyncTaskPostExe) {
		// Reads per-user read state for a topic; topicMsgId is optional and omitted when null,
		// leaving the server to choose which message to report on.
		String url = BaseApplication.httpCommonHost()
				+ "/gtalk/msg/getTopicMsgReadStatusAction.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("topicId", topicId);
		if (topicMsgId != null)
			parameters.put("topicMsgId", topicMsgId);

		TypeToken<ZentevioRestapiRes<GetTopicMsgReadStatusRet>> typeToken = new TypeToken<ZentevioRestapiRes<GetTopicMsgReadStatusRet>>() {
		};

		HcFactory.getGlobalHc().postAsyn(url, parameters,
				typeToken, hcAsyncTaskPostExe);
	}
}
