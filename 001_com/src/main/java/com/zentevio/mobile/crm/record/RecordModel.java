/*
 * Wraps the server's record, task, comment and attachment endpoints for the mobile client and
 * keeps a shared in-memory cache of what they return. Most request methods build a parameter map
 * and wrap the caller's listener in an inner OnFetchListener. They then post through the global
 * HcFactory client with a PostType ordinal and a TypeToken naming the expected payload. On success
 * the inner listener first merges the result into the maps through assignList or assignDetail, or
 * prunes them after a delete, and only then calls the caller's listener. That way the cache is
 * already current when the caller reads it. The instance is a lazily built singleton that
 * destroyModel drops, so the next getInstance starts with empty maps.
 */
package com.zentevio.mobile.crm.record;

import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.client.ClientModel;
import com.zentevio.mobile.crm.domain.AttachmentVo;
import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.domain.RecordAttachment;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Process-wide cache of records, their attachments (keyed by the record's random) and their case
 * boxes, keyed by record id and filled from server responses. Getters return null for ids no
 * response has carried yet.
 */
public class RecordModel extends BaseModel {

	/**
	 * Attachment lists per record random, replaced list by list from list responses in assignList;
	 * deleteRecordAttachment removes single entries from these same lists.
	 */
	private Map<Long, List<RecordAttachment>> attachmentsMap = new HashMap<Long, List<RecordAttachment>>();
	/**
	 * Latest known copy of each record by id; list responses and the single-record responses of
	 * add, update, status change and case relation delete all overwrite entries here.
	 */
	private Map<Long, Record> recordMap = new HashMap<Long, Record>();
	/**
	 * Case boxes per record id, replaced as whole lists by assignList and trimmed one entry at a
	 * time by deleteRecordCaseRelation.
	 */
	private Map<Long, List<CaseBox>> caseBoxsMap = new HashMap<Long, List<CaseBox>>();// 动态流对应的案例夹

	/**
	 * Created on the first getInstance call and set back to null by destroyModel.
	 */
	private static RecordModel instance = null;

	/**
	 * Returns the stored list itself, so a caller that changes it changes the cache; null until a
	 * list response has carried that key.
	 */
	public List<RecordAttachment> getAttachments(Long recordId) {
		return attachmentsMap.get(recordId);
	}

	public Record get(Long recordId) {
		return recordMap.get(recordId);
	}

	/**
	 * Also the stored list itself, the same one deleteRecordCaseRelation removes entries from.
	 */
	public List<CaseBox> getCaseBoxs(Long recordId) {
		return caseBoxsMap.get(recordId);
	}

	/**
	 * Paths here are appended to CrmConstants.HOST; loadRecord uses IDS_RECORD_URL, while
	 * listRecordForMobile names none of them and takes its path from pager.getUrl().
	 */
	public static final String ASSIGNED_RECORD_URL = "mobile/listTaskAssignedForMobileAction.json";

	public static final String CASEBOX_RECORD_URL = "mobile/listCaseBoxRecordForMobileAction.json";

	public static final String CREATED_RECORD_URL = "mobile/listTaskCreatedForMobileAction.json";

	public static final String IDS_RECORD_URL = "mobile/listRecordByIdsForMobileAction.json";

	/**
	 * 运营动态
	 */
	public static final String RECORDS_URL = "mobile/listRecordForMobileAction.json";

	/**
	 * 根据id获取运营动态
	 */
	public void loadRecord(final Long id, final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				// The cast matches the ListRecord TypeToken given to postAsyn below.
				ListRecord listRecord = (ListRecord) obj;
				assignList(listRecord);
				Record record = null;
				// The server's count, not list.size(), decides whether a record is handed on; a
				// count of 0 gives the caller null, while the cache is still updated from any maps
				// in the response.
				if (listRecord.count > 0) {
					record = listRecord.list.get(0);
				}
				// Reported as LOAD_RECORD whatever posttype the client passed in.
				fetchLsn.onFetch(PostType.LOAD_RECORD.ordinal(), record);
			}

			// Failures never reach fetchLsn here, nor in most other requests of this class; a
			// caller waiting on it gets no call.
			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
			}

			@Override
			public void ohterErr(int httpCode, Exception exception) {
			}

		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		String url = CrmConstants.HOST + IDS_RECORD_URL;

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// The ids endpoint takes text, so a single id is sent as its decimal string, e.g. 42L
		// becomes "42"; id must not be null, since toString is called on it.
		parameters.put("ids", id.toString());

		// The listener list holds only the wrapper, so caching always runs before the caller's
		// onFetch.
		HcFactory.getGlobalHc().postAsyn(
				PostType.LOAD_RECORD.ordinal(),
				url,
				parameters,
				new TypeToken<ZentevioRestapiRes<ListRecord>>() {
				}, fetches);

	}

	/**
	 * Fetches one page for the given pager, caches it through assignList and passes the raw
	 * ListRecord on; unlike most requests here, both failure kinds reach the caller.
	 */
	public void listRecordForMobile(final IRecordPager pager, final int start,
			final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				ListRecord result = (ListRecord) obj;
				assignList(result);
				fetchLsn.onFetch(PostType.LIST_RECORD.ordinal(), obj);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				fetchLsn.statusCodeErr(ret);
			}

			@Override
			public void ohterErr(int httpCode, Exception exception) {
				// Transport errors are wrapped with LIST_RECORD so the caller can tell which
				// request failed.
				fetchLsn.ohterErr(httpCode, new BusinessLevelException(exception.getMessage(), PostType.LIST_RECORD, exception));
			}

		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		// The pager decides both endpoint and filters, so this one method serves every kind of
		// record list.
		String url = CrmConstants.HOST + pager.getUrl();

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// The pager's parameters go in first and start is put after, so the explicit start wins
		// over any start the pager map carries, e.g. RecordPagerUtil's offset 20 with start 40
		// sends 40.
		parameters.putAll(pager.getParamMap());
		parameters.put("start", start);

		HcFactory.getGlobalHc().postAsyn(
				PostType.LIST_RECORD.ordinal(),
				url,
				parameters,
				new TypeToken<ZentevioRestapiRes<ListRecord>>() {
				}, fetches);
	}

	/**
	 * 客户-更多中的相关动态
	 */
	public static final String CLIENT_RECORDS_URL = "mobile/listClientRecordFromTypeForMobileAction.json";

	/**
	 * Pages records related to one client and type; the result goes through an AsyncTaskPostExe
	 * rather than an OnFetchListener, and no PostType is sent.
	 */
	public void listClientRecordFromType(int start, int pageSize,
			long clientId, String type,
			final AsyncTaskPostExe<ZentevioRestapiRes<ListClientRecord>> asyncTaskPostExe) {
		AsyncTaskPostExe<ZentevioRestapiRes<ListClientRecord>> atp = new AsyncTaskPostExe<ZentevioRestapiRes<ListClientRecord>>() {
			@Override
			protected void onPostExecute(
					ZentevioRestapiRes<ListClientRecord> result) {
				// 新增的数据
				ClientModel.getInstance().addAll(result.getData().list);
				// The page's list has been added to ClientModel's cache, not to this model's maps,
				// before the caller's runExecute sees the result.
				asyncTaskPostExe.runExecute(result);
			}
		};

		String url = CrmConstants.HOST + CLIENT_RECORDS_URL;

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("start", start);
		parameters.put("pageSize", pageSize);
		parameters.put("client_id", clientId);
		parameters.put("type", type);
		parameters.put("start", start);

		HcFactory.getGlobalHc().postAsyn(
				url,
				parameters,
				new TypeToken<ZentevioRestapiRes<ListClientRecord>>() {
				}, atp);
	}

	/**
	 * 添加运营动态
	 */
	public void addRecord(Record record, final OnFetchListener fetchLsn) {

		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				// The server answers with the saved record in task; assignDetail caches it by id
				// before the listener runs.
				LoadRecord addRecord = (LoadRecord) obj;
				assignDetail(addRecord);
				fetchLsn.onFetch(PostType.ADD_RECORD.ordinal(), obj);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
			}

			@Override
			public void ohterErr(int httpCode, Exception exception) {

			}

		};

		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		// Default endpoint for a plain record; it is swapped for addTaskAction below when the
		// assigner uid is positive.
		String url = CrmConstants.HOST + "record/addRecordAction.json";

		// atArrs is joined into comma text, e.g. a list of 3 and 7 becomes "3,7"; the client,
		// opportunity, deal and assigner ids are only sent when non-null.
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// 关键性颗粒
		parameters.put("random", record.getRandom());
		parameters.put("content", record.getContent());
		// 动态里面包含图片
		parameters.put("has_attachment", record.getHasAttachment());
		// 最近案例
		parameters.put("caseIds", record.getCaseIds());
		// @用户
		parameters.put("atArr", StringUtils.join(record.getAtArrs(), ","));
		// 关联客户
		if (record.getClientId() != null) {
			parameters.put("client_id", record.getClientId());
		}
		// 关联项目
		if (record.getOpportunityId() != null) {
			parameters.put("opportunity_id", record.getOpportunityId());
		}
		// 关联合同
		if (record.getDealId() != null) {
			parameters.put("deal_id", record.getDealId());
		}

		// 负责人
		if (record.getAssignerUid() != null) {
			parameters.put("assigner_uid", record.getAssignerUid());
		}
		// 签到地址
		parameters.put("record_address", record.getRecordAddress());
		// 经度
		parameters.put("longitude", record.getLongitude());
		// 纬度
		parameters.put("latitude", record.getLatitude());

		// 是否从移动端
		parameters.put("isFromMobile", 1);

		// A positive assigner uid makes the record a task: it goes to addTaskAction with the
		// remind and deadline fields added. An assigner uid of 0 is still sent above as
		// assigner_uid, but the post stays on addRecordAction without those fields.
		if (record.getAssignerUid() != null && record.getAssignerUid() > 0) {
			url = CrmConstants.HOST + "record/addTaskAction.json";
			// 是否提醒
			parameters.put("is_remind", record.getIsRemind());
			// 提前单位
			parameters.put("remind_unit", record.getRemindUnit());
			// 数量
			parameters.put("remind_num", record.getRemindNum());
			// 限定时间
			parameters.put("deadline_date", record.getDeadlineDate());
		}

		HcFactory.getGlobalHc().postAsyn(
				PostType.ADD_RECORD.ordinal(),
				url,
				parameters,
				new TypeToken<ZentevioRestapiRes<LoadRecord>>() {
				}, fetches);

	}

	/**
	 * 修改运营动态
	 */
	public void updateRecord(Record record, final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				LoadRecord updateRecord = (LoadRecord) obj;
				assignDetail(updateRecord);
				fetchLsn.onFetch(PostType.UPDATE_RECORD.ordinal(), obj);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
			}

			@Override
			public void ohterErr(int httpCode, Exception exception) {
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		String url = CrmConstants.HOST + "record/updateRecordAction.json";

		// Unlike addRecord, every key here is sent even when its value is null, atArr is always an
		// empty string, and random and isFromMobile are not sent.
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", record.getId());
		parameters.put("content", record.getContent());
		parameters.put("has_attachment", record.getHasAttachment());
		parameters.put("caseIds", record.getCaseIds());
		parameters.put("atArr", "");
		parameters.put("client_id", record.getClientId());
		parameters.put("opportunity_id", record.getOpportunityId());
		parameters.put("deal_id", record.getDealId());
		parameters.put("assigner_uid", record.getAssignerUid());
		parameters.put("type", record.getType());
		// 签到地址
		parameters.put("record_address", record.getRecordAddress());
		// 经度
		parameters.put("longitude", record.getLongitude());
		// 纬度
		parameters.put("latitude", record.getLatitude());

		// The remind and deadline fields go only with a positive assigner uid, as in addRecord,
		// but the endpoint stays updateRecordAction.
		if (record.getAssignerUid() != null && record.getAssignerUid() > 0) {
			// 是否提醒
			parameters.put("is_remind", record.getIsRemind());
			// 提前单位
			parameters.put("remind_unit", record.getRemindUnit());
			// 数量
			parameters.put("remind_num", record.getRemindNum());
			// 限定时间
			parameters.put("deadline_date", record.getDeadlineDate());
		}

		HcFactory.getGlobalHc().postAsyn(
				PostType.UPDATE_RECORD.ordinal(),
				url,
				parameters,
				new TypeToken<ZentevioRestapiRes<LoadRecord>>() {
				}, fetches);
	}

	/**
	 * 删除动态-案例中的关联信息
	 */
	public void deleteRecordCaseRelation(final long id,
			final OnFetchListener fetchLsn) {
		// The id given to this method is matched against case box ids in the cached list of the
		// record the server returns in task.
		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				LoadRecord detail = (LoadRecord) obj;
				assignDetail(detail);

				// Finds the cached list whose key equals the returned record's id; records with no
				// cached case boxes are left alone.
				for (Iterator<Long> it = caseBoxsMap.keySet().iterator(); it
						.hasNext();) {
					Long recordId = it.next();
					if (detail.task.getId().longValue() == recordId.longValue()) {
						List<CaseBox> cbs = caseBoxsMap.get(recordId);
						int i = 0;
						for (; i < cbs.size(); i++) {
							CaseBox cb = cbs.get(i);
							if (cb.getId() == id) {
								break;
							}
						}
						// i equals cbs.size() when no case box matched, and then nothing is
						// removed; only the first match is taken out.
						if (i < cbs.size()) {
							cbs.remove(i);
						}
						// Stops after the matching key, since an id appears once among the map's
						// keys.
						break;
					}
				}

				fetchLsn.onFetch(PostType.DELETE_RECORD_CASEBOX.ordinal(), obj);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
			}

			@Override
			public void ohterErr(int httpCode, Exception exception) {
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		String url = CrmConstants.HOST + "caseBox/deleteRecordCaseRelationAction.json";

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", id);

		HcFactory.getGlobalHc().postAsyn(
				PostType.DELETE_RECORD_CASEBOX.ordinal(), url, parameters,
				new TypeToken<ZentevioRestapiRes<LoadRecord>>() {
				}, fetches);
	}

	/**
	 * Passes the ListRecordCaseBox response straight on without caching it; ids is sent unchanged
	 * under recordIds.
	 */
	public void listCaseBoxByRecordIds(final String ids,
			final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				fetchLsn.onFetch(PostType.LIST_RECORD_CASEBOX.ordinal(), obj);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
			}

			@Override
			public void ohterErr(int httpCode, Exception exception) {
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		String url = CrmConstants.HOST + "caseBox/listCaseBoxByRecordIdsAction.json";

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("recordIds", ids);

		HcFactory.getGlobalHc().postAsyn(
				PostType.LIST_RECORD_CASEBOX.ordinal(),
				url,
				parameters,
				new TypeToken<ZentevioRestapiRes<ListRecordCaseBox>>() {
				}, fetches);
	}

	/**
	 * Sends only the id and the taskStatus already set on the record, then caches the server's
	 * copy.
	 */
	public void changeTaskStatus(final Record record, final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				LoadRecord changedRecord = (LoadRecord) obj;
				assignDetail(changedRecord);
				fetchLsn.onFetch(PostType.CHANGE_RECORD.ordinal(), obj);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				// Status-code errors take the same path as transport errors, with a null
				// exception.
				ohterErr(ret.getHttpCode(), null);
			}

			// A failure is handed on as CHANGE_RECORD, with the record's id as the message, so the
			// listener can put the status back.
			@Override
			public void ohterErr(int httpCode, Exception exception) {
				fetchLsn.ohterErr(httpCode, new BusinessLevelException(String.valueOf(record.getId()), PostType.CHANGE_RECORD, exception));
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		String url = CrmConstants.HOST + "record/changeTaskStatusAction.json";

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", record.getId());
		parameters.put("taskStatus", record.getTaskStatus());

		HcFactory.getGlobalHc().postAsyn(
				PostType.CHANGE_RECORD.ordinal(),
				url,
				parameters,
				new TypeToken<ZentevioRestapiRes<LoadRecord>>() {
				}, fetches);
	}

	/**
	 * 运营动为预添加图片
	 */
	public void uploadSuccessAttachment(final Record record,
			final AttachmentVo attachmentVo,
			final OnFetchListener fetchLsn) {
		// Registers an already uploaded file as an attachment of the record with the given random;
		// the returned attachment is passed on but not added to attachmentsMap.
		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				UploadAttachment ua = (UploadAttachment) obj;
				RecordAttachment attachment = ua.attachment;
				// fetchLsn may be null here and in the other attachment calls; each callback then
				// does nothing.
				if (fetchLsn != null) {
					fetchLsn.onFetch(PostType.UPLOAD_ATT.ordinal(), attachment);
				}
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				ohterErr(ret.getHttpCode(), null);
			}

			// A failure is handed on with the attachment's random as the message, so the listener
			// can tell which upload failed.
			@Override
			public void ohterErr(int httpCode, Exception exception) {
				if (fetchLsn != null) {
					fetchLsn.ohterErr(httpCode, new BusinessLevelException(String.valueOf(attachmentVo.random), PostType.UPLOAD_ATT, exception));
				}
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		String url = CrmConstants.HOST + "attachment/upload2AppFromLocalRecordAttachmentAction.json";
		// The file fields come from attachmentVo; recordRandom ties the attachment to the record,
		// and random identifies the attachment itself.
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pId", attachmentVo.filePid);
		parameters.put("name", attachmentVo.getName());
		parameters.put("suffix", attachmentVo.ext);
		parameters.put("size", attachmentVo.size);
		parameters.put("fid", attachmentVo.fileId);
		parameters.put("recordRandom", record.getRandom());
		parameters.put("random", attachmentVo.random);
		parameters.put("type", attachmentVo.type);
		parameters.put("path", attachmentVo.path);

		HcFactory.getGlobalHc().postAsyn(
				PostType.UPLOAD_ATT.ordinal(),
				url,
				parameters,
				new TypeToken<ZentevioRestapiRes<UploadAttachment>>() {
				}, fetches);
	}

	/**
	 * 删除动态-图片
	 */
	public void deleteRecordAttachment(final long id,
			final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				if (fetchLsn != null) {
					// The id alone does not say which record owns the attachment, so every cached
					// list is scanned; in each list only the first match is removed, and the scan
					// goes on through the rest.
					for (Iterator<Long> it = attachmentsMap.keySet().iterator(); it
							.hasNext();) {
						Long recordId = it.next();
						List<RecordAttachment> atts = attachmentsMap
								.get(recordId);
						for (int i = 0; i < atts.size(); i++) {
							RecordAttachment att = atts.get(i);
							if (att.getId() == id) {
								atts.remove(i);
								break;
							}
						}
					}

					// DEL_ATT is reported with the raw map response.
					fetchLsn.onFetch(PostType.DEL_ATT.ordinal(), obj);
				}
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
			}

			@Override
			public void ohterErr(int httpCode, Exception exception) {
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		String url = CrmConstants.HOST + "attachment/deleteRecordAttachmentAction.json";

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", id);

		// This overload takes an extra true flag and expects a plain map payload.
		HcFactory.getGlobalHc().postAsyn(
				PostType.DEL_ATT.ordinal(),
				url,
				true,
				parameters,
				new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
				}, fetches);
	}

	/**
	 * 文件管理系统中下载
	 */
	public void copyFromGcdAttachment(Map<String, Object> parameters,
				final OnFetchListener fetchLsn) {
		// The caller builds the whole parameter map and should include random, which names the
		// attachment in failure messages; without that key the message is the text "null".
		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				UploadAttachment ua = (UploadAttachment) obj;
				RecordAttachment attachment = ua.attachment;
				if (fetchLsn != null) {
					fetchLsn.onFetch(PostType.UPLOAD_ATT_GCD.ordinal(), attachment);
				}
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				ohterErr(ret.getHttpCode(), null);
			}

			// As in uploadSuccessAttachment, a failure names the attachment by its random.
			@Override
			public void ohterErr(int httpCode, Exception exception) {
				if (fetchLsn != null) {
					fetchLsn.ohterErr(httpCode, new BusinessLevelException(String.valueOf(parameters.get("random")), PostType.UPLOAD_ATT_GCD, exception));
				}
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		String url = CrmConstants.HOST + "attachment/upload2AppFromGcdRecordAttachmentAction.json";

        HcFactory.getGlobalHc().postAsyn(
                PostType.UPLOAD_ATT_GCD.ordinal(),
                url,
                parameters,
                new TypeToken<ZentevioRestapiRes<UploadAttachment>>() {
                }, fetches);
	}

	/**
	 * 保存到文件管理系统
	 */
	public void save2GcdRecordAttachment(final Long id, final Long pId,
			final OnFetchListener fetchLsn) {
		// Passes the SaveFile response on unchanged; no cached map changes.
		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				if (fetchLsn != null) {
					fetchLsn.onFetch(PostType.SAVE_ATT_GCD.ordinal(), obj);
				}

			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
			}

			@Override
			public void ohterErr(int httpCode, Exception exception) {
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", id);
		parameters.put("pId", pId);

		String url = CrmConstants.HOST + "attachment/save2GcdRecordAttachmentAction.json";

		HcFactory.getGlobalHc()
				.postAsyn(
						PostType.SAVE_ATT_GCD.ordinal(),
						url,
						parameters,
						new TypeToken<ZentevioRestapiRes<SaveFile>>() {
						}, fetches);
	}

	/**
	 * 动态评论
	 */
	public void listCommentByRecordId(final long id,
			final OnFetchListener fetchLsn) {
		// Comments are not cached; the ListComment response goes straight to the listener.
		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				fetchLsn.onFetch(PostType.LIST_COMMENT.ordinal(), obj);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
			}

			@Override
			public void ohterErr(int httpCode, Exception exception) {
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		String url = CrmConstants.HOST + "comment/listCommentByRecordIdAction.json";

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("recordId", id);

		HcFactory.getGlobalHc().postAsyn(
				PostType.LIST_COMMENT.ordinal(),
				url,
				parameters,
				new TypeToken<ZentevioRestapiRes<ListComment>>() {
				}, fetches);

	}

	public void addCommentd(long recordId, long recordCreatorUid,
			String discuss, OnFetchListener fetchLsn) {
		// Zeros for commentId and commentCreatorUid make a top-level comment, since the longer
		// overload sends those keys only when positive.
		addCommentd(recordId, recordCreatorUid, 0, 0, discuss, fetchLsn);
	}

	public void addCommentd(long recordId, long recordCreatorUid,
			long commentId, long commentCreatorUid, final String discuss,
			final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				fetchLsn.onFetch(PostType.COMMENT.ordinal(), obj);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				ohterErr(ret.getHttpCode(), null);
			}

			// A failure is handed on as COMMENT, with the comment's text as the message, so the
			// listener can give the text back.
			@Override
			public void ohterErr(int httpCode, Exception exception) {
				fetchLsn.ohterErr(httpCode, new BusinessLevelException(discuss, PostType.COMMENT, exception));
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		String url = CrmConstants.HOST + "comment/addCommentdAction.json";

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("recordId", recordId);
		parameters.put("recordCreatorUid", recordCreatorUid);
		parameters.put("content", discuss);

		// Each reply key is checked on its own, so one can be sent without the other.
		if (commentId > 0) {
			parameters.put("commentId", commentId);
		}
		if (commentCreatorUid > 0) {
			parameters.put("commentCreatorUid", commentCreatorUid);
		}
		HcFactory.getGlobalHc().postAsyn(
				PostType.COMMENT.ordinal(),
				url,
				parameters,
				new TypeToken<ZentevioRestapiRes<AddComment>>() {
				}, fetches);

	}

	/**
	 * Expects the same AddComment payload type as addCommentd and passes it on as DEL_COMMENT.
	 */
	public void deleteCommentd(long id, final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				fetchLsn.onFetch(PostType.DEL_COMMENT.ordinal(), obj);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
			}

			@Override
			public void ohterErr(int httpCode, Exception exception) {
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		String url = CrmConstants.HOST + "comment/deleteCommentdAction.json";

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", id);

		HcFactory.getGlobalHc().postAsyn(
				PostType.DEL_COMMENT.ordinal(),
				url,
				parameters,
				new TypeToken<ZentevioRestapiRes<AddComment>>() {
				}, fetches);

	}

	/**
	 * 获取可以@的人
	 */
	public void listAtUid(long id, String type, final OnFetchListener fetchLsn) {
		// Fetches the users that can be @-mentioned for the given id and type, reported as
		// MANAGEDUID.
		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {
				fetchLsn.onFetch(PostType.MANAGEDUID.ordinal(), obj);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
			}

			@Override
			public void ohterErr(int httpCode, Exception exception) {
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		String url = CrmConstants.HOST + "mobile/listAtUidByTypeAction.json";

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", id);
		parameters.put("type", type);

		HcFactory.getGlobalHc().postAsyn(
				PostType.MANAGEDUID.ordinal(),
				url,
				parameters,
				new TypeToken<ZentevioRestapiRes<AtUser>>() {
				}, fetches);

	}

	@Override
	public void destroyModel() {
		// Only drops the singleton reference; a caller still holding the old instance keeps its
		// maps, while the next getInstance builds a fresh, empty one.
		instance = null;
	}

	/**
	 * Any part of the response may be null and is then skipped. putAll replaces whole lists per
	 * record random or id, and records with the same id overwrite earlier ones.
	 */
	private void assignList(ListRecord listRecord) {
		if (listRecord != null) {
			if (listRecord.attachmentResultMap != null) {
				attachmentsMap.putAll(listRecord.attachmentResultMap);
			}
			if (listRecord.recordIdCaseBoxMap != null) {
				caseBoxsMap.putAll(listRecord.recordIdCaseBoxMap);
			}
			if (listRecord.list != null) {
				for (Record record : listRecord.list) {
					recordMap.put(record.getId(), record);
				}
			}
		}
	}

	/**
	 * Caches the single record carried in task, replacing any earlier copy with that id;
	 * attachments and case boxes are left as they are.
	 */
	private void assignDetail(LoadRecord loadRecord) {
		if (loadRecord != null && loadRecord.task != null) {
			recordMap.put(loadRecord.task.getId(), loadRecord.task);
		}
	}

	/**
	 * Synchronized so concurrent first calls build only one instance.
	 */
	public static synchronized RecordModel getInstance() {
		if (instance == null) {
			instance = new RecordModel();
		}
		return instance;
	}

}
