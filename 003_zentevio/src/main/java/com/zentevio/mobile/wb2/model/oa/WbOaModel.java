/*
 * A process-wide singleton whose public methods each start one asynchronous POST through the
 * global HTTP client and pass the caller's callback straight on, so results arrive only through
 * that callback. Plain requests go through post, which builds the path and sends a key-value map
 * made by json through genHcParams. The editors' send and draft calls go through postForm, which
 * serializes a whole form object instead. oaAttachmentUpload alone posts to a URL the caller
 * supplies. Each call passes an anonymous TypeToken subclass so the reply's generic data type
 * survives erasure, and the nested classes are the editor request bodies and draft replies.
 */
package com.zentevio.mobile.wb2.model.oa;

import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.oa.OaActivityOrigInfo;
import com.zentevio.mobile.wb2.domain.oa.OaApproval;
import com.zentevio.mobile.wb2.domain.oa.OaApprovalInfo;
import com.zentevio.mobile.wb2.domain.oa.OaApprovalOrigInfo;
import com.zentevio.mobile.wb2.domain.oa.OaApprovalStatus;
import com.zentevio.mobile.wb2.domain.oa.OaAttachmentVo;
import com.zentevio.mobile.wb2.domain.oa.OaCommentInfo;
import com.zentevio.mobile.wb2.domain.oa.OaLogInfo;
import com.zentevio.mobile.wb2.domain.oa.OaTaskOrigInfo;
import com.zentevio.mobile.wb2.domain.oa.OaVote;
import com.zentevio.mobile.wb2.domain.oa.OaVoteInfo;
import com.zentevio.mobile.wb2.domain.oa.OaVoteOrigInfo;
import com.zentevio.mobile.wb2.domain.oa.OaVotePollInfo;
import com.zentevio.mobile.wb2.domain.oa.OaVoteStatus;
import com.zentevio.mobile.wb2.model.BaseWbModel;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The OA records of the workbench (approval, vote, task, activity): their details and states, the
 * actions on them (approve, poll, end, copy), the editors' send and draft, attachments, history
 * and replies. Every call posts one form field jsonParams to C/wb/&lt;oaType&gt;/..., like the other
 * workbench models, and the reply's data is the typed result.
 */
public class WbOaModel extends BaseWbModel {
	/**
	 * The shared instance: getInstance creates it lazily and destroyModel clears it.
	 */
	private static WbOaModel instance = null;

	private WbOaModel() {
		super();
	}

	/**
	 * Synchronized so that two threads calling it first at the same moment still get one model.
	 * After destroyModel, the next call builds a fresh one.
	 */
	public static synchronized WbOaModel getInstance() {
		if (instance == null) {
			instance = new WbOaModel();
		}
		return instance;
	}

	@Override
	public void destroyModel() {
		// Only drops the static reference, so code still holding the old instance can keep using
		// it.
		instance = null;
	}

	/**
	 * Builds the URL as urlPre/oaType/action, and action may carry its own slash:
	 * "comment/ajaxGet" with type t gives urlPre/t/comment/ajaxGet. The map is passed through
	 * genHcParams before sending.
	 */
	private <T> void post(String oaType, String action, Map<String, Object> json, TypeToken<ZentevioRestapiRes<T>> type,
			HcAsyncTaskPostExe<T> cb) {
		HcFactory.getGlobalHc().postAsyn(urlPre + "/" + oaType + "/" + action, genHcParams(json), type, cb);
	}

	/** An editor's form goes out whole as jsonParams, like a mail's MailDetailVo. */
	private <T> void postForm(String oaType, String action, BaseFormData data, TypeToken<ZentevioRestapiRes<T>> type,
			HcAsyncTaskPostExe<T> cb) {
		// Unlike post, this skips genHcParams, and the map holds only jsonParams. That value is
		// Gson's text of the form's public fields, subclass fields included, because
		// toJson(Object) uses the runtime class.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("jsonParams", MobileJsonUtil.getGson().toJson(data));
		HcFactory.getGlobalHc().postAsyn(urlPre + "/" + oaType + "/" + action, parameters, type, cb);
	}

	/**
	 * Turns alternating key and value arguments into a map: json("oaId", 5L, "openType", "a")
	 * gives {oaId=5, openType=a}. Keys must be Strings or the cast throws, and an odd argument
	 * count throws ArrayIndexOutOfBoundsException on the last key. A repeated key keeps its later
	 * value, and null values stay as entries.
	 */
	private static Map<String, Object> json(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}


	/** An approval's, a task's or an activity's info (they share the approval's page). */
	public void oaInfoGet(String oaType, String wbDataId, String objId, HcAsyncTaskPostExe<OaApprovalInfo> cb) {
		post(oaType, "ajaxInfoGet", json("wbDataId", wbDataId, "objId", objId), new TypeToken<ZentevioRestapiRes<OaApprovalInfo>>() {
		}, cb);
	}
	/**
	 * Same keys and the same oaType-chosen path as oaInfoGet, but the reply is read as
	 * OaApprovalStatus.
	 */
	public void oaStatusGet(String oaType, String wbDataId, String objId, HcAsyncTaskPostExe<OaApprovalStatus> cb) {
		post(oaType, "ajaxStatusGet", json("wbDataId", wbDataId, "objId", objId), new TypeToken<ZentevioRestapiRes<OaApprovalStatus>>() {
		}, cb);
	}
	/**
	 * Ends a record of any type given only its wbDataId; oaVoteEnd is this same request with the
	 * type fixed to vote.
	 */
	public void oaEnd(String oaType, String wbDataId, HcAsyncTaskPostExe<JsonElement> cb) {
		post(oaType, "ajaxEnd", json("wbDataId", wbDataId), new TypeToken<ZentevioRestapiRes<JsonElement>>() {
		}, cb);
	}
	public void oaApprovalCopy(String wbDataId, HcAsyncTaskPostExe<OaApproval> cb) {
		post(WbConstants.WB_TYPE_APPROVAL, "ajaxCopy", json("wbDataId", wbDataId), new TypeToken<ZentevioRestapiRes<OaApproval>>() {
		}, cb);
	}
	/**
	 * Works by approvalId rather than wbDataId. agree carries the decision, and nextApproveUids is
	 * put into the map as the caller gives it, empty or null included.
	 */
	public void oaApproval(Long approvalId, List<Long> nextApproveUids, boolean agree, HcAsyncTaskPostExe<JsonElement> cb) {
		post(WbConstants.WB_TYPE_APPROVAL, "ajaxApprove", json("approvalId", approvalId, "nextApproveUids", nextApproveUids, "agree", agree), new TypeToken<ZentevioRestapiRes<JsonElement>>() {
		}, cb);
	}
	/**
	 * Like the vote, task and activity OrigInfo calls below, this posts objId alone, with the type
	 * fixed in the path.
	 */
	public void oaApprovalOrigInfoGet(String objId, HcAsyncTaskPostExe<OaApprovalOrigInfo> cb) {
		post(WbConstants.WB_TYPE_APPROVAL, "ajaxOrigInfoGet", json("objId", objId), new TypeToken<ZentevioRestapiRes<OaApprovalOrigInfo>>() {
		}, cb);
	}
	/**
	 * The vote counterpart of oaInfoGet, with the type fixed; the reply is read as OaVoteInfo, not
	 * the shared approval info.
	 */
	public void oaVoteInfoGet(String wbDataId, String objId, HcAsyncTaskPostExe<OaVoteInfo> cb) {
		post(WbConstants.WB_TYPE_VOTE, "ajaxInfoGet", json("wbDataId", wbDataId, "objId", objId), new TypeToken<ZentevioRestapiRes<OaVoteInfo>>() {
		}, cb);
	}
	public void oaVoteStatusGet(String wbDataId, String objId, HcAsyncTaskPostExe<OaVoteStatus> cb) {
		post(WbConstants.WB_TYPE_VOTE, "ajaxStatusGet", json("wbDataId", wbDataId, "objId", objId), new TypeToken<ZentevioRestapiRes<OaVoteStatus>>() {
		}, cb);
	}
	public void oaVoteEnd(String wbDataId, HcAsyncTaskPostExe<JsonElement> cb) {
		post(WbConstants.WB_TYPE_VOTE, "ajaxEnd", json("wbDataId", wbDataId), new TypeToken<ZentevioRestapiRes<JsonElement>>() {
		}, cb);
	}
	public void oaVoteCopy(String wbDataId, HcAsyncTaskPostExe<OaVote> cb) {
		post(WbConstants.WB_TYPE_VOTE, "ajaxCopy", json("wbDataId", wbDataId), new TypeToken<ZentevioRestapiRes<OaVote>>() {
		}, cb);
	}
	/**
	 * The reply is a list with one entry per option, which is why the TypeToken nests List inside
	 * the response type.
	 */
	public void oaVotePollInfoGet(String wbDataId, String objId, HcAsyncTaskPostExe<List<OaVotePollInfo>> cb) {
		post(WbConstants.WB_TYPE_VOTE, "ajaxPollInfoGet", json("wbDataId", wbDataId, "objId", objId), new TypeToken<ZentevioRestapiRes<List<OaVotePollInfo>>>() {
		}, cb);
	}
	/**
	 * Sends the chosen options for voteId as given. No count check happens here, so limits such as
	 * radio or maxVoteNum are not applied by this method.
	 */
	public void oaVotePoll(Long voteId, List<String> options, HcAsyncTaskPostExe<JsonElement> cb) {
		post(WbConstants.WB_TYPE_VOTE, "ajaxPoll", json("voteId", voteId, "options", options), new TypeToken<ZentevioRestapiRes<JsonElement>>() {
		}, cb);
	}
	public void oaVoteOrigInfoGet(String objId, HcAsyncTaskPostExe<OaVoteOrigInfo> cb) {
		post(WbConstants.WB_TYPE_VOTE, "ajaxOrigInfoGet", json("objId", objId), new TypeToken<ZentevioRestapiRes<OaVoteOrigInfo>>() {
		}, cb);
	}
	public void oaTaskOrigInfoGet(String objId, HcAsyncTaskPostExe<OaTaskOrigInfo> cb) {
		post(WbConstants.WB_TYPE_TASK, "ajaxOrigInfoGet", json("objId", objId), new TypeToken<ZentevioRestapiRes<OaTaskOrigInfo>>() {
		}, cb);
	}
	public void oaActivityOrigInfoGet(String objId, HcAsyncTaskPostExe<OaActivityOrigInfo> cb) {
		post(WbConstants.WB_TYPE_ACTIVITY, "ajaxOrigInfoGet", json("objId", objId), new TypeToken<ZentevioRestapiRes<OaActivityOrigInfo>>() {
		}, cb);
	}
	/**
	 * Each type has a send and a draft call that post the same form to ajaxSend and ajaxSaveDraft;
	 * only the draft call reads back typed data.
	 */
	public void oaApprovalSend(ApprovalFormData data, HcAsyncTaskPostExe<JsonElement> cb) {
		postForm(WbConstants.WB_TYPE_APPROVAL, "ajaxSend", data, new TypeToken<ZentevioRestapiRes<JsonElement>>() {
		}, cb);
	}

	/**
	 * The draft reply carries the wbDataId and objId the server assigned, read through this type's
	 * own empty subclass of BaseSaveDraftRet.
	 */
	public void oaApprovalSaveDraft(ApprovalFormData data, HcAsyncTaskPostExe<OaApprovalSaveDraftRet> cb) {
		postForm(WbConstants.WB_TYPE_APPROVAL, "ajaxSaveDraft", data, new TypeToken<ZentevioRestapiRes<OaApprovalSaveDraftRet>>() {
		}, cb);
	}
	public void oaVoteSend(VoteFormData data, HcAsyncTaskPostExe<JsonElement> cb) {
		postForm(WbConstants.WB_TYPE_VOTE, "ajaxSend", data, new TypeToken<ZentevioRestapiRes<JsonElement>>() {
		}, cb);
	}

	public void oaVoteSaveDraft(VoteFormData data, HcAsyncTaskPostExe<OaVoteSaveDraftRet> cb) {
		postForm(WbConstants.WB_TYPE_VOTE, "ajaxSaveDraft", data, new TypeToken<ZentevioRestapiRes<OaVoteSaveDraftRet>>() {
		}, cb);
	}
	public void oaTaskSend(TaskFormData data, HcAsyncTaskPostExe<JsonElement> cb) {
		postForm(WbConstants.WB_TYPE_TASK, "ajaxSend", data, new TypeToken<ZentevioRestapiRes<JsonElement>>() {
		}, cb);
	}

	public void oaTaskSaveDraft(TaskFormData data, HcAsyncTaskPostExe<OaTaskSaveDraftRet> cb) {
		postForm(WbConstants.WB_TYPE_TASK, "ajaxSaveDraft", data, new TypeToken<ZentevioRestapiRes<OaTaskSaveDraftRet>>() {
		}, cb);
	}
	public void oaActivitySend(ActiviyFormData data, HcAsyncTaskPostExe<JsonElement> cb) {
		postForm(WbConstants.WB_TYPE_ACTIVITY, "ajaxSend", data, new TypeToken<ZentevioRestapiRes<JsonElement>>() {
		}, cb);
	}

	public void oaActivitySaveDraft(ActiviyFormData data, HcAsyncTaskPostExe<OaActivitySaveDraftRet> cb) {
		postForm(WbConstants.WB_TYPE_ACTIVITY, "ajaxSaveDraft", data, new TypeToken<ZentevioRestapiRes<OaActivitySaveDraftRet>>() {
		}, cb);
	}
	/**
	 * The attachment, log and comment calls take oaType as a parameter, so one method serves every
	 * OA type. They name the record by the Long oaId rather than by wbDataId.
	 */
	public void oaAttachmentGet(Long oaId, String oaType, HcAsyncTaskPostExe<List<OaAttachmentVo>> cb) {
		post(oaType, "ajaxAttachmentGet", json("oaId", oaId), new TypeToken<ZentevioRestapiRes<List<OaAttachmentVo>>>() {
		}, cb);
	}
	/**
	 * The reply is read as a raw JsonObject, and its keys are not typed here.
	 */
	public void oaAttachmentAppFileGet(Long oaId, String oaType, String fileId, String fileName, HcAsyncTaskPostExe<com.google.gson.JsonObject> cb) {
		post(oaType, "ajaxAttachmentAppFileGet", json("oaId", oaId, "fileId", fileId, "fileName", fileName), new TypeToken<ZentevioRestapiRes<com.google.gson.JsonObject>>() {
		}, cb);
	}
	/**
	 * Every argument is posted under its own key, and null ones still go in as map entries.
	 */
	public void oaAttachmentUpload2Gcd(Long oaId, String oaType, String fileId, String fileName, Long dirId, String appName, String lockKey, Long fid, HcAsyncTaskPostExe<JsonElement> cb) {
		post(oaType, "ajaxAttachmentUpload2Gcd", json("oaId", oaId, "fileId", fileId, "fileName", fileName, "dirId", dirId, "appName", appName, "lockKey", lockKey, "fid", fid), new TypeToken<ZentevioRestapiRes<JsonElement>>() {
		}, cb);
	}
	/**
	 * Sends fileId with both tmpId and oaId, the same pair oaAttachmentUpload uses to name an
	 * unsaved record or a saved one.
	 */
	public void oaAttachmentRemove(String fileId, String tmpId, Long oaId, String oaType, HcAsyncTaskPostExe<JsonElement> cb) {
		post(oaType, "ajaxAttachmentRemove", json("fileId", fileId, "tmpId", tmpId, "oaId", oaId), new TypeToken<ZentevioRestapiRes<JsonElement>>() {
		}, cb);
	}
	/**
	 * Returns a total as a Long for the same oaId and openType that oaLogGet reads page by page.
	 */
	public void oaLogCountGet(Long oaId, String oaType, String openType, HcAsyncTaskPostExe<Long> cb) {
		post(oaType, "ajaxLogCountGet", json("oaId", oaId, "openType", openType), new TypeToken<ZentevioRestapiRes<Long>>() {
		}, cb);
	}
	/**
	 * start and count go to the server unchanged. Paging by 20 means start 0, then 20, then 40,
	 * each with count 20.
	 */
	public void oaLogGet(Long oaId, String oaType, String openType, int start, int count, HcAsyncTaskPostExe<List<OaLogInfo>> cb) {
		post(oaType, "ajaxLogGet", json("oaId", oaId, "openType", openType, "start", start, "count", count), new TypeToken<ZentevioRestapiRes<List<OaLogInfo>>>() {
		}, cb);
	}
	/**
	 * The comment calls add the comment/ sub-path under the record's type.
	 */
	public void oaCommentGet(Long oaId, String oaType, HcAsyncTaskPostExe<List<OaCommentInfo>> cb) {
		post(oaType, "comment/ajaxGet", json("oaId", oaId), new TypeToken<ZentevioRestapiRes<List<OaCommentInfo>>>() {
		}, cb);
	}
	public void oaCommentRead(Long oaId, String oaType, String commentId, HcAsyncTaskPostExe<JsonElement> cb) {
		post(oaType, "comment/ajaxRead", json("oaId", oaId, "commentId", commentId), new TypeToken<ZentevioRestapiRes<JsonElement>>() {
		}, cb);
	}
	public void oaCommentAttachmentGet(Long oaId, String oaType, String commentId, HcAsyncTaskPostExe<List<OaAttachmentVo>> cb) {
		post(oaType, "comment/ajaxAttachmentGet", json("oaId", oaId, "commentId", commentId), new TypeToken<ZentevioRestapiRes<List<OaAttachmentVo>>>() {
		}, cb);
	}
	/**
	 * The text argument is sent under the key content. tmpId names the holder for the reply's
	 * attachments, and wbDataId goes along with oaId.
	 */
	public void oaCommentSend(String tmpId, String wbDataId, Long oaId, String oaType, String text, HcAsyncTaskPostExe<JsonElement> cb) {
		post(oaType, "comment/ajaxSend", json("tmpId", tmpId, "wbDataId", wbDataId, "oaId", oaId, "content", text), new TypeToken<ZentevioRestapiRes<JsonElement>>() {
		}, cb);
	}
	public void oaCommentAttachmentRemove(String fileId, String tmpId, Long oaId, String oaType, HcAsyncTaskPostExe<JsonElement> cb) {
		post(oaType, "comment/ajaxAttachmentRemove", json("fileId", fileId, "tmpId", tmpId, "oaId", oaId), new TypeToken<ZentevioRestapiRes<JsonElement>>() {
		}, cb);
	}

	/**
	 * Attaches a file already in storage (fileId) to the OA record being written (tmpId) or to the
	 * saved one (oaId), at the upload URL the caller names.
	 */
	public void oaAttachmentUpload(String url, String tmpId, Long fileId, String fileName, Long oaId, String oaType,
			HcAsyncTaskPostExe<JsonElement> cb) {
		// Unlike the other calls, oaType travels in the body rather than the path, because url is
		// used whole and urlPre is not prefixed.
		Map<String, Object> json = json("tmpId", tmpId, "fileId", fileId, "fileName", fileName, "oaId", oaId, "oaType",
				oaType);
		HcFactory.getGlobalHc().postAsyn(url, genHcParams(json), new TypeToken<ZentevioRestapiRes<JsonElement>>() {
		}, cb);
	}

	/** What every editor sends: the text, the people, the end time, and the id of the attachments' temporary holder. */
	public static class BaseFormData {
		/**
		 * Gson writes these public fields keyed by field name, so renaming a field changes the key
		 * the server receives.
		 */
		public String name;
		public String content;
		/**
		 * endTime is a String and is sent exactly as the caller formats it.
		 */
		public String endTime;
		public String tmpId;
		/**
		 * The three people lists hold user ids.
		 */
		public List<Long> toUids;
		public List<Long> ccUids;
		public List<Long> bccUids;
	}

	public static class ActiviyFormData extends BaseFormData {
		public Long activityId;
		public String addr;
		public String startTime;
	}

	public static class ApprovalFormData extends BaseFormData {
		public Long approvalId;
	}

	public static class TaskFormData extends BaseFormData {
		public Long taskId;
		public String addr;
		public String priority;
	}

	public static class VoteFormData extends BaseFormData {
		public Long voteId;
		public List<String> options;
		/**
		 * maxVoteNum and the three flags are primitives, so when unset they are sent as 0 and
		 * false rather than left out.
		 */
		public int maxVoteNum;
		public boolean radio;
		public boolean secret;
		public boolean open;
	}

	/** The draft's record in the workbench list and the saved object's id. */
	public static class BaseSaveDraftRet {
		public String wbDataId;
		public Long objId;
	}

	/**
	 * The four empty subclasses exist only to give each type's draft call its own result type.
	 */
	public static class OaActivitySaveDraftRet extends BaseSaveDraftRet {
	}

	public static class OaApprovalSaveDraftRet extends BaseSaveDraftRet {
	}

	public static class OaTaskSaveDraftRet extends BaseSaveDraftRet {
	}

	public static class OaVoteSaveDraftRet extends BaseSaveDraftRet {
	}
}
