/*
 * Shows the current user's running tasks for today as an expandable tree in a list. Creating the
 * view sends one asynchronous request. onFetch stores the returned tasks and projects, builds a
 * TreeNodeContainer from them, and hands its roots to a ProjectTreeAdapter that starts fully
 * expanded. The adapter picks a row layout per node type, and clicks on a row's expand icon are
 * routed back to this fragment. Request failures only hide the loading alert.
 */
package com.zentevio.mobile.epms.running;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.epms.BaseFragment;
import com.zentevio.mobile.epms.EpmsModel;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.SyncSymbal;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.project.ProjectNode;
import com.zentevio.mobile.epms.task.TaskModel;
import com.zentevio.mobile.epms.task.TaskProgressAdapter;
import com.zentevio.mobile.epms.tree.TreeAdapter;
import com.zentevio.mobile.epms.tree.TreeNode;
import com.zentevio.mobile.epms.tree.TreeNodeContainer;
import com.zentevio.mobile.library.base.widget.roundprogressbar.RoundProgressBar;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 基于List<task>数据集合优先展开今日待办任务
 */
@Deprecated
public class DayTaskListFrag extends BaseFragment implements OnFetchListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Records which responses have arrived; onFetch builds the tree only once the running-task
	 * load is marked.
	 */
	protected SyncSymbal sync;

	protected ListView listView = null;

	protected TreeAdapter runningAdapter = null;

	/**
	 * Task lists from the response, grouped under string keys; only the values are read when the
	 * tree is built.
	 */
	protected Map<String, List<Task>> taskLst = null;

	protected Map<Long, Project> mProjectLst  = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.l_epms_project_tree, null); //复用列表控件

		listView = (ListView) rl.findViewById(R.id.list);

		listView.setOnItemClickListener(this);

		// Must be created before the request is sent, because onFetch uses it.
		sync = new SyncSymbal();

		//listRunningTask
		TaskModel.getInstance().listRunningTask(this, "today", EpmsModel.getInstance().getUid());

		return rl;
	}

	protected String getType() {
		return "today";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(getLogTag(), "item click");
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ivExEc) {
			// The clicked view is the icon inside a row, so the row position is found from that
			// view and the node at that position is toggled.
			int position = listView.getPositionForView(view);
			((TreeAdapter) listView.getAdapter()).ExpandOrCollapse(position);
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		// The callback carries the post type as an ordinal, which is turned back into the enum to
		// identify the response.
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (PostType.LOAD_RUNNINGTASK == posttype) {
			sync.add(PostType.LOAD_RUNNINGTASK);

			taskLst = ((ListRunningTask) obj).tResult;

			mProjectLst = ((ListRunningTask) obj).pResult;// 查询结果中的项目信息

		}

		if (sync.check(PostType.LOAD_RUNNINGTASK)) {
			//构造树的数据结构
			TreeNodeContainer ctn = new TreeNodeContainer();

			// Every task is sorted by whether it has a parent id: tasks without one are main
			// tasks, and the rest are subtasks.
			List<Task> ftasks = new ArrayList<Task>(); // 主任务（含里程碑任务）
			List<Task> stasks = new ArrayList<Task>(); // 子任务

			//任务
			for(List<Task> tasks : taskLst.values()) {
				for(Task task : tasks) {
					if(null == task.gettParentId()) {
						ftasks.add(task);
					} else {
						stasks.add(task);
					}
				}
			}

			//先添加主任务
			for (Iterator iter = ftasks.iterator(); iter.hasNext();) {
				// The container receives main tasks first, then subtasks, then projects.
				Task task = (Task) iter.next();
				ctn.add(task);
			}

			//再添加子任务
			for (Iterator iter = stasks.iterator(); iter.hasNext();) {
				Task task = (Task) iter.next();
				ctn.add(task);
			}

			//再添加项目
			for (Iterator iter = mProjectLst.values().iterator(); iter.hasNext();) {
				Project project = (Project) iter.next();
				ctn.add(project);
			}
			runningAdapter = new ProjectTreeAdapter(this, ctn.listRoots());
			// An expand level of Integer.MAX_VALUE opens every level of the tree at once.
			runningAdapter.setExpandLevel(Integer.MAX_VALUE);
			listView.setAdapter(runningAdapter);
		}
	}


	@Override
	public void ohterErr(int httpCode, Exception e) {
		// On any failure the loading alert is hidden and the list is left as it was.
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}

	public class ProjectTreeAdapter extends TreeAdapter {

		/**
		 * One progress adapter is shared by every task row this adapter draws.
		 */
		private RoundProgressBar.ProgressAdapter adapter = new TaskProgressAdapter(DayTaskListFrag.this.getBaseActivity(), 200);

		public ProjectTreeAdapter(BaseFragment bfrag, List<TreeNode> rootNodes) {
			super(bfrag, rootNodes);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row view is inflated on every call. Week days and projects share one layout,
			// and tasks use the sub-item layout.
			TreeNode node = getItem(position);

			if (node instanceof WeekDayNode) {
				view = lif.inflate(R.layout.l_epms_project_tree_item, null);
			} else if (node instanceof ProjectNode) {
				view = lif.inflate(R.layout.l_epms_project_tree_item, null);
			} else if (node instanceof TaskNode) {
				view = lif.inflate(R.layout.l_epms_project_tree_item_sub, null);
			}

			ViewHolder holder = new ViewHolder();
			holder.weekday = (TextView) view.findViewById(R.id.weekday);
			holder.project= (TextView) view.findViewById(R.id.project);
			holder.progress = (RoundProgressBar) view.findViewById(R.id.progress);
			holder.tvText=(TextView) view.findViewById(R.id.tvText);
			holder.ivExEc = (ImageView) view.findViewById(R.id.ivExEc);
			view.setTag(holder);

			if (node != null) {
				if (node instanceof WeekDayNode) {
					WeekDayNode weekday = (WeekDayNode) node;
					// A week-day row shows only its text; the container of the project label is
					// hidden.
					holder.weekday.setText(weekday.getText());
					((ViewGroup) holder.project.getParent()).setVisibility(View.GONE);
				}

				if (node instanceof ProjectNode) {
					ProjectNode project = (ProjectNode) node;
					holder.project.setText(project.getText());
					// A project row hides the week-day label instead.
					holder.weekday.setVisibility(View.GONE);
				}

				if (node instanceof TaskNode) {

					holder.tvText.setText(node.getText());

					holder.progress.setProgressAdapter(adapter);

					// Leaves get no expand icon. Other task rows show one whose clicks go to the
					// fragment, which must implement View.OnClickListener.
					if (node.isLeaf()) {
						holder.ivExEc.setVisibility(View.GONE);
					} else {
						holder.ivExEc.setVisibility(View.VISIBLE);
						holder.ivExEc.setOnClickListener((View.OnClickListener) bfrag);
						ViewGroup.LayoutParams lp = holder.ivExEc.getLayoutParams();
						// Setting the width equal to the height makes the icon area square.
						lp.width = lp.height;
						if (node.isExpanded()) {
							// A value of -1 means no icon is configured, so the image is left
							// unchanged.
							if (this.getExpandedIcon() != -1) {
								holder.ivExEc.setImageResource(this.getExpandedIcon());
							}
						} else {
							if (this.getCollapsedIcon() != -1) {
								holder.ivExEc.setImageResource(this.getCollapsedIcon());
							}
						}
					}

					// Indents nested tasks by 40 px per level beyond the first; for example, level
					// 3 gets an 80 px left margin on the progress bar. Levels 0 and 1 keep their
					// margin.
					if (node.getLevel() > 1) {
						ViewGroup.LayoutParams lp = holder.progress.getLayoutParams();
						if (lp instanceof ViewGroup.MarginLayoutParams) {
							ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
							mlp.setMargins((node.getLevel() - 1) * 40, 0, 0, 0);
						}
					}
				}
			}
			return view;
		}

		/**
		 * Holds a row's widgets. It is stored as the view tag, but each getView call still looks
		 * the widgets up again.
		 */
		public class ViewHolder {

			TextView weekday;

			TextView project;

			RoundProgressBar progress;

			TextView tvText;

			ImageView ivExEc;
		}
	}


}
