/*
 * Builds a tree screen in a ListView: milestones as top rows, tasks below them, and sub-tasks
 * below those. Loading runs through onFetch in three stages. First the milestone list arrives,
 * then one task request is sent per milestone, then one sub-task request covers all collected task
 * ids. Two SyncSymbal objects gate the stages, and the tree is built only when both check() calls
 * pass. Project leaders are fetched alongside and written into the header text. A global save-task
 * event resets the lists and gates and restarts the chain.
 */
package com.zentevio.mobile.epms.projectdetail;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.BaseFragment;
import com.zentevio.mobile.epms.IProject;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.SyncSymbal;
import com.zentevio.mobile.epms.domain.Milestone;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.domain.User;
import com.zentevio.mobile.epms.member.ListLeader;
import com.zentevio.mobile.epms.member.MemberModel;
import com.zentevio.mobile.epms.milestone.MileStoneModel;
import com.zentevio.mobile.epms.running.TaskNode;
import com.zentevio.mobile.epms.task.TaskDetailActivity;
import com.zentevio.mobile.epms.task.TaskProgressAdapter;
import com.zentevio.mobile.epms.tree.TreeAdapter;
import com.zentevio.mobile.epms.tree.TreeNode;
import com.zentevio.mobile.epms.tree.TreeNodeContainer;
import com.zentevio.mobile.library.base.widget.roundprogressbar.RoundProgressBar;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 项目详情 - 任务 */
@Deprecated
public class MileStoneFrag extends BaseFragment implements OnFetchListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	private ListView listView = null;
	private TreeAdapter runningAdapter = null;
	/**
	 * Milestones from the latest LOAD_MILESTONE response; each response replaces the list rather
	 * than merging into it.
	 */
	private List<Milestone> msLst = null;
	/**
	 * Top-level tasks collected across all milestone-task responses; it is only appended to, so a
	 * reload must recreate it.
	 */
	private List<Task> taskLst = null;
	/**
	 * Sub-tasks flattened from every list in the sub-task map.
	 */
	private List<Task> staskLst = null;

	/**
	 * Receives add for the milestone response, and lock once per milestone task request before it
	 * is sent.
	 */
	private SyncSymbal sync;
	/**
	 * Gate for the sub-task stage; it is locked on creation and on every reload, and gets add only
	 * from a sub-task result or an empty task list.
	 */
	private SyncSymbal subsync;
	private IProject iproject;
	private TextView principal;
	private TextView project;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.l_epms_main_content, null);
		this.listView = (ListView) layout.findViewById(R.id.ListView);
		this.listView.setOnItemClickListener(this);
		// The gates and lists must exist before the requests below start, because their callbacks
		// write into them.
		sync = new SyncSymbal();
		subsync = new SyncSymbal();
		subsync.lock(PostType.LOAD_SUB_TASK);
		taskLst = new ArrayList<Task>();
		staskLst = new ArrayList<Task>();
		// The host activity must implement IProject; every request takes the project id and
		// creator uid from it.
		iproject = (IProject) getBaseActivity();
		MileStoneModel.getInstance().listMileStone(iproject.getProject().getId(),
				iproject.getProject().getpCreatorUid(), this);
		// The result comes back as LOAD_PROJECT_LEADER and only fills the principal text.
		MemberModel.getInstance().listLeadersProject(iproject.getProject().getId(), iproject.getProject().getpCreatorUid(), this);
		getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_SAVE_TASK",
				new IGcontext.GlobalEvtListener() {
					@Override
					public void exe(String eventId, JSONObject eventBody) {
						// Fresh lists and cleared gates come before the new request; without them,
						// tasks from the previous load would be appended again and the gates would
						// start from old state.
						taskLst = new ArrayList<Task>();
						staskLst = new ArrayList<Task>();
						sync.clear();
						subsync.clear();
						subsync.lock(PostType.LOAD_SUB_TASK);
						MileStoneModel.getInstance().listMileStone(iproject.getProject().getId(),
								iproject.getProject().getpCreatorUid(), MileStoneFrag.this);
					}
				});
		project  = getBaseActivity().gapiFindTextView(R.id.project, layout);
		project.setText(iproject.getProject().getpName());
		principal = getBaseActivity().gapiFindTextView(R.id.principal, layout);
		return layout;
	}

	/** 列表项点击事件 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = listView.getAdapter().getItem(position);
		// Only task rows open the detail process; milestone rows just log. The task and the
		// project are sent as Gson JSON strings, with modify set to false.
		if (obj instanceof TaskNode) {
			try {
				TaskNode taskNode = (TaskNode) obj;
				JSONObject messageBody = new JSONObject();
				Task task = taskNode.getCore();
				String taskJson = MobileJsonUtil.getGson().toJson(task);
				messageBody.put("taskJson", taskJson);
				messageBody.put("modify", false);
				Project project = iproject.getProject();
				String projectJson = MobileJsonUtil.getGson().toJson(project);
				messageBody.put("projectJson", projectJson);
				IGcontext.ProcParam p = new IGcontext.ProcParam(TaskDetailActivity.class.getName(), "", messageBody, null,
						null);
				BaseActivity cla = getBaseActivity();
				cla.gapiSendMsgToProcFall(p);
			} catch (Exception e) {
				Log.i(getLogTag(), String.valueOf(e.getMessage()));
			}
		}
		Log.i(getLogTag(), "item click");
	}

	public void onClick(View view) {
		Log.i(getLogTag(), String.valueOf(view.getId()));
		if (view.getId() == R.id.exec) {
			// The button sits inside a row, so getPositionForView maps it back to the row index
			// that ExpandOrCollapse needs.
			int position = listView.getPositionForView(view);
			((TreeAdapter) listView.getAdapter()).ExpandOrCollapse(position);
		}
	}

	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (PostType.LOAD_MILESTONE == posttype) {
			sync.add(PostType.LOAD_MILESTONE);
			// lock is called once per milestone before its request, and each LOAD_MILESTONE_TASK
			// response calls add once; with zero milestones no lock is taken.
			this.msLst = (List<Milestone>) obj;
			for (Milestone ms : msLst) {
				sync.lock(PostType.LOAD_MILESTONE_TASK);
				ProjectDetailModel.getInstance().listMilestoneTask("UUID", ms.getId(),
						ms.getpId(), iproject.getProject().getpCreatorUid(), 0L, 0L, this);
			}

		} else if (PostType.LOAD_MILESTONE_TASK == posttype) {
			sync.add(PostType.LOAD_MILESTONE_TASK);
			// A milestone without tasks returns a null root, which is skipped.
			if (((ListMilestoneTask) obj).root != null) {
				taskLst.addAll(((ListMilestoneTask) obj).root);
			}
		} else if (PostType.LOAD_SUB_TASK == posttype) {
			subsync.add(PostType.LOAD_SUB_TASK);
			ListSubTask subResult = (ListSubTask) obj;
			// The boolean result map is not read; null lists in subMap are skipped.
			for (List<Task> stasks : subResult.subMap.values()) {
				if (stasks != null) {
					staskLst.addAll(stasks);
				}
			}
		} else if (PostType.LOAD_PROJECT_LEADER == posttype) {
			ListLeader leader = (ListLeader) obj;
			StringBuilder names = new StringBuilder();
			// Names are joined with commas and no spaces, so leaders A and B give "A,B"; an empty
			// list leaves the text empty.
			for (User user : leader.root) {
				if(names.length() > 0){
					names.append(",").append(user.getName());
				}else{
					names.append(user.getName());
				}
			}
			principal.setText(names);
		}

		// The sub-task request is sent when the milestone gate passes while the sub-task gate has
		// not. The first task's pId is used for the whole request; for tasks with ids 5 and 9,
		// tIds is [5, 9]. With no tasks, add releases the sub-task gate without a request, so the
		// build below can still run.
		if ((PostType.LOAD_MILESTONE == posttype || PostType.LOAD_MILESTONE_TASK == posttype)
				&& sync.check() && !subsync.check()) {
			List<Long> tIds = new ArrayList<Long>();
			if (taskLst.size() > 0) {
				for (Task t : taskLst) {
					tIds.add(t.getId());
				}
				long pid = taskLst.get(0).getpId();
				ProjectDetailModel.getInstance().listSubTask("UUID", tIds, pid,
						iproject.getProject().getpCreatorUid(), this);
			} else {
				subsync.add(PostType.LOAD_SUB_TASK);
			}
		}

		// Any response type, including the leader list, can reach this build once both gates pass.
		// Milestones, then tasks, then sub-tasks are added to a new container, and a new adapter
		// replaces the old one each time.
		if (sync.check() && subsync.check()) {
			TreeNodeContainer ctn = new TreeNodeContainer();
			for (Milestone ms : msLst) {
				ctn.add(ms);
			}
			for (Task t : taskLst) {
				ctn.add(t);
			}
			for (Task stask : staskLst) {
				ctn.add(stask);
			}
			runningAdapter = new TaskTreeAdapter(this, ctn.listRoots());
			runningAdapter.setExpandLevel(2);
			this.listView.setAdapter(runningAdapter);
			this.listView.setOnItemClickListener(this);
		}
	}

	public void ohterErr(int httpCode, Exception e) {
		// Errors only hide the loading alert keyed by this fragment's log tag.
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}

	public void statusCodeErr(ZentevioRestapiRes ret) {
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}

	/** 任务树适配器 */
	public class TaskTreeAdapter extends TreeAdapter {

		/** 构造器 */
		public TaskTreeAdapter(BaseFragment bfrag, List<TreeNode> rootNodes) {
			super(bfrag, rootNodes);
		}
		
		/**
		 * Shows and returns the sub-layout for the node's level: 0 gives the milestone item, 1 the
		 * task item and 2 the sub-task item. Any other level returns null.
		 */
		private View setContentItem(TreeNode node ,View convertView){
			View contentItem = null;
			// 设置content item
			if (node.getLevel() == 0){
				contentItem = convertView.findViewById(R.id.milestoneItem);
				contentItem.setVisibility(View.VISIBLE);
			}else if (node.getLevel() == 1){
				contentItem = convertView.findViewById(R.id.taskItem);
				contentItem.setVisibility(View.VISIBLE);
			}else if( node.getLevel() == 2){
				contentItem = convertView.findViewById(R.id.subTaskItem);
				contentItem.setVisibility(View.VISIBLE);
			}
			return contentItem;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TreeNode node = this.getItem(position);
			View contentItem;
			ViewHolder holder;
			if (convertView == null) {
				convertView = this.lif.inflate(R.layout.l_epms_main_content_item, null);
				convertView.findViewById(R.id.milestoneItem).setVisibility(View.GONE);
				convertView.findViewById(R.id.taskItem).setVisibility(View.GONE);
				convertView.findViewById(R.id.subTaskItem).setVisibility(View.GONE);
				contentItem = setContentItem(node, convertView);
				holder = new ViewHolder();
			} else {
				// 设置所有内容项隐藏
				convertView.findViewById(R.id.milestoneItem).setVisibility(View.GONE);
				convertView.findViewById(R.id.taskItem).setVisibility(View.GONE);
				convertView.findViewById(R.id.subTaskItem).setVisibility(View.GONE);
				// 设置content item
				contentItem = setContentItem(node, convertView);
				holder = (ViewHolder) convertView.getTag();
			}

			convertView.setTag(holder);
			holder.arrow = contentItem.findViewById(R.id.arrow);
			holder.exec = MileStoneFrag.this.getBaseActivity().gapiFindImageButton(R.id.exec, contentItem);
			holder.name = MileStoneFrag.this.getBaseActivity().gapiFindTextView(R.id.name, contentItem);
			holder.progress = (RoundProgressBar) contentItem.findViewById(R.id.progress);
			// Only sub-layouts that contain a progress bar get a progress adapter, and a new one
			// is attached on each bind.
			if(holder.progress != null){
				holder.progress.setProgressAdapter(new TaskProgressAdapter(MileStoneFrag.this.getBaseActivity(), 200));
			}
			holder.name.setText(node.getText());
			if (node instanceof TaskNode){
				// Progress is read from the task core, so milestone rows keep the bar as it is.
				holder.progress.setProgress(((TaskNode) node).getCore().gettProgress());
			}

			if (holder.arrow != null) {
				// 此节点不是叶子节点
				if (!(node.isLeaf())) {
					holder.arrow.setVisibility(View.VISIBLE);
					// Clicks on the expand button go to the fragment's onClick, which finds the
					// row and toggles it.
					holder.exec.setOnClickListener((View.OnClickListener) bfrag);
					// 样式：展开
					if (node.isExpanded()) {
						// An icon id of -1 counts as not set, and the button's current image is
						// then left unchanged.
						if (getExpandedIcon() != -1) {
							holder.exec.setImageResource(getExpandedIcon());
						}
					// 样式：收起
					} else {
						if (getCollapsedIcon() != -1) {
							holder.exec.setImageResource(getCollapsedIcon());
						}
					}
				// 此节点是叶子节点
				} else {
					// INVISIBLE rather than GONE keeps the arrow's space in the row layout.
					holder.arrow.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

		/** 列表项holder对象 */
		public class ViewHolder {
			View arrow; // 图标
			ImageButton exec; // 展开/收起执行器
			TextView name; // 文本区
			RoundProgressBar progress;
		}
	}
}
