/*
 * Builds a week view of running tasks, grouped by project, for each day of the current week. When
 * a running-task result arrives, onFetch first splits the tasks into top-level tasks and subtasks.
 * For each day it then fills a container that starts with that day's node with the tasks whose
 * span strictly covers the day's core time, followed by every project. It prunes the day's
 * children that have no children, and shows the days through ProjectTreeAdapter. That adapter
 * draws each row by node type and sends expand-icon clicks to this fragment's onClick, which
 * toggles the row.
 */
package com.zentevio.mobile.epms.running;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.epms.BaseFragment;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.project.ProjectNode;
import com.zentevio.mobile.epms.task.TaskProgressAdapter;
import com.zentevio.mobile.epms.tree.TreeAdapter;
import com.zentevio.mobile.epms.tree.TreeNode;
import com.zentevio.mobile.epms.tree.TreeNodeContainer;
import com.zentevio.mobile.library.base.widget.roundprogressbar.RoundProgressBar;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@Deprecated
public class WeekTaskListFrag extends DayTaskListFrag implements OnFetchListener, AdapterView.OnItemClickListener, android.view.View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected String getType() {
		return "week";
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		Log.i(this.getLogTag(), "item click");
	}

	public void onClick(View v) {
		if ( v.getId() == R.id.ivExEc ) {
			// The icon's click listener receives no position, so the list view maps the clicked
			// icon back to the row that holds it.
			int position = this.listView.getPositionForView(v);
			((TreeAdapter)this.listView.getAdapter()).ExpandOrCollapse(position);
		}
	}

	public class ProjectTreeAdapter extends TreeAdapter {


		/**
		 * One progress adapter per tree adapter, shared by the progress bar of every task row.
		 */
		private RoundProgressBar.ProgressAdapter adapter = new TaskProgressAdapter(WeekTaskListFrag.this.getBaseActivity(), 200);

		public ProjectTreeAdapter(BaseFragment bfrag, List<? extends TreeNode> rootNodes) {
			super(bfrag, rootNodes);
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Week days and projects share the top-level row layout and task nodes use the
			// sub-item layout; for these three types the recycled view argument is replaced by a
			// fresh inflation.
			TreeNode node = getItem(position);
			if ( node instanceof WeekDayNode ) {
				view = lif.inflate(R.layout.l_epms_project_tree_item, null);							
			}else if (node instanceof ProjectNode ) {
				view = lif.inflate(R.layout.l_epms_project_tree_item, null);				
			}else if (node instanceof TaskNode ) {
				view = lif.inflate(R.layout.l_epms_project_tree_item_sub, null);
			}
			// The holder is set as the tag but never read back here, because every call rebuilds
			// the row from scratch.
			ViewHolder holder = new ViewHolder();
			holder.weekday = (TextView)view.findViewById(R.id.weekday);
			holder.notask = (TextView)view.findViewById(R.id.notask);
			holder.project = (TextView)view.findViewById(R.id.project);
			holder.progress = (RoundProgressBar)view.findViewById(R.id.progress);
			holder.tvText = (TextView)view.findViewById(R.id.tvText);
			holder.ivExEc = (ImageView)view.findViewById(R.id.ivExEc);
			view.setTag(holder);

			if ( node != null ) {
				if ( node instanceof WeekDayNode ) {
					WeekDayNode weekday = (WeekDayNode)node;
					holder.weekday.setVisibility(View.VISIBLE);
					holder.weekday.setText(weekday.getText());
					// A day with no children shows the no-task label, and the parent group of the
					// project label is hidden so a day row shows only its date text.
					if ( weekday.getChildren().size() < 1 ) {
						holder.notask.setVisibility(View.VISIBLE);
					} else {
						holder.notask.setVisibility(View.GONE);
					}
					((ViewGroup)holder.project.getParent()).setVisibility(View.GONE);
				}
				if ( node instanceof ProjectNode ) {
					ProjectNode project = (ProjectNode)node;
					holder.project.setVisibility(View.VISIBLE);
					holder.project.setText(project.getText());
					holder.weekday.setVisibility(View.GONE);
				}
				if ( node instanceof TaskNode ) {
					holder.tvText.setText(node.getText());
					holder.progress.setProgressAdapter(adapter);
					 if ( node.isLeaf() ) {
						 	holder.ivExEc.setVisibility(View.GONE);
					 } else {
						 	holder.ivExEc.setVisibility(View.VISIBLE);
						 	// The cast requires the fragment handed to the constructor to
						 	// implement View.OnClickListener; this fragment does, so icon clicks
						 	// reach its onClick.
						 	holder.ivExEc.setOnClickListener((View.OnClickListener) bfrag);
						 	ViewGroup.LayoutParams lp = holder.ivExEc.getLayoutParams();
						 	// Copying the height into the width makes the expand icon square.
						 	lp.width = lp.height;
						 	if (node.isExpanded()) {//展开
								if (getExpandedIcon() != -1) {
									holder.ivExEc.setImageResource(getExpandedIcon());
								}
							} else { //折叠
								if (getCollapsedIcon() != -1) {
									holder.ivExEc.setImageResource(getCollapsedIcon());
								}
							}
					 }
					 // Level 1 keeps the layout's own margin; deeper rows are indented 40 px per
					 // level beyond the first, so level 2 gets 40 and level 3 gets 80.
					 if ( node.getLevel() > 1 ) {
							//按层级设置左边距
							ViewGroup.LayoutParams lp = holder.progress.getLayoutParams();
							if(lp instanceof ViewGroup.MarginLayoutParams){
								ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
								mlp.setMargins((node.getLevel() - 1) * 40, 0, 0, 0);
							}
					 }
				}
			}
			return view;
		}

		public class ViewHolder {
			TextView weekday;
			TextView notask;
			TextView project;
			RoundProgressBar progress;
			TextView tvText;
			ImageView ivExEc;
		}
	} 

	/**
	 * Only a LOAD_RUNNINGTASK result stores new data; the tree is rebuilt whenever sync reports
	 * that load as complete.
	 */
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if ( PostType.LOAD_RUNNINGTASK == posttype ) {
			sync.add(PostType.LOAD_RUNNINGTASK);
			taskLst = ((ListRunningTask)obj).tResult;
			mProjectLst = ((ListRunningTask)obj).pResult;
		}
		if ( sync.check(PostType.LOAD_RUNNINGTASK) ) {
			List<WeekDayNode> days = WeekDayNode.listCurrentWeek(Calendar.getInstance(Locale.CHINA));
			TreeNodeContainer ctn = new TreeNodeContainer();
			List<Task> ftasks = new ArrayList<Task>();
			List<Task> stasks = new ArrayList<Task>();
			Iterator iter = null;
			// Tasks without a parent id go to ftasks and all others go to stasks, so top-level
			// tasks are added to each day before subtasks.
			for (List<Task> tasks : taskLst.values()) {
				for ( Task task : tasks ) {
					if (task.gettParentId()==null) {
						ftasks.add(task);
					} else {
						stasks.add(task);
					}
				}
			}
			for ( WeekDayNode day : days ) {
				ctn.clear();
				ctn.add(day);
				iter = ftasks.iterator();
				while ( iter.hasNext() ) {
					Task task = (Task) iter.next();
					// The comparisons are strict, so a task is placed on a day only if it starts
					// before and ends after that day's core time; a task starting exactly at that
					// instant is left out.
					if ( task.gettStartTime().compareTo(day.getCore().getTime()) < 0 && task.gettDeadline().compareTo(day.getCore().getTime()) > 0 ) {
						ctn.add(task);
					}
				}
				iter = stasks.iterator();
				while ( iter.hasNext() ) {
					Task task = (Task) iter.next();
					if ( task.gettStartTime().compareTo(day.getCore().getTime()) < 0 && task.gettDeadline().compareTo(day.getCore().getTime()) > 0 ) {
						ctn.add(task);
					}
				}
				// Every project is added to every day; whichever of them end up with no children
				// are pruned just below.
				iter = mProjectLst.values().iterator();
				while ( iter.hasNext() ) {
					Project project = (Project) iter.next();
					ctn.add(project);
				}
				// Removal goes through the iterator to avoid a ConcurrentModificationException,
				// and the same node is also taken out of the container.
				Iterator<TreeNode> prjt = day.getChildren().iterator();
				while ( prjt.hasNext() ) { 
					TreeNode pnode = prjt.next();
					if ( pnode.getChildren().size() < 1 ) {
						prjt.remove();
						ctn.remove(pnode);
					}
				}
			}
			// The adapter receives the whole week of day nodes as its roots, with
			// Integer.MAX_VALUE as the expand level so that it is above any node level.
			runningAdapter  = new ProjectTreeAdapter(this, days);
			runningAdapter.setExpandLevel(Integer.MAX_VALUE);
			listView.setAdapter(runningAdapter);
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		// Both error callbacks only hide the loading alert; the list keeps whatever it showed
		// before.
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}

}
