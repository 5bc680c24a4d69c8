/*
 * Shows the running tasks of one user as a tree of projects and tasks for the list type named by
 * getType. Login drives initData, which requests the task list and registers a listener; that
 * listener reloads the list when a task is deleted, saved, updated, changes process, is refreshed,
 * or when another user is chosen. Each LOAD_RUNNINGTASK reply rebuilds the tree. One attachment
 * check is then sent per project creator. When the attachment replies are all in, the same tree is
 * refreshed so the task flags show.
 */
package com.zentevio.mobile.epms.running;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zentevio.mobile.epms.BaseFragment;
import com.zentevio.mobile.epms.EpmsModel;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.SyncSymbal;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.project.ProjectModel;
import com.zentevio.mobile.epms.scrolltree.ScrollTree;
import com.zentevio.mobile.epms.task.CheckTaskAttachment;
import com.zentevio.mobile.epms.task.TaskModel;
import com.zentevio.mobile.epms.tree.TreeAdapter;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class DayTaskListFragN extends BaseFragment implements OnFetchListener, AdapterView.OnItemClickListener{

	protected Long otherUid = null;
	protected FrameLayout layout;
	
	protected SyncSymbal sync;
	
	protected ScrollView scrollView = null;
	protected ScrollTree scrollTree = null;
	protected TreeAdapter runningAdapter = null;
	
	/**
	 * Last task list received, keyed as in the reply; it is read again when ET_REFRESH_TASK asks
	 * whether a task is currently listed.
	 */
	protected Map<String, List<Task>> mTaskList = null;
	/**
	 * Tasks with no parent id from the last rebuild; attachment replies update their flags in
	 * place.
	 */
	protected List<Task> ftasks = null;
	/**
	 * Tasks that have a parent id; they are handled the same way as ftasks.
	 */
	protected List<Task> stasks = null;
	protected List<Project> mProjectList = null;
	protected Map<Long, Project> projectsFinal;
	protected IGcontext.GlobalEvtListener tlistener;
	/**
	 * User whose tasks are listed; initData sets it to the logged-in user and EPMS_ET_VIEW_OTHER
	 * replaces it.
	 */
	protected Long mFilterUid = 0l;

	protected IGcontext.GlobalEvtListener glistener;
	
	private DayTaskListFragN thisFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		thisFragment = this;
		layout = (FrameLayout)inflater.inflate(R.layout.l_epms_scroll, null);
		scrollView = (ScrollView) layout.findViewById(R.id.scroll);
		sync = new SyncSymbal();		
		attsync = new SyncSymbal();	
		mProjectList = new ArrayList<Project>();
		attachMark = new HashMap<>();
		
		return layout;
	}
	
	/**
	 * Sent to listRunningTask as the list type, so a subclass can list another period by
	 * overriding it.
	 */
	protected String getType()
	{
		return "today";
	}
	
	/**
	 * Must run only after login, because it reads the uid from EpmsModel; every reload below
	 * reuses mFilterUid so that a user chosen earlier stays selected.
	 */
	protected void initData(){
		mFilterUid = EpmsModel.getInstance().getUid();
		TaskModel.getInstance().listRunningTask(DayTaskListFragN.this, getType(), EpmsModel.getInstance().getUid());
	    tlistener = new IGcontext.GlobalEvtListener(){

			@Override
			public void exe(String eventId, JSONObject messageBody) {
				if("EPMS_ET_DELETE_TASK".equals(eventId)){
					TaskModel.getInstance().listRunningTask(DayTaskListFragN.this, getType(), mFilterUid);
				}
				else if("EPMS_ET_SAVE_TASK".equals(eventId)){
					TaskModel.getInstance().listRunningTask(DayTaskListFragN.this, getType(), mFilterUid);
				}
				else if("EPMS_ET_UPDATE_TASK".equals(eventId)){
					TaskModel.getInstance().listRunningTask(DayTaskListFragN.this, getType(), mFilterUid);
				}
				else if("EPMS_ET_CHGPROC_TASK".equals(eventId)){
					TaskModel.getInstance().listRunningTask(DayTaskListFragN.this, getType(), mFilterUid);
				}
				else if("EPMS_ET_VIEW_OTHER".equals(eventId)){
					// A missing or non-positive uid is ignored, so the current filter and list
					// stay as they are.
					Long uid = messageBody.optLong("uid", 0);
					if(uid > 0)
					{
						mFilterUid = uid;
						TaskModel.getInstance().listRunningTask(DayTaskListFragN.this, getType(), mFilterUid);
					}
				}
				else if("ET_REFRESH_TASK".equals(eventId)){
					long taskId = messageBody.optLong("taskId", 0l);
					// reload only if the refreshed task is currently listed
					if(taskId > 0 && null != mTaskList){
						for(List<Task> tasks : mTaskList.values()){
							for(Task task:tasks){
								if(task.getId().longValue() == taskId){
									TaskModel.getInstance().listRunningTask(DayTaskListFragN.this, getType(), mFilterUid);
									return;
								}
							}
						}
					}
				}
				
			}
	    };
		// The same listener serves all six events, and the branches above pick the action by event
		// id.
		getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_DELETE_TASK", tlistener);
		getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_SAVE_TASK", tlistener);
		getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_UPDATE_TASK", tlistener);
		getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_CHGPROC_TASK", tlistener);
		getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_VIEW_OTHER", tlistener);
		getBaseActivity().gapiAddGlobalEvtListener("ET_REFRESH_TASK", tlistener);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Login replies come back through onFetch with PostType.LOGIN, which starts data loading.
		EpmsModel.getInstance().listenOnLoginSuccess(this);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Log.i(getLogTag(), "item click");
	}
	
	
	/**
	 * Handles every asynchronous reply; the branches are checked in turn, so a LOAD_RUNNINGTASK
	 * reply both stores the data and rebuilds the view in one call.
	 */
	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		// If the left menu is not ready, loading waits for ET_LEFT_MENU_READY.
		if(PostType.LOGIN == posttype){
			if(EpmsModel.getInstance().isLeftMenuReady()){
				initData();
			}else{
				getBaseActivity().gapiAddGlobalEvtListener("ET_LEFT_MENU_READY", 
						new IGcontext.GlobalEvtListener(){
					@Override
					public void exe(String eventId, JSONObject messageBody) {
						initData();
					}
				});
			}
		}
		
		if(PostType.LOAD_RUNNINGTASK == posttype){
			// Marks the load symbol so that the sync.check below lets the rebuild run.
			sync.add(PostType.LOAD_RUNNINGTASK);
			this.mTaskList = ((ListRunningTask)obj).tResult;
			this.projectsFinal = ((ListRunningTask)obj).pResult;
		}
		if(PostType.CHECK_TASK_ATTACHMENT == posttype)
		{
			attsync.add(PostType.CHECK_TASK_ATTACHMENT);
			CheckTaskAttachment checkatt = (CheckTaskAttachment)obj;
			
			// A task whose attachment random is absent from the reply keeps its current
			// attachment flag.
			for(Task task:ftasks)
			{
				// The reply maps each attachment random to a flag.
				Boolean hasAttach = checkatt.root.get(task.gettAttRandom());
				if(hasAttach != null)
					task.setHasAttach(hasAttach);
			}
			for(Task task:stasks)
			{
				Boolean hasAttach = checkatt.root.get(task.gettAttRandom());
				if(hasAttach != null)
					task.setHasAttach(hasAttach);
			}
		}
		
		// Rebuild: clearing both sync objects and attachMark first discards state from an earlier
		// round.
		if(sync.check(PostType.LOAD_RUNNINGTASK)){
			sync.clearSymbal();
			attsync.clearSymbal();
			attachMark.clear();
			mProjectList.clear();
			LinearLayout list = (LinearLayout) scrollView.findViewById(R.id.list);
			
			list.removeAllViews();
			if(projectsFinal != null)
			{
				for(Long key: projectsFinal.keySet()) 
				{
					// The Gson round trip gives the tree new Project objects instead of the
					// instances held by ProjectModel.
					Project project = ProjectModel.getInstance().getProject(projectsFinal.get(key).getId());
					String projectJson = MobileJsonUtil.getGson().toJson(project);
					Project nproject = MobileJsonUtil.getGson().fromJson(projectJson,Project.class);
					mProjectList.add(nproject);
					
				}
				
			}
			DayTreeNodeContainer dayTreeNodeContainer = new DayTreeNodeContainer();
			ftasks = new ArrayList<Task>();
			stasks = new ArrayList<Task>();
			// Tasks are split by parent id; tasks without a parent are added to the container
			// before tasks that have one.
			if(null != mTaskList){
				for(List<Task> tasks : mTaskList.values()){
					for(Task task:tasks){
						if(null == task.gettParentId())
						{
							ftasks.add(task);
						}
						else
						{
							stasks.add(task);
						}
					}
				}
			}

			// With no tasks at all, the empty view is shown and no attachment checks are sent.
			if(ftasks.size() <= 0 && stasks.size() <= 0)
			{
				scrollView.setVisibility(View.INVISIBLE);
				View nocontent = layout.findViewById(R.id.nocontent);
				nocontent.setVisibility(View.VISIBLE);
			}
			else
			{
				// Collects each task's attachment random under its project creator uid. For
				// example, tasks by creators 7, 7 and 9 give two sets, so two checks are sent.
				for(Task task:ftasks)
				{
					dayTreeNodeContainer.add(task);
					if(attachMark.get(task.getpCreatorUid()) == null)
					{
						Set<Long> mark = new HashSet<Long>();
						attachMark.put(task.getpCreatorUid(), mark);
					}
					Set<Long> mark = attachMark.get(task.getpCreatorUid());
					mark.add(task.gettAttRandom());
				}
				
				for(Task task:stasks)
				{
					dayTreeNodeContainer.add(task);
					if(attachMark.get(task.getpCreatorUid()) == null)
					{
						Set<Long> mark = new HashSet<Long>();
						attachMark.put(task.getpCreatorUid(), mark);
					}
					Set<Long> mark = attachMark.get(task.getpCreatorUid());
					mark.add(task.gettAttRandom());
				}
				
				Comparator<Project> comparator = new Comparator<Project>() {
					@Override
					public int compare(Project lhs, Project rhs) {
						return DayTaskListFragN.this.compare(lhs,rhs);
					}
				};
				
				// Projects are added after the tasks, in the order set by this class's compare.
				Collections.sort(mProjectList, comparator); 

				for(Project project: mProjectList)
				{
					dayTreeNodeContainer.add(project);
				}
				
				LinearLayout list2 = (LinearLayout) scrollView.findViewById(R.id.list);
				list2.removeAllViews();
				View nocontent = layout.findViewById(R.id.nocontent);
				nocontent.setVisibility(View.INVISIBLE);
				
				scrollView.setVisibility(View.VISIBLE);
				// The tree is built before the checks are sent, because the refresh at the end of
				// this method calls scrollTree.
				scrollTree = new ScrollTree(getBaseActivity(), scrollView, dayTreeNodeContainer.listRoots(), 0);
				
				// one attachment check per project creator, with that creator's task ids comma separated
				for(Long pCreatorUid: attachMark.keySet())
				{
					Set<Long> mark = attachMark.get(pCreatorUid);
					StringBuilder sb = new StringBuilder();
					boolean comma = false;
					for(Long id:mark)
					{
						if(comma)
							sb.append(",");
						sb.append(id);
						comma = true;
					}
					String tIds = sb.toString();
					// One lock per request lets attsync.check pass only after the matching replies
					// have been added.
					attsync.lock(PostType.CHECK_TASK_ATTACHMENT);
					TaskModel.getInstance().checkTaskAttachment(UUID.randomUUID().toString(), tIds, pCreatorUid, this);
				}
			}
			
		}
		// The attachMark size test stops a refresh when no checks are pending, for example after
		// an empty list.
		if(attsync.check() && attachMark.size() > 0)
		{
			attsync.clear();
			attachMark.clear();
			scrollTree.refresh();
		}
			
	}

	protected Map<Long, Set<Long>> attachMark;
	protected  SyncSymbal attsync;
	
 	/**
 	 * Builds a path of project names from the top ancestor down, joined by "/". If project 5 is
 	 * "B" and its parent is "A" with no parent of its own, the result is "A/B". An unknown pid
 	 * gives "".
 	 */
 	public static String getPProjectName(Long pid)
	{
		Project project = ProjectModel.getInstance().getProject(pid);
		if(project == null)
		{
			return "";
		}
		else
		{
			Long ppid = project.getpParentId(); 
			String pname = getPProjectName(ppid);
			return (StringUtils.isEmpty(pname)?pname:pname+"/")+project.getpName();
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		// Either kind of failure only hides the loading alert, which is keyed by the log tag.
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}

}
