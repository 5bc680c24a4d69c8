/*
 * Renders a project tree node as a breadcrumb of project titles, root first, ending at the node's
 * own project. The constructor walks parent ids through ProjectModel to collect the chain. It
 * inflates one clickable title per project into the title bar and keeps the projects and their
 * views in two index-aligned lists, which refresh uses to reset the text. Tapping a title opens
 * the project detail screen with that project serialized to JSON, and expanding or collapsing only
 * toggles the visibility of child node views.
 */
package com.zentevio.mobile.epms.running;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.project.ProjectModel;
import com.zentevio.mobile.epms.project.ProjectNode;
import com.zentevio.mobile.epms.projectdetail.ProjectDetailActivity;
import com.zentevio.mobile.epms.scrolltree.TreeNodeView;
import com.zentevio.mobile.epms.scrolltree.TreeNodeViewProvider;
import com.zentevio.mobile.epms.tree.TreeNode;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ProjectNodeView extends TreeNodeView {
	private List<Project> mProjects=new ArrayList<Project>();
	private List<TextView>mProjectsView=new ArrayList<TextView>();
	public ProjectNodeView(Context context, TreeNode node, TreeNodeViewProvider nodeViewProvider,
			ViewGroup parent) {
		super(context, node, nodeViewProvider, parent);
		
		Project curProject=(Project) node.getCore();
		mProjects.add(curProject);
	
		// Climbs until a project has no parent id; starting at C in a chain A > B > C the list
		// becomes C, B, A, and the reverse below turns it into A, B, C.
		while(curProject.getpParentId()!=null){
			curProject=ProjectModel.getInstance().getProject(curProject.getpParentId());
			mProjects.add(curProject);
		}
		Collections.reverse(mProjects);
		Activity activity=(Activity)context;

		LinearLayout titleBar=(LinearLayout)getViewGroup().findViewById(R.id.runningProjectTitleBar);
		
		for (int i=0;i<mProjects.size();i++) {//循环添加项目父子关系的title
			final Project project = mProjects.get(i);
			
			TextView projectTitleView=(TextView) activity.getLayoutInflater().inflate(R.layout.l_epms_running_project_title, null);
			projectTitleView.setText(project.getpName());
			projectTitleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a node of type ProjectNode opens the detail screen, and the project
					// sent is the one captured for this title, which need not be the node's own.
					if (ProjectNodeView.this.node instanceof ProjectNode) {
						try {
							JSONObject messageBody = new JSONObject();
							String projectJson = MobileJsonUtil.getGson().toJson(project);
							messageBody.put("projectJson", projectJson);

							IGcontext.ProcParam p = new IGcontext.ProcParam(ProjectDetailActivity.class
									.getName(), "", messageBody, null, null);
							BaseActivity cla = (BaseActivity) ProjectNodeView.this.context;
							cla.gapiSendMsgToProcFall(p);

						} catch (Exception e) {
							Log.i(ProjectNodeView.class
									.getSimpleName(), e.getMessage());
						}
						
					}
				}
			});
			// The last title is the node's own project and gets end ellipsis; every earlier one
			// gets a slash appended, so the bar reads A/B/C.
			if(i==mProjects.size()-1){
				projectTitleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			}else{
				projectTitleView.append("/");
			}
			
			titleBar.addView(projectTitleView);
			mProjectsView.add(projectTitleView);
	     }

	}


	@Override
	public void expandOrCollapse() {
		if (node.isExpanded()) {
			collapse();
		} else {
			expand();
		}
	}

	@Override
	public void expand() {
		for (final TreeNodeView nodeView : children) {
			nodeView.getViewGroup().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void collapse() {
		for (TreeNodeView nodeView : children) {
			nodeView.getViewGroup().setVisibility(View.GONE);
		}
	}

	@Override
	protected int getViewGroupId() {
		return R.layout.l_epms_running_tree_project;
	}

	
	@Override
    public void refresh() {
	  super.refresh();	
	  // Depends on mProjects and mProjectsView having the same order and length, which the
	  // constructor ensures by adding to both in one loop.
	  for(int i=0;i<mProjects.size();i++){
		mProjectsView.get(i).setText(mProjects.get(i).getpName());
	  }
	}
}
