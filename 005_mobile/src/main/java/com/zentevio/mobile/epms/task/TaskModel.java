/*
 * Wraps the task-related server calls of the mobile project client behind one shared model
 * instance, which getInstance creates and destroyModel resets. Each request method fills a
 * parameter map, appends an action name to EpmsConstants.HOST, and posts the request through the
 * global HcFactory client with a PostType ordinal and a Gson TypeToken that picks the reply type.
 * A private OnFetchListener receives the parsed reply, may update shared state, and then calls the
 * caller's listener with its own PostType ordinal and a result. That result is the reply, a piece
 * of it, or an object built locally. A task cache keyed by id is filled by loadTask and
 * saveOrUpdateTask, cleared per id by deleteTask and read by getTask, while listRunningTask feeds
 * projects into ProjectModel instead.
 */
package com.zentevio.mobile.epms.task;

import android.text.format.DateFormat;
import android.util.Log;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.BusinessLevelException;
import com.zentevio.mobile.epms.EpmsConstants;
import com.zentevio.mobile.epms.EpmsRestapiRes;
import com.zentevio.mobile.epms.ITask;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.domain.Attachment;
import com.zentevio.mobile.epms.domain.AttachmentVo;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.project.ProjectModel;
import com.zentevio.mobile.epms.project.ProjectNodeView;
import com.zentevio.mobile.epms.running.ListRunningTask;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Task Model，用来包裹对任务的各种操作
 * 
 */
public class TaskModel extends BaseModel{

	/**
	 * Shared instance created lazily by getInstance. destroyModel sets it back to null, so the
	 * next getInstance builds a fresh model whose task cache is empty.
	 */
	private static TaskModel instance = null;

	/**
	 * Tasks keyed by id, taken from the replies of successful loadTask and saveOrUpdateTask calls.
	 * An entry stays until deleteTask succeeds for that id or the model is replaced, and nothing
	 * here refreshes it, so it holds whatever the last storing reply returned.
	 */
	private Map<Long, Task> mTasksCache = new HashMap<Long, Task>();
	
	/**
	 * 获取缓存的任务
	 * @param tId 任务id
	 * @return Task
	 */
	public Task getTask(Long tId){
		// Returns null for any id not yet stored by a successful load or save reply, or already
		// removed by deleteTask. It only reads the map and never starts a request.
		return this.mTasksCache.get(tId);
	}
	
	/**
	 * Posts tId and pCreatorUid to the loadTask action. On success it caches the reply's root
	 * task, then passes the whole LoadTask reply to fetchLsn under LOAD_TASK. Both error callbacks
	 * are empty, so fetchLsn hears only of success.
	 */
	public void loadTask(long tId, long pCreatorUid, final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {
			public void onFetch(int posttype, Object loadTask) {
				// The cast matches the EpmsRestapiRes<LoadTask> TypeToken given to postAsyn below,
				// so the two must be changed together.
				LoadTask lt = (LoadTask) loadTask;
				// 成功加载完成任务后，缓存该任务！
				mTasksCache.put(lt.root.getId(), lt.root);
				fetchLsn.onFetch(PostType.LOAD_TASK.ordinal(), loadTask);
			}
			public void ohterErr(int httpCode, Exception e) {
			};
			public void statusCodeErr(ZentevioRestapiRes ret) {
			};
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "loadTask";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("tId", tId);
		parameters.put("pCreatorUid", pCreatorUid);
		HcFactory
		.getGlobalHc()
		.postAsyn(
				PostType.LOAD_TASK.ordinal(),
				url,
				parameters,
				new TypeToken<EpmsRestapiRes<LoadTask>>() {
				}, fetches);
	}
	
	
	/**
	 * Sends the same loadTask action and parameters as loadTask, but tags the call
	 * LOAD_PARENT_TASK and leaves the task cache untouched. fetchLsn receives the unchanged
	 * LoadTask reply, and failures reach no callback.
	 */
	public void loadParentTask(long tId, long pCreatorUid, final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {
			public void onFetch(int posttype, Object loadTask) {
				fetchLsn.onFetch(PostType.LOAD_PARENT_TASK.ordinal(), loadTask);
			}
			public void ohterErr(int httpCode, Exception e) {
			};
			public void statusCodeErr(ZentevioRestapiRes ret) {
			};
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "loadTask";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("tId", tId);
		parameters.put("pCreatorUid", pCreatorUid);
		HcFactory
		.getGlobalHc()
		.postAsyn(
				PostType.LOAD_PARENT_TASK.ordinal(),
				url,
				parameters,
				new TypeToken<EpmsRestapiRes<LoadTask>>() {
				}, fetches);
	}
	
	/**
	 * Asks listCurrentRunningTask for the running work of uid, filtered by type, with
	 * responsibleProject and executeTask always set to true. On success, every project in the
	 * reply's pResult and parentProjectMap is registered with ProjectModel before fetchLsn gets
	 * the ListRunningTask reply. Both kinds of error are passed on unchanged.
	 */
	public void listRunningTask(final OnFetchListener fetchLsn,String type,Long uid) {
		OnFetchListener fonFetch = new OnFetchListener() {
			public void onFetch(int posttype, Object obj) {
				ListRunningTask rtask = (ListRunningTask) obj;
				//添加项目到缓存ProjectModel里
				Map<Long,Project> map = new HashMap<Long, Project>();
				if(rtask.pResult != null)
					map.putAll(rtask.pResult);
				if(rtask.parentProjectMap != null)
					map.putAll(rtask.parentProjectMap);
				// When both maps are null or empty, no project is added, but fetchLsn is still
				// called with the reply.
				if(map != null && map.size() > 0){
					Iterator<Long> keys = map.keySet().iterator();
					while(keys.hasNext()){
						Project p = map.get(keys.next());
						// Registering through ProjectModel lets later lookups by project id, such
						// as the one in goToTaskActivity, find these projects.
						ProjectModel.getInstance().addProject(p);
					}
				}
				fetchLsn.onFetch(PostType.LOAD_RUNNINGTASK.ordinal(), obj);
			}
			public void ohterErr(int httpCode, Exception e) {
				fetchLsn.ohterErr(httpCode, e);
			};
			public void statusCodeErr(ZentevioRestapiRes ret) {
				fetchLsn.statusCodeErr(ret);
			};
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		// fetchLsn is called only from fonFetch above, which forwards errors as well.
		String url = EpmsConstants.HOST + "listCurrentRunningTask";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("type", type);
		parameters.put("responsibleProject", true);
		parameters.put("executeTask", true); 
		parameters.put("uid", uid);
		HcFactory
		.getGlobalHc()
		.postAsyn(
				PostType.LOAD_RUNNINGTASK.ordinal(),
				url,
				parameters,
				new TypeToken<EpmsRestapiRes<ListRunningTask>>() {
				}, fetches);
		
	}
	
	/**
	 * Requests one page of the task's news log from listNewsLog. type is fixed to task and the
	 * page size to 10, while currentPage, start and isFromPager are passed on as given. The
	 * ListNewsLog reply goes to fetchLsn under LOAD_LOGS, and failures reach no callback.
	 */
	public void loadLogs(long pId, long tId, long pCreatorUid, final OnFetchListener fetchLsn,
			long currentPage, boolean isFromPager, long start) {
		OnFetchListener fonFetch = new OnFetchListener() {
			public void onFetch(int posttype, Object obj) {
				fetchLsn.onFetch(PostType.LOAD_LOGS.ordinal(), obj);
			}
			public void ohterErr(int httpCode, Exception e) {
			};
			public void statusCodeErr(ZentevioRestapiRes ret) {
			};
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "listNewsLog";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pId", pId);
		parameters.put("tId", tId);
		parameters.put("pCreatorUid", pCreatorUid);
		parameters.put("type", "task");
		parameters.put("start", start);
		// The caller cannot change the page size. It is the same fixed 10 that loadAttachment
		// sends.
		parameters.put("pageSize", 10);
		parameters.put("currentPage", currentPage);
		parameters.put("isFromPager", isFromPager);
		
		HcFactory.getGlobalHc().postAsyn(PostType.LOAD_LOGS.ordinal(), url,
						parameters, new TypeToken<EpmsRestapiRes<ListNewsLog>>() {
						}, fetches);
	}
	
	
	/**
	 * Uses the same paging fields as loadLogs, without type or isFromPager, against
	 * listAttachment. The ListAttachment reply goes to fetchLsn under LOAD_ATTACHMENT, and
	 * failures reach no callback.
	 */
	public void loadAttachment(long pId, long tId, long pCreatorUid, 
			long currentPage,long start, final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {
			public void onFetch(int posttype, Object obj) {
				fetchLsn.onFetch(PostType.LOAD_ATTACHMENT.ordinal(), obj);
			}
			public void ohterErr(int httpCode, Exception e) {
			};
			public void statusCodeErr(ZentevioRestapiRes ret) {
			};
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "listAttachment";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pId", pId);
		parameters.put("tId", tId);
		parameters.put("pCreatorUid", pCreatorUid);
		parameters.put("start", start);
		parameters.put("pageSize", 10);
		parameters.put("currentPage", currentPage);
		
		HcFactory.getGlobalHc().postAsyn(
							PostType.LOAD_ATTACHMENT.ordinal(),
							url,
							parameters,
							new TypeToken<EpmsRestapiRes<ListAttachment>>() {
							}, fetches);
	}
	
	// 添加日志
	public void addCommentNewsLog(long pId, long tId, long pCreatorUid,
			String comment, String atArr,final OnFetchListener fetchLsn) {
		// Posts the comment and the atArr string to addCommentNewsLog. The reply is parsed as a
		// plain Object and dropped, and fetchLsn receives null under ADD_LOG, so the new log entry
		// is not handed back to the caller.
		OnFetchListener fonFetch = new OnFetchListener() {
			public void onFetch(int posttype, Object obj) {
				fetchLsn.onFetch(PostType.ADD_LOG.ordinal(), null);
			}
			public void ohterErr(int httpCode, Exception e) {
			};
			public void statusCodeErr(ZentevioRestapiRes ret) {
			};
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "addCommentNewsLog";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pId", pId);
		parameters.put("tId", tId);
		parameters.put("pCreatorUid", pCreatorUid);
		parameters.put("comment", comment);
		parameters.put("atArr", atArr);
		HcFactory
		.getGlobalHc()
		.postAsyn(
				PostType.ADD_LOG.ordinal(),
				url,
				parameters,
				new TypeToken<EpmsRestapiRes<Object>>() {
				}, fetches);
	}
	
	// 删除评论日志
	public void deleteCommentNewsLog(final long id, long tId, long pCreatorUid, final OnFetchListener fetchLsn) {
		// Unlike the add path, both kinds of error here reach fetchLsn unchanged.
		OnFetchListener fonFetch = new OnFetchListener() {
			public void onFetch(int posttype, Object obj) {
				// The reply is ignored, and the id captured from the arguments is returned
				// instead, which tells the listener which log entry was deleted.
				fetchLsn.onFetch(PostType.DELETE_LOG.ordinal(), id);
			}
			public void ohterErr(int httpCode, Exception e) {
				fetchLsn.ohterErr(httpCode, e);
			};
			public void statusCodeErr(ZentevioRestapiRes ret) {
				fetchLsn.statusCodeErr(ret);
			};
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "deleteCommentNewsLog";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", id);
		parameters.put("tId", tId);
		parameters.put("pCreatorUid", pCreatorUid);
		HcFactory.getGlobalHc()
				.postAsyn(PostType.DELETE_LOG.ordinal(), url, parameters,
						new TypeToken<EpmsRestapiRes<Object>>() {
						}, fetches);

	}
	
	/**
	 * Posts the new progress for task id to changeProgressTask and gives fetchLsn only the root
	 * Task of the LoadTask reply, under CHANGE_PROGRESS. That task is not written into the cache,
	 * so getTask keeps returning the copy stored before the change. Failures reach no callback.
	 */
	public void changeProgressTask(long id,long pCreatorUid, int progress,final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {
			public void onFetch(int posttype,Object obj) {
				// The cast relies on the EpmsRestapiRes<LoadTask> TypeToken below. A reply with a
				// null root would pass null to the listener.
				LoadTask loadTask = (LoadTask) obj;
				fetchLsn.onFetch(PostType.CHANGE_PROGRESS.ordinal(),loadTask.root);
			}
			public void ohterErr(int httpCode, Exception e) {
			};
			public void statusCodeErr(ZentevioRestapiRes ret) {
			};
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "changeProgressTask";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", id);
		parameters.put("PCreatorUid", pCreatorUid);
		parameters.put("progress", progress);
		HcFactory
		.getGlobalHc()
		.postAsyn(
				PostType.CHANGE_PROGRESS.ordinal(),
				url,
				parameters,
				new TypeToken<EpmsRestapiRes<LoadTask>>() {
				}, fetches);
	}
	
	/**
	 * Sends a task to saveOrUpdateTask. id, tParentId and TVersion are added only when non-null,
	 * so a Task without an id is posted with no id key. The root of the LoadTask reply replaces
	 * any cached copy under its id and is passed alone to fetchLsn under SAVE_TASK.
	 */
	public void saveOrUpdateTask(Task task, final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {
			public void onFetch(int posttype, Object obj) {
				// This local shadows the task parameter, so from here on task is the server's
				// copy, not the one that was passed in.
				Task task = ((LoadTask) obj).root;
				// 成功加载完成任务后，缓存该任务！
				mTasksCache.put(task.getId(), task);
				fetchLsn.onFetch(PostType.SAVE_TASK.ordinal(), task);
			}
			public void ohterErr(int httpCode, Exception e) {
			};
			public void statusCodeErr(ZentevioRestapiRes ret) {
			};
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "saveOrUpdateTask";
		HashMap<String, Object> parameters = new HashMap<String, Object>();

		if(task.getId()!=null)parameters.put("id", task.getId());
		if(task.gettParentId()!=null)parameters.put("tParentId", task.gettParentId());
		if(task.gettVersion()!=null)parameters.put("TVersion", task.gettVersion());
		
		// Most of the remaining fields are put into the map even when their value is null. Only
		// the ids above and the two dates below are skipped when null.
		parameters.put("PCreatorUid", task.getpCreatorUid());
		parameters.put("PCreatorUname", task.getpCreatorUname());
		parameters.put("PId", task.getpId());
		parameters.put("PName", task.getpName());
		parameters.put("TAddress", task.gettAddress());
		parameters.put("TAssignerName", task.gettAssignerName());
		String assignerIds = task.gettAssignerId();
		// Removes one leading comma. For example, ",12,34" becomes "12,34". Only the first
		// character is checked, so ",,5" becomes ",5", and commas elsewhere are kept.
		if(assignerIds != null && assignerIds.indexOf(",")==0)
		assignerIds = assignerIds.substring(1);
		parameters.put("TAssignerIds", assignerIds);
		parameters.put("TCopyUname", task.gettCopyUname());
		String copyUIds = task.gettCopyUid();
		// Applies the same single leading-comma trim as the assigner ids.
		if(copyUIds != null && copyUIds.indexOf(",")==0)
			copyUIds = copyUIds.substring(1);
		parameters.put("TCopyUid", copyUIds);
		
		// The deadline and start time are sent as text in Android DateFormat's "yyyy-MM-dd kk:mm"
		// pattern, giving the date followed by hour and minute.
		if(task.gettDeadline()!=null)parameters.put("TDeadline", DateFormat.format("yyyy-MM-dd kk:mm", task.gettDeadline()));
		if(task.gettStartTime()!=null)parameters.put("startTime", DateFormat.format("yyyy-MM-dd kk:mm", task.gettStartTime()));
		parameters.put("TMilestoneId", task.gettMilestoneId());
		parameters.put("TMilestoneName", task.gettMilestoneName());
		parameters.put("TName", task.gettName());
		parameters.put("TPriovity", task.gettPriovity());
		parameters.put("TRemarks", task.gettRemarks());
		parameters.put("taskAttachmentRandon", task.gettAttRandom());
		HcFactory
		.getGlobalHc()
		.postAsyn(
				PostType.SAVE_TASK.ordinal(),
				url,
				parameters,
				new TypeToken<EpmsRestapiRes<LoadTask>>() {
				}, fetches);
	}

	/**
	 * 在更新任务的时候
	 * 成功上传附件列表，更新task的attachment
	 * @param tId
	 * @param pCreatorUid
	 * @param attachmentList
	 * @param fetchLsn
	 */
	public void uploadListSuccessAttachment(long tId, long pCreatorUid,
			String attachmentList, final OnFetchListener fetchLsn) {
		// Reports the attachmentList string for task tId to uploadListSuccessAttachment. The Task
		// reply is ignored, and fetchLsn, which may be null, receives null under UPLOAD_LIST_ATT.
		// Failures reach no callback.
		OnFetchListener fonFetch = new OnFetchListener() {
			public void onFetch(int posttype, Object obj) {
				if(fetchLsn!=null)fetchLsn.onFetch(PostType.UPLOAD_LIST_ATT.ordinal(), null);
			}
			public void ohterErr(int httpCode, Exception e) {
			};
			public void statusCodeErr(ZentevioRestapiRes ret) {
			};
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "uploadListSuccessAttachment";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pCreatorUid", pCreatorUid);
		parameters.put("tId", tId);
		parameters.put("attachmentList", attachmentList);
		
		HcFactory
		.getGlobalHc()
		.postAsyn(
				PostType.UPLOAD_LIST_ATT.ordinal(),
				url,
				parameters,
				new TypeToken<EpmsRestapiRes<Task>>() {}, fetches);
	}

	/**
	 * 删除任务
	 * @param id
	 * @param pId
	 * @param pCreatorUid
	 * @param fetchLsn
	 */
	public void deleteTask(final long id, long pId, long pCreatorUid, final OnFetchListener fetchLsn) {
		// fetchLsn may be null here. When the request fails, neither callback does anything, so
		// the cache entry for id remains.
		OnFetchListener fonFetch = new OnFetchListener() {
			public void onFetch(int posttype, Object obj) {
				// The cached task is removed whether or not a listener was given.
				// 删除TaskModel缓存
				mTasksCache.remove(id);
				if(fetchLsn!=null){
					fetchLsn.onFetch(PostType.DELETE_TASK.ordinal(), null);
				}
			}
			public void ohterErr(int httpCode, Exception e) {
			};
			public void statusCodeErr(ZentevioRestapiRes ret) {
			};
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "deleteTask";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pCreatorUid", pCreatorUid);
		parameters.put("pId", pId);
		parameters.put("id", id);
		HcFactory
		.getGlobalHc()
		.postAsyn(
				PostType.DELETE_TASK.ordinal(),
				url,
				parameters,
				new TypeToken<EpmsRestapiRes<Task>>() {}, fetches);
	}
	/**
	 * 成功获取到文件id、大小等数据后，保存数据库操作
	 * @param task
	 * @param attachmentVo
	 * @param fetchLsn
	 */
	public void uploadSuccessAttachment(Task task, AttachmentVo attachmentVo, final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {
			public void onFetch(int posttype, Object obj) {
				Attachment attachment = ((UploadAttachment) obj).attachment;
				if(fetchLsn!=null)fetchLsn.onFetch(PostType.UPLOAD_ATT.ordinal(), attachment);
			}
			public void ohterErr(int httpCode, Exception e) {
			};
			public void statusCodeErr(ZentevioRestapiRes ret) {
			};
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "uploadSuccessAttachment";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pCreatorUid", attachmentVo.pCreatorUid);
		parameters.put("pId", attachmentVo.pId);
		parameters.put("fileName", attachmentVo.getName());
		parameters.put("fileSuffix", attachmentVo.ext);
		parameters.put("fileSize", attachmentVo.size);
		parameters.put("fileId", attachmentVo.fileId);
		parameters.put("filePid", attachmentVo.filePid);
		parameters.put("random", attachmentVo.random);
		parameters.put("type", attachmentVo.attType);
		
		parameters.put("tId", attachmentVo.tId);
		// task is dereferenced here, so it must be non-null even though attachmentVo already
		// supplies tId.
		parameters.put("taskId", task.getId());
		
		HcFactory
		.getGlobalHc()
		.postAsyn(
				PostType.UPLOAD_ATT.ordinal(),
				url,
				parameters,
				new TypeToken<EpmsRestapiRes<UploadAttachment>>() {}, fetches);
	}
	
	/**
	 * 添加从网盘选择的文件
	 * @param parameters
	 * @param fetchLsn
	 */
	public void copyFromGcdAttachment(Map<String, Object> parameters, final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {
			public void onFetch(int posttype, Object obj) {
				Attachment attachment = ((UploadAttachment) obj).attachment;
				if(fetchLsn!=null)fetchLsn.onFetch(PostType.UPLOAD_ATT.ordinal(), attachment);
			}
			public void ohterErr(int httpCode, Exception e) {
			};
			public void statusCodeErr(ZentevioRestapiRes ret) {
			};
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "copyFromGcdAttachment";
		HcFactory
		.getGlobalHc()
		.postAsyn(
				PostType.UPLOAD_ATT.ordinal(),
				url,
				parameters,
				new TypeToken<EpmsRestapiRes<UploadAttachment>>() {}, fetches);
	}
	
	/**
	 * 在修改任务的时候，点击删除附件
	 * @param pId
	 * @param tId
	 * @param pCreatorUid
	 * @param itemId
	 * @param fetchLsn
	 */
    public void deleteAttachment(final long pId, final long tId, final long pCreatorUid, 
    		final long itemId,final OnFetchListener fetchLsn) {
		// On success, an Attachment is rebuilt from the four request values rather than read from
		// the reply. It carries only id, pId, tId and pCreatorUid. fetchLsn may be null, and
		// failures reach no callback.
		OnFetchListener fonFetch = new OnFetchListener() {
			public void onFetch(int posttype, Object obj) {
				Attachment attachment = new Attachment();
				attachment.setId(itemId);
				attachment.setpId(pId);
				attachment.settId(tId);
				attachment.setpCreatorUid(pCreatorUid);
				if(fetchLsn!=null)fetchLsn.onFetch(PostType.DELETE_ATT.ordinal(), attachment);
			}
			public void ohterErr(int httpCode, Exception e) {
			};
			public void statusCodeErr(ZentevioRestapiRes ret) {
			};
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "deleteAttachment";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pCreatorUid", pCreatorUid);
		parameters.put("pId", pId);
		parameters.put("tId", tId);
		parameters.put("itemId", itemId);
		HcFactory
		.getGlobalHc()
		.postAsyn(
				PostType.DELETE_ATT.ordinal(),
				url,
				parameters,
				new TypeToken<EpmsRestapiRes<UploadAttachment>>() {}, fetches);
	}

	/**
	 * 检查任务的附件json（附件文件存在的情况下）
	 * @param UUID
	 * @param tIds
	 * @param pCreatorUid
	 * @param fetchLsn
	 */
	public void checkTaskAttachment(final String UUID,String tIds, Long pCreatorUid, 
			final OnFetchListener fetchLsn){
		// The request UUID is copied onto the result and into every BusinessLevelException, so the
		// caller can match each reply or failure to its request.
		OnFetchListener fonFetch = new OnFetchListener() {
			public void onFetch(int posttype, Object obj) {
				CheckTaskAttachment check = (CheckTaskAttachment) obj;
				if(fetchLsn!=null){
					// The UUID is stamped onto the result only when a listener exists to receive
					// it.
					check.UUID = UUID;
					fetchLsn.onFetch(PostType.CHECK_TASK_ATTACHMENT.ordinal(), check);
				}
			}
			public void ohterErr(int httpCode, Exception e) {
				Log.i("listMilestoneTask",String.valueOf(e.getMessage()));
				// The wrapper carries e's cause when e has one, and otherwise e itself. For
				// example, an exception whose getCause returns an inner exception passes on that
				// inner one.
				BusinessLevelException le = new BusinessLevelException(UUID,PostType.CHECK_TASK_ATTACHMENT.ordinal(),e.getCause() != null ? e.getCause() : e);
				fetchLsn.ohterErr(httpCode, le);
			};
			public void statusCodeErr(ZentevioRestapiRes ret) {
				BusinessLevelException le = new BusinessLevelException(UUID,PostType.CHECK_TASK_ATTACHMENT.ordinal());
				// Status failures are reported through fetchLsn.ohterErr, not statusCodeErr, with
				// the reply's HTTP code, so the caller sees both kinds of failure through one
				// callback.
				fetchLsn.ohterErr(ret.getHttpCode(), le);
			};
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "checkTaskAttachment";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pCreatorUid", pCreatorUid);
		parameters.put("tIds", tIds);
		
		HcFactory
		.getGlobalHc()
		.postAsyn(
				PostType.CHECK_TASK_ATTACHMENT.ordinal(),
				url,
				parameters,
				new TypeToken<EpmsRestapiRes<CheckTaskAttachment>>() {}, fetches);
	}
	
	/**
	 * 附件列表查询
	 * @param pCreatorUid
	 * @param attId id编号
	 * @param fetchLsn
	 */
	public void listIcoAttachment( Long pCreatorUid, Long attId, 
			final OnFetchListener fetchLsn){
		// Queries listIcoAttachment for attId under pCreatorUid and passes the ListIcoAttachment
		// reply, unchanged, to fetchLsn if one is given, under LIST_ICO_ATTACHMENT. Failures reach
		// no callback.
		OnFetchListener fonFetch = new OnFetchListener() {
			public void onFetch(int posttype, Object obj) {
				if(fetchLsn!=null)fetchLsn.onFetch(PostType.LIST_ICO_ATTACHMENT.ordinal(), obj);
			}
			public void ohterErr(int httpCode, Exception e) {
			};
			public void statusCodeErr(ZentevioRestapiRes ret) {
			};
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "listIcoAttachment";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pCreatorUid", pCreatorUid);
		parameters.put("attId", attId);
		
		HcFactory
		.getGlobalHc()
		.postAsyn(
				PostType.LIST_ICO_ATTACHMENT.ordinal(),
				url,
				parameters,
				new TypeToken<EpmsRestapiRes<ListIcoAttachment>>() {}, fetches);
	}
	
	/**
	 * 保存文件到网盘
	 * 
	 * @param pCreatorUid
	 * @param appName
	 * @param pId
	 * @param id
	 * @param targetName
	 * @param fetchLsn
	 */
	public void copy2CloudDiskAttachment(Long pCreatorUid, String appName, Long pId, Long id,
			String targetName, final OnFetchListener fetchLsn) {
		// The SaveFile reply goes unchanged to fetchLsn, if one is given, under SAVE_ATT_GCD.
		// Failures reach no callback.
		OnFetchListener fonFetch = new OnFetchListener() {
			public void onFetch(int posttype, Object obj) {
				if (fetchLsn != null)
					fetchLsn.onFetch(PostType.SAVE_ATT_GCD.ordinal(), obj);
			}

			public void ohterErr(int httpCode, Exception e) {
			};

			public void statusCodeErr(ZentevioRestapiRes ret) {
			};
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("appName", appName);
		// id is sent under both the itemId and the id keys, and pId under the lowercase key pid.
		parameters.put("itemId", id);
		parameters.put("pCreatorUid", pCreatorUid);
		parameters.put("targetName", targetName);
		parameters.put("id", id);
		parameters.put("pid", pId);
		// This action has an ajax/ prefix after the host, unlike the other actions in this model.
		String url = EpmsConstants.HOST + "ajax/copy2CloudDiskAttachment";
		HcFactory
				.getGlobalHc()
				.postAsyn(
						PostType.SAVE_ATT_GCD.ordinal(),
						url,
						parameters,
						new TypeToken<EpmsRestapiRes<SaveFile>>() {
						}, fetches);
	}

	/**
	 * 广播更新消息
	 * 
	 * @param task
	 * @param itask
	 * @param acitivity
	 */
	public void broadcastUpdateMessage(Task task, ITask itask, BaseActivity acitivity) {
		JSONObject messageBody = new JSONObject();
		String taskJson = MobileJsonUtil.getGson().toJson(task);
		String projectJson = MobileJsonUtil.getGson().toJson(itask.getProject());
		try {// EPMS_ET_UPDATE_TASK=修改任务
			messageBody.put("taskJson", taskJson);
			messageBody.put("projectJson", projectJson);
			acitivity.gapiFireGlobalEvt("EPMS_ET_UPDATE_TASK", messageBody);
		} catch (Exception e) {
			Log.e(getLogTag(), String.valueOf(e.getMessage()));
		}
	}


	/**
	 * Synchronized on the class, so concurrent first calls still produce one instance. After
	 * destroyModel, the next call creates a new one.
	 */
	public synchronized static TaskModel getInstance(){
		if (null == instance) {
			instance = new TaskModel();
		} 
		return instance;
	}

	/**
	 * Drops only the static reference. Code that still holds the old instance keeps its cache,
	 * while later getInstance calls start with an empty one.
	 */
	@Override
	public void destroyModel() {
		instance = null;
	}

	/**
	 * 调到 TaskDetailActivity
	 * @param task
	 * @param cla
	 */
	public static void goToTaskActivity(Task task, BaseActivity cla){
		try {
			// Builds the message for TaskDetailActivity. projectJson comes from the project that
			// ProjectModel holds for task's pId, which listRunningTask may have registered, and
			// taskJson comes from task itself.
			JSONObject messageBody = new JSONObject();
			// 以便于TaskDetailActivity 获取项目对象
			Project project = ProjectModel.getInstance().getProject(task.getpId());
			String projectJson = MobileJsonUtil.getGson().toJson(project);
			messageBody.put("projectJson", projectJson);
			// 以便于TaskDetailActivity 获取任务对象
			String taskJson = MobileJsonUtil.getGson().toJson(task);
			messageBody.put("taskJson", taskJson);
			// The ProcParam names the target by TaskDetailActivity's class name, with an empty
			// second argument and the message body. It is handed to the given activity's
			// gapiSendMsgToProcFall.
			IGcontext.ProcParam p = new IGcontext.ProcParam(TaskDetailActivity.class.getName(), "",
					messageBody, null, null);
			cla.gapiSendMsgToProcFall(p);
		} catch (Exception e) {
			// Any failure is logged under ProjectNodeView's simple name, and no message is sent.
			Log.i(ProjectNodeView.class.getSimpleName(), String.valueOf(e.getMessage()));
		}
	}
}
