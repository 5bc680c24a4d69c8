/*
 * Keeps the user's projects, project groups, group membership and per-project task counts in
 * memory, filled by asynchronous POSTs through the global HTTP client. Each request wraps the
 * caller's listener in an inner listener that first stores the response into these fields and then
 * forwards it. getInstance creates the single instance and at once starts a background left-menu
 * load that fills the project cache. destroyModel drops that instance, so the next getInstance
 * builds a new one and loads again. listProjects is the only call that fills group membership and
 * task counts, so isChildOfGroup needs it to have succeeded first.
 */
package com.zentevio.mobile.epms.project;

import com.zentevio.mobile.epms.EpmsConstants;
import com.zentevio.mobile.epms.EpmsRestapiRes;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.domain.GroupInfo;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.msg.ListProjectsRes;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * @description 项目业务模型。维护一系列从服务器请求数据的方法
 */
public class ProjectModel extends BaseModel {

	/**
	 * Last loaded project list; it stays null until a load succeeds, and the listener form of
	 * loadProjects uses that null to choose between answering at once and sending a request.
	 */
	private List<Project> mProjects;
	private List<GroupInfo> mGroups;
	/**
	 * Per-project task totals keyed by project id, replaced whole by each listProjects response
	 * and null before the first one.
	 */
	private Map<Long, Integer> mTotalTaskMap;
	private Map<Long,Integer> mFinishTaskMap;
	/**
	 * Group id to the ids of the projects in that group, taken from the listProjects response.
	 */
	private Map<Long, List<Long>> mGroupProjectsMap;
	/**
	 * Id index rebuilt by setProjectsCache; addProject can add entries that are not in mProjects.
	 */
	private Map<Long, Project> mProjectsCache = new HashMap<Long, Project>();
	/**
	 * Listeners waiting on a left-menu load, under random keys; a non-empty map means a request is
	 * already pending, so later callers only queue.
	 */
	private Map<String, OnFetchListener> mLeftProjectLsn = new ConcurrentHashMap<String, OnFetchListener>();
	/**
	 * Last left-menu response, handed out as-is by listUpr.
	 */
	private LoadUserLeftMenuProject mUserMenuProject;

	public List<Project> getProjects() {
		return mProjects;
	}

	public List<GroupInfo> getGroups() {
		return mGroups;
	}
	
	public Map<Long, Integer> getTotalTaskMap() {
		return mTotalTaskMap;
	}
	
	/**
	 * Scans the keys with equals and returns 0 when the map is null, empty or lacks the id; with
	 * {7→12}, id 7 gives 12 and id 8 gives 0.
	 */
	public int getTotalTaskCount(Long projectId){
		if(mTotalTaskMap != null && !mTotalTaskMap.isEmpty()){
			for (Long key : mTotalTaskMap.keySet()) {
				if(key.equals(projectId)){
					return mTotalTaskMap.get(key);
				}
			}
		}
		return 0;
	}
	
	/**
	 * Same lookup for finished tasks; views subtract this from the total to show the unfinished
	 * count.
	 */
	public int getFinishTaskCount(Long projectId){
		if(mFinishTaskMap != null && !mFinishTaskMap.isEmpty()){
			for (Long key : mFinishTaskMap.keySet()) {
				if(key.equals(projectId)){
					return mFinishTaskMap.get(key);
				}
			}
		}
		return 0;
	}
	
	public Map<Long,Integer> getFinishTaskMap(){
		return mFinishTaskMap;
	}

	/**
	 * Reads mGroupProjectsMap without a null check, so listProjects must have succeeded first; a
	 * group with no entry yields false.
	 */
	public boolean isChildOfGroup(Long groupId, Long projectId) {
		boolean isChild = false;
		List<Long> pIds = mGroupProjectsMap.get(groupId);
		if (pIds != null) {
			for (Long pId : pIds) {
				if (projectId.equals(pId)) {
					isChild = true;
					break;
				}
			}
		}
		return isChild;
	}
	
	/**
	 * Ids follow the order of mProjects; before any load this is an empty list, not null.
	 */
	public List<Long> getProjectIds(){
		List<Long> ids = new ArrayList<Long>();
		if(mProjects != null){
			for (Project p : mProjects) {
				ids.add(p.getId());
			}
		}
		return ids;
	}
	
	public Project getProject(Long pid){
		return mProjectsCache.get(pid);
	}
	
	/**
	 * Replaces the list and rebuilds the index from it; pjts must not be null. With duplicate ids
	 * the list keeps both entries but the index keeps the later one.
	 */
	public synchronized void setProjectsCache(List<Project> pjts){
		mProjects = pjts;
		mProjectsCache.clear();
		for (Project project : pjts) {
			mProjectsCache.put(project.getId(), project);
		}
	}
	
	/**
	 * Updates only the id index, so getProject finds p but getProjects and getProjectIds do not;
	 * null is ignored.
	 */
	public void addProject(Project p){
		if(p != null)
			mProjectsCache.put(p.getId(), p);
	}
	
	/**
	 * Answers synchronously with the last stored response. This is null until the load started by
	 * getInstance or a loadProjects request has succeeded.
	 */
	public void listUpr(final OnFetchListener fetchLsn){
		fetchLsn.onFetch(PostType.LOAD_PROJECT_UPR.ordinal(), mUserMenuProject);
	}
	
	/**
	 * Stores the response's root as mGroups and forwards it under the STATISTIC_PROJECT code
	 * rather than LIST_GROUP; both error callbacks are empty, so fetchLsn hears only about
	 * success.
	 */
	public void listGroup(final OnFetchListener fetchLsn){
		OnFetchListener fonFetch = new OnFetchListener(){

			@Override
			public void onFetch(int posttype, Object obj) {
				ListGroup listGroup = (ListGroup) obj;
				mGroups = listGroup.root;
				fetchLsn.onFetch(PostType.STATISTIC_PROJECT.ordinal(), obj);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				
			}
			
			@Override
			public void ohterErr(int httpCode,Exception e) {
				
			}
		};

		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		String url = EpmsConstants.HOST
				+ "listGroup.json";

		HashMap<String, Object> parameters = new HashMap<String, Object>();

		HcFactory.getGlobalHc().postAsyn(
				PostType.LIST_GROUP.ordinal(),
				url,
				parameters,
				new TypeToken<EpmsRestapiRes<ListGroup>>() {
				}, fetches);

	}
	
	@Deprecated
	public void statisticOfProjectByIds(List<Long> pids, final OnFetchListener fetchLsn){
		OnFetchListener fonFetch = new OnFetchListener(){

			@Override
			public void onFetch(int posttype, Object obj) {
				fetchLsn.onFetch(PostType.STATISTIC_PROJECT.ordinal(), obj);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				
			}
			
			@Override
			public void ohterErr(int httpCode,Exception e) {
				
			}
		};

		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		String url = EpmsConstants.EPMS_URL
				+ "project/statisticOfProjectByIdsAction.json";

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("pIds", StringUtils.join(pids, ","));

		HcFactory.getGlobalHc().postAsyn(
				PostType.STATISTIC_PROJECT.ordinal(),
				url,
				parameters,
				new TypeToken<EpmsRestapiRes<ListGroup>>() {
				}, fetches);

	}
	
	@Deprecated
	public synchronized void loadProjects(final OnFetchListener fetchLsn) {
		// 如果本地数据已经存在，将立即回调通知UI刷新
		if (mProjects != null) {
			if (fetchLsn != null) {
				fetchLsn.onFetch(PostType.LOAD_PROJECT.ordinal(), mProjects);
			}
		} else {
			// 如果本地数据不存在，从服务器读取
			boolean needRequest = false;
			if (fetchLsn != null) {
				if (mLeftProjectLsn.size() < 1) {
					needRequest = true;
				}
				// A random key gives every registration its own entry, even for the same listener
				// passed twice.
				Long uuid = UUID.randomUUID().getLeastSignificantBits();
				mLeftProjectLsn.put(String.valueOf(uuid), fetchLsn);
				if (!needRequest) {
					return;
				}
			}
			
			OnFetchListener fonFetch = new OnFetchListener(){
				@Override
				public void onFetch(int posttype, Object obj) {
					// Stores the response, rebuilds the cache, notifies every queued listener with
					// the new list, then clears the queue so the next call can start a fresh
					// request.
					mUserMenuProject = (LoadUserLeftMenuProject) obj;
					mProjects = mUserMenuProject.projectList;
					setProjectsCache(mProjects);
					
					for (String uuid : mLeftProjectLsn.keySet()) {
						OnFetchListener listener = mLeftProjectLsn.get(uuid);
						listener.onFetch(PostType.LOAD_PROJECT.ordinal(), mProjects);
					}
					mLeftProjectLsn.clear();
				}

				@Override
				public void statusCodeErr(ZentevioRestapiRes ret) {
					// Each failure goes to every queued listener, and the queue is emptied so a
					// later call can retry.
					for (String uuid : mLeftProjectLsn.keySet()) {
						mLeftProjectLsn.get(uuid).statusCodeErr(ret);
					}
					mLeftProjectLsn.clear();
				}
				
				@Override
				public void ohterErr(int httpCode,Exception e) {
					for (String uuid : mLeftProjectLsn.keySet()) {
						mLeftProjectLsn.get(uuid).ohterErr(httpCode, e);
					}
					mLeftProjectLsn.clear();
				}
			};
			
			List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
			fetches.add(fonFetch);
			
			String url = EpmsConstants.HOST + "loadUserLeftMemuProject";

			HashMap<String, Object> parameters = new HashMap<String, Object>();
			
			HcFactory.getGlobalHc().postAsyn(PostType.LOAD_PROJECT.ordinal(), url,
					parameters, new TypeToken<EpmsRestapiRes<LoadUserLeftMenuProject>>() {
			}, fetches);
		}
	}
	
	/**
	 * Always sends a request without checking mProjects. On success it updates the same fields,
	 * wakes the listeners queued by the older loadProjects, and then passes the data to the
	 * caller's task. The response is read with the ZentevioRestapiRes wrapper.
	 */
	public void loadProjects(final HcAsyncTaskPostExe<LoadUserLeftMenuProject> asyncTaskPostExe) {
	
		String url = EpmsConstants.HOST + "loadUserLeftMemuProject";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		HcAsyncTaskPostExe<LoadUserLeftMenuProject> atp = new HcAsyncTaskPostExe<LoadUserLeftMenuProject>(){
			@Override
			protected void ok(LoadUserLeftMenuProject data) {
				mUserMenuProject = data;
				mProjects = mUserMenuProject.projectList;
				setProjectsCache(mProjects);
				
				for (String uuid : mLeftProjectLsn.keySet()) {
					OnFetchListener listener = mLeftProjectLsn.get(uuid);
					listener.onFetch(PostType.LOAD_PROJECT.ordinal(), mProjects);
				}
				mLeftProjectLsn.clear();
				asyncTaskPostExe.sendOkData(data);
			}
		};
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<LoadUserLeftMenuProject>>() {}, atp);
	
	}

	public synchronized void listProjects(final OnFetchListener fetchLsn) {

		OnFetchListener fonFetch = new OnFetchListener(){

			@Override
			public void onFetch(int posttype, Object obj) {
				// The response's group list becomes mGroups, and one synthetic group with id 0 and
				// the largest possible show order is appended to it. ProjectNode treats id 0 as
				// the parent of level-0 projects. The cache, membership and counts are then
				// replaced before the caller gets mProjects, which setProjectsCache has just set
				// to the response's project list.
				ListProjectsRes listProjects = (ListProjectsRes) obj;
				mGroups = listProjects.groupList;
				GroupInfo defaultGroup = new GroupInfo();
				defaultGroup.setId(0l);
				defaultGroup.setName("我的项目");
				defaultGroup.setShowOrder(Integer.MAX_VALUE);
				defaultGroup.setUid(0l);
				mGroups.add(defaultGroup);
				
				setProjectsCache(listProjects.projectList);
				mGroupProjectsMap = listProjects.giPidListMap;
				mTotalTaskMap = listProjects.totalTaskMap;
				mFinishTaskMap = listProjects.finishTaskMap;
				fetchLsn.onFetch(PostType.LIST_PROJECTS.ordinal(), mProjects);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				fetchLsn.statusCodeErr(ret);
			}
			
			@Override
			public void ohterErr(int httpCode,Exception e) {
				fetchLsn.ohterErr(httpCode, e);
			}
		};

		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);

		String url = EpmsConstants.EPMS_URL
				+ "mobile/listProjectForMobileAction.json";

		HashMap<String, Object> parameters = new HashMap<String, Object>();

		HcFactory.getGlobalHc().postAsyn(
				PostType.LIST_PROJECTS.ordinal(),
				url,
				parameters,
				new TypeToken<EpmsRestapiRes<ListProjectsRes>>() {
				}, fetches);

	}

	@Override
	public void destroyModel() {
		instance = null;
	}

	private static ProjectModel instance = null;

	/**
	 * Returns before the load finishes, so callers first see an empty cache. The callback reads
	 * the static field rather than the object made here, and failures are ignored, leaving
	 * mUserMenuProject null.
	 */
	public static synchronized ProjectModel getInstance() {
		if (instance == null) {
			instance = new ProjectModel();
			
			OnFetchListener fonFetch = new OnFetchListener(){

				@Override
				public void onFetch(int posttype, Object obj) {
					LoadUserLeftMenuProject umproject = (LoadUserLeftMenuProject) obj;
					if (instance == null) {
						return;
					}
					instance.setProjectsCache(umproject.projectList);
					instance.mUserMenuProject = umproject;
				}
				
				@Override
				public void statusCodeErr(ZentevioRestapiRes ret) {
					
				}
				
				@Override
				public void ohterErr(int httpCode,Exception e) {
					
				}
			};

			List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
			fetches.add(fonFetch);

			String url = EpmsConstants.HOST
					+ "loadUserLeftMemuForMobileProject";

			HashMap<String, Object> parameters = new HashMap<String, Object>();

			HcFactory.getGlobalHc().postAsyn(
					PostType.LOAD_PROJECT.ordinal(),
					url,
					parameters,
					new TypeToken<EpmsRestapiRes<LoadUserLeftMenuProject>>() {
					}, fetches);

		}
		
		return instance;
	}
}
