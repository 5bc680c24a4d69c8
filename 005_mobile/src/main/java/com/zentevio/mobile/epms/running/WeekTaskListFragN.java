/*
 * Shows the current week's running tasks as a scrollable tree of days, each holding projects and
 * tasks, for the current user or for another user chosen by an event. initData requests the list
 * and registers one global listener that re-requests it after task changes. When LOAD_RUNNINGTASK
 * arrives, onFetch stores the projects and tasks and rebuilds the project list. It then assigns
 * each task to every day its time span overlaps and builds a ScrollTree from the days. It also
 * fires one attachment check per project creator. Each CHECK_TASK_ATTACHMENT reply updates the
 * tasks' attachment flags, and once attsync reports that every check has replied, the tree is
 * refreshed.
 */
package com.zentevio.mobile.epms.running;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zentevio.mobile.epms.EpmsModel;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.project.ProjectModel;
import com.zentevio.mobile.epms.scrolltree.ScrollTree;
import com.zentevio.mobile.epms.task.CheckTaskAttachment;
import com.zentevio.mobile.epms.task.TaskModel;
import com.zentevio.mobile.epms.tree.TreeNode;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class WeekTaskListFragN extends DayTaskListFragN implements OnFetchListener, AdapterView.OnItemClickListener, android.view.View.OnClickListener {
	
	/**
	 * Holds the fragment for the anonymous listener in initData, where a plain this would mean the
	 * listener; it is set in onCreateView, so it is null until the view exists.
	 */
	private WeekTaskListFragN _this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		_this = this;
		return layout;
	}

	@Override
	protected String getType() {
		return "week";
	}
	
	protected void initData() {
		// mFilterUid starts as the logged-in user and changes only on EPMS_ET_VIEW_OTHER; every
		// reload after that uses it.
		mFilterUid = EpmsModel.getInstance().getUid();
		TaskModel.getInstance().listRunningTask(this, getType(), EpmsModel.getInstance().getUid());
		tlistener = new IGcontext.GlobalEvtListener(){
			public void exe(String eventId, JSONObject messageBody) {
				if ( "EPMS_ET_DELETE_TASK".equals(eventId)
						|| "EPMS_ET_SAVE_TASK".equals(eventId)
						|| "EPMS_ET_UPDATE_TASK".equals(eventId)
						|| "EPMS_ET_CHGPROC_TASK".equals(eventId) ) {
					TaskModel.getInstance().listRunningTask(_this, getType(), mFilterUid);
				} else if ( "EPMS_ET_VIEW_OTHER".equals(eventId) ) {
					// A missing or non-positive uid leaves both the filter and the list unchanged.
					Long uid = messageBody.optLong("uid", 0);
					if ( uid > 0 ) {
						mFilterUid = uid;
						TaskModel.getInstance().listRunningTask(_this, getType(), mFilterUid);
					}
				} else if ("ET_REFRESH_TASK".equals(eventId)) {
					// A missing taskId reads as 0 and never triggers a reload.
					long taskId = messageBody.optLong("taskId", 0);
					// 仅当刷新的任务在当前列表中时才重新加载
					if (taskId > 0 && mTaskList != null) {
						for (List<Task> tasks : mTaskList.values()) {
							Iterator<Task> iter = tasks.iterator();
							while (iter.hasNext()) {
								Task task = iter.next();
								if (task.getId() == taskId) {
									TaskModel.getInstance().listRunningTask(_this, getType(), mFilterUid);
									// Returning after the first match sends at most one reload,
									// even if the id appears in several lists.
									return;
								}
							}
						}
					}
				}
			}};
		// One listener serves all six events and tells them apart by eventId.
		this.getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_DELETE_TASK", tlistener);
		this.getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_SAVE_TASK", tlistener);
		this.getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_UPDATE_TASK", tlistener);
		this.getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_CHGPROC_TASK", tlistener);
		this.getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_VIEW_OTHER", tlistener);
		this.getBaseActivity().gapiAddGlobalEvtListener("ET_REFRESH_TASK", tlistener);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		Log.i(this.getLogTag(), "item click");
	}

	public void onClick(View v) {
	}

	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		// A LOGIN result restarts loading by calling initData, which also registers the listener
		// again.
		if ( PostType.LOGIN == posttype ) {
			initData();
		}
		if ( PostType.LOAD_RUNNINGTASK == posttype ) {
			sync.add(PostType.LOAD_RUNNINGTASK);
			// Both result fields may be null; the rebuild below checks each before use.
			projectsFinal = ((ListRunningTask)obj).pResult;
			mTaskList = ((ListRunningTask)obj).tResult;
		}
		if ( PostType.CHECK_TASK_ATTACHMENT == posttype ) {
			attsync.add(PostType.CHECK_TASK_ATTACHMENT);
			CheckTaskAttachment checkatt = (CheckTaskAttachment)obj;
			// Flags are matched by each task's tAttRandom, which is the id sent in the checks
			// below.
			Iterator<Task> iter = ftasks.iterator();
			while (iter.hasNext()) {
				Task task = iter.next();
				// The null check comes before unboxing, so an id absent from the result keeps its
				// current attachment flag instead of throwing.
				Boolean hasAttach = checkatt.root.get(task.gettAttRandom());
				if (hasAttach != null) {
					task.setHasAttach(hasAttach);
				}
			}
			
			iter = stasks.iterator();
			while (iter.hasNext()) {
				Task task = iter.next();
				Boolean hasAttach = checkatt.root.get(task.gettAttRandom());
				if (hasAttach != null) {
					task.setHasAttach(hasAttach);
				}
			}
			
		}
		if ( sync.check(PostType.LOAD_RUNNINGTASK) ) {
			// Clearing the markers at this point lets a later reply be recognised as a fresh load
			// rather than an old one.
			sync.clearSymbal();
			attsync.clearSymbal();
			// attachMark is emptied before it is refilled, so only creators found in this load get
			// a check request.
			attachMark.clear();
			mProjectList.clear();
			((LinearLayout)scrollView.findViewById(R.id.list)).removeAllViews();
			
			if (projectsFinal != null) {
				for (Long key : projectsFinal.keySet()) {
					// Only projects the ProjectModel cache still knows are listed; the others are
					// skipped.
					Project project = ProjectModel.getInstance().getProject(projectsFinal.get(key).getId());
					if (project != null) {
						// A round trip through Gson gives a separate Project whose name is
						// prefixed with its parent's name and "/", for example "Parent/Child".
						String projectJson = MobileJsonUtil.getGson().toJson(project);
						Project nproject = MobileJsonUtil.getGson().fromJson(projectJson, Project.class);
						Long pid = nproject.getpParentId();
						String pname = getPProjectName(pid);
						nproject.setpName((StringUtils.isEmpty(pname) ? pname : pname + "/") + nproject.getpName());
						mProjectList.add(project);
					}
				} 
			}
			
			List<WeekDayNode> days = WeekDayNode.listCurrentWeek(Calendar.getInstance(Locale.CHINA));
			DayTreeNodeContainer ctn = new DayTreeNodeContainer();
			ftasks = new ArrayList<Task>();
			stasks = new ArrayList<Task>();
			Iterator iter = null;
			if (mTaskList != null) {
				for (List<Task> tasks : mTaskList.values()) {
					for ( Task task : tasks ) {
						if (task.gettParentId()==null) {
							ftasks.add(task);
							// Tasks are grouped by project creator uid; the HashSet keeps each
							// tAttRandom once per creator.
							if (attachMark.get(task.getpCreatorUid()) == null) {
								Set<Long> mark = new HashSet<Long>();
								attachMark.put(task.getpCreatorUid(), mark);
							} 
							Set<Long> mark = attachMark.get(task.getpCreatorUid());
							mark.add(task.gettAttRandom());
						} else {
							stasks.add(task);
							if (attachMark.get(task.getpCreatorUid()) == null) {
								Set<Long> mark = new HashSet<Long>();
								attachMark.put(task.getpCreatorUid(), mark);
							} 
							Set<Long> mark = attachMark.get(task.getpCreatorUid());
							mark.add(task.gettAttRandom());
						}
					}
				}
			}
			
			Comparator<Project> comparator = new Comparator<Project>() {
				public int compare(Project lhs, Project rhs) {
					return WeekTaskListFragN.this.compare(lhs, rhs);
				}};
			// mProjectList is sorted by the inherited compare before the loop, so every day
			// receives its projects in that order.
			Collections.sort(mProjectList, comparator);
			for ( WeekDayNode day : days ) {
				ctn.clear();
				ctn.add(day);
				// The window runs from 00:00:00 to 23:59:59 of the day's date, with the clock
				// fields set in the China locale calendar.
				Date beginDate = day.getCore().getTime();
				Calendar beginCalendar = Calendar.getInstance(Locale.CHINA);
				beginCalendar.setTime(beginDate);
				beginCalendar.set(Calendar.HOUR_OF_DAY, 0);
				beginCalendar.set(Calendar.MINUTE, 0);
				beginCalendar.set(Calendar.SECOND, 0);
				
				Date endDate = day.getCore().getTime();
				Calendar endCalendar = Calendar.getInstance(Locale.CHINA);
				endCalendar.setTime(endDate);
				endCalendar.set(Calendar.HOUR_OF_DAY, 23);
				endCalendar.set(Calendar.MINUTE, 59);
				endCalendar.set(Calendar.SECOND, 59);
				
				// 任务时间段与当天有交集时加入
				iter = ftasks.iterator();
				// For example, a task from Monday 22:00 to Tuesday 02:00 starts inside Monday's
				// window and ends inside Tuesday's, so it appears on both days.
				while ( iter.hasNext() ) {
					Task task = (Task) iter.next();
					if (   ( task.gettStartTime().compareTo(beginCalendar.getTime()) <= 0 && task.gettDeadline().compareTo(endCalendar.getTime()) >= 0 )
						|| ( task.gettStartTime().compareTo(beginCalendar.getTime()) >= 0 && task.gettStartTime().compareTo(endCalendar.getTime()) <= 0 )
						|| ( task.gettDeadline().compareTo(beginCalendar.getTime()) >= 0 && task.gettDeadline().compareTo(endCalendar.getTime()) <= 0 ) ) {
						ctn.add(task);
					}
				}
				iter = stasks.iterator();
				while ( iter.hasNext() ) {
					Task task = (Task) iter.next();
					if (   ( task.gettStartTime().compareTo(beginCalendar.getTime()) <= 0 && task.gettDeadline().compareTo(endCalendar.getTime()) >= 0 )
						|| ( task.gettStartTime().compareTo(beginCalendar.getTime()) >= 0 && task.gettStartTime().compareTo(endCalendar.getTime()) <= 0 )
						|| ( task.gettDeadline().compareTo(beginCalendar.getTime()) >= 0 && task.gettDeadline().compareTo(endCalendar.getTime()) <= 0 ) ) {
						ctn.add(task);
					}
				}
				iter = mProjectList.iterator();
				while ( iter.hasNext() ) {
					Project project = (Project) iter.next();
					ctn.add(project);
				}
				// Removal goes through the iterator to avoid a ConcurrentModificationException, so
				// a day keeps only children that hold something; the node also leaves the
				// container.
				Iterator<TreeNode> prjt = day.getChildren().iterator();
				while ( prjt.hasNext() ) { 
					TreeNode pnode = prjt.next();
					if ( pnode.getChildren().size() < 1 ) {
						prjt.remove();
						ctn.remove(pnode);
					}
				}
			}
			LinearLayout list = ((LinearLayout)scrollView.findViewById(R.id.list));
			list.removeAllViews();
			// The scroll tree is built right away, so tasks show before the attachment replies
			// arrive; the replies only trigger a refresh.
			scrollTree = new ScrollTree(this.getBaseActivity(), scrollView, days, 1);

			for (Long pCreatorUid : attachMark.keySet()) {
				Set<Long> mark = attachMark.get(pCreatorUid);
				StringBuilder sb = new StringBuilder();
				Iterator<Long> it = mark.iterator();
				boolean comma = false;
				while (it.hasNext()) {
					// The ids are joined with commas, for example a set of 5 and 9 gives "5,9";
					// HashSet order is not defined.
					Long id = it.next();
					if (comma) {
						sb.append(",");
					}
					sb.append(id);
					comma = true;
				}
				String tIds = sb.toString();
				// Each request locks attsync once, so attsync.check() in the last step can only
				// pass after the replies to these requests have come back.
				attsync.lock(PostType.CHECK_TASK_ATTACHMENT);
				// A random UUID goes with each request, one per creator uid.
				TaskModel.getInstance().checkTaskAttachment(UUID.randomUUID().toString(), tIds, pCreatorUid, this);
			}
		}
		// The attachMark size test means a pass with no outstanding checks, such as a load with no
		// tasks, does not refresh.
		if (attsync.check() && attachMark.size() > 0) {
			attsync.clear();
			attachMark.clear();
			scrollTree.refresh();
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		// Both error callbacks only hide the loading alert, and the current tree stays on screen.
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}
}
