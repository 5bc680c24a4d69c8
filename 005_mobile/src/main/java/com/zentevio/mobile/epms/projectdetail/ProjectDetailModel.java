/*
 * Wraps three task queries in asynchronous POST requests through the global HTTP client, behind
 * one lazily created shared instance. Each public method builds a listener that receives the
 * parsed response and stamps the caller's UUID onto it. It then forwards the result to the
 * caller's listener under a fixed post type. Transport errors and non-success status codes both
 * reach the caller through ohterErr as a BusinessLevelException carrying that UUID and post type,
 * so a caller can tell which request failed.
 */
package com.zentevio.mobile.epms.projectdetail;

import android.util.Log;

import com.zentevio.mobile.epms.BusinessLevelException;
import com.zentevio.mobile.epms.EpmsConstants;
import com.zentevio.mobile.epms.EpmsRestapiRes;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectDetailModel extends BaseModel {

	/**
	 * Shared instance; it stays null until the first getInstance call, and is null again after
	 * destroyModel.
	 */
	private static ProjectDetailModel instance = null;

	@Override
	public void destroyModel() {
		// Dropping the reference makes the next getInstance build a new model instead of returning
		// this one.
		ProjectDetailModel.instance = null;
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and create separate
	 * models.
	 */
	public static synchronized ProjectDetailModel getInstance() {
		if (ProjectDetailModel.instance == null) {
			ProjectDetailModel.instance = new ProjectDetailModel();
		}
		return ProjectDetailModel.instance;
	}

	/**
	 * 加载里程碑任务及任务描述
	 * 
	 * @param msid
	 * @param pid
	 * @param pCreatorUid
	 * @param start
	 * @param fetchLsn
	 */
	public void listMilestoneTask(final String UUID, final long msid, final long pid, final long pCreatorUid,
			final long start,final long currentPage, final OnFetchListener fetchLsn) {
		// Bridges the HTTP layer and the caller. The response arrives as an untyped Object and is
		// cast to ListMilestoneTask, matching the TypeToken given to postAsyn below.
		OnFetchListener fonFetch = new OnFetchListener() {
			@Override
			public void onFetch(int posttype, Object obj) {
				ListMilestoneTask mTasks = (ListMilestoneTask) obj;
				// UUID and msid are captured as finals, so the result tells the caller which
				// request and which milestone it answers.
				mTasks.UUID = UUID;
				mTasks.msid = msid;
				fetchLsn.onFetch(PostType.LOAD_MILESTONE_TASK.ordinal(), mTasks);
			}

			@Override
			public void ohterErr(int httpCode, Exception e) {
				Log.i("listMilestoneTask", String.valueOf(e.getMessage()));
				// Wraps e itself, so the original error is passed on as the cause.
				BusinessLevelException le = new BusinessLevelException(UUID, PostType.LOAD_MILESTONE_TASK.ordinal(), e);
				fetchLsn.ohterErr(httpCode, le);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				// A bad status code is also reported through ohterErr, with the HTTP code taken
				// from the response and no cause attached.
				BusinessLevelException le = new BusinessLevelException(UUID, PostType.LOAD_MILESTONE_TASK.ordinal());
				fetchLsn.ohterErr(ret.getHttpCode(), le);
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "listByMilestoneTask";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("msId", msid);
		parameters.put("pId", pid);
		parameters.put("pCreatorUid", pCreatorUid);
		parameters.put("start", start);
		// Page size is fixed at 30; start and currentPage are passed through unchanged.
		parameters.put("pageSize", 30);
		parameters.put("currentPage", currentPage);
		HcFactory
				.getGlobalHc()
				.postAsyn(PostType.LOAD_MILESTONE_TASK.ordinal(), url, parameters,
						new TypeToken<EpmsRestapiRes<ListMilestoneTask>>() {
						}, fetches);
	}
	
	/**
	 * Follows the same flow as listMilestoneTask for a whole project: it posts to
	 * listByProjectTask without a milestone id and parses the reply into the same
	 * ListMilestoneTask type.
	 */
	public void listProjectTask(final String UUID,  final long pid, final long pCreatorUid,
			final long start,final long currentPage, final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {
			@Override
			public void onFetch(int posttype, Object obj) {
				ListMilestoneTask mTasks = (ListMilestoneTask) obj;
				mTasks.UUID = UUID;
				// No milestone is involved, so msid is set to 0 to mark the result as
				// project-level.
				mTasks.msid = 0L;
				fetchLsn.onFetch(PostType.LOAD_PROJECT_TASK.ordinal(), mTasks);
			}

			@Override
			public void ohterErr(int httpCode, Exception e) {
				Log.i("listProjectTask", String.valueOf(e.getMessage()));
				BusinessLevelException le = new BusinessLevelException(UUID, PostType.LOAD_PROJECT_TASK.ordinal(), e);
				fetchLsn.ohterErr(httpCode, le);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				BusinessLevelException le = new BusinessLevelException(UUID, PostType.LOAD_PROJECT_TASK.ordinal());
				fetchLsn.ohterErr(ret.getHttpCode(), le);
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "listByProjectTask";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pId", pid);
		parameters.put("pCreatorUid", pCreatorUid);
		parameters.put("currentPage", currentPage);
		parameters.put("start", start);
		parameters.put("pageSize", 30);
		HcFactory
				.getGlobalHc()
				.postAsyn(PostType.LOAD_PROJECT_TASK.ordinal(), url, parameters,
						new TypeToken<EpmsRestapiRes<ListMilestoneTask>>() {
						}, fetches);
	}

	/**
	 * 加载子任务摘要
	 * 
	 * @param tIds
	 * @param pid
	 * @param pCreatorUid
	 * @param fetchLsn
	 */
	public void listSubTask(final String UUID, final List<Long> tIds, final long pid,
			final long pCreatorUid, final OnFetchListener fetchLsn) {
		OnFetchListener fonFetch = new OnFetchListener() {
			@Override
			public void onFetch(int posttype, Object obj) {
				ListSubTask sTasks = (ListSubTask) obj;
				sTasks.UUID = UUID;
				fetchLsn.onFetch(PostType.LOAD_SUB_TASK.ordinal(), sTasks);
			}

			@Override
			public void ohterErr(int httpCode, Exception e) {
				Log.i("listSubTask", String.valueOf(e.getMessage()));
				BusinessLevelException le = new BusinessLevelException(UUID, PostType.LOAD_SUB_TASK.ordinal(), e);
				fetchLsn.ohterErr(httpCode, le);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				BusinessLevelException le = new BusinessLevelException(UUID, PostType.LOAD_SUB_TASK.ordinal());
				fetchLsn.ohterErr(ret.getHttpCode(), le);
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		// Unlike the two task lists, this request goes to the common host rather than
		// EpmsConstants.HOST.
		String url = BaseApplication.httpCommonHost() + "/epms/ajax/listSubTask";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pId", pid);
		StringBuilder tidStr = new StringBuilder();// tid串
		// Joins the ids with a comma before every id except the first, so [5, 9, 12] becomes
		// "5,9,12". An empty list leaves the builder empty.
		for (long tid : tIds) {
			if (tidStr.length() > 0) {
				tidStr.append(",");
			}
			tidStr.append(tid);
		}
		parameters.put("tIds", tidStr);
		parameters.put("pCreatorUid", pCreatorUid);
		HcFactory
				.getGlobalHc()
				.postAsyn(PostType.LOAD_SUB_TASK.ordinal(), url, parameters,
						new TypeToken<EpmsRestapiRes<ListSubTask>>() {
						}, fetches);
	}
}
