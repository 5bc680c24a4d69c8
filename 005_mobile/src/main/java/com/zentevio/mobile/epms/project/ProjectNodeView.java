/*
 * Row view for a project node in the scroll tree. It shows the name, total and unfinished task
 * counts from ProjectModel, and indents the icon by tree level. Tapping the row sends the project
 * as JSON to ProjectDetailActivity. Tapping the arrow plays a rotation, and only when the rotation
 * ends is the node expanded or collapsed. Child rows are built through the provider inside this
 * row's own layout.
 */
package com.zentevio.mobile.epms.project;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.projectdetail.ProjectDetailActivity;
import com.zentevio.mobile.epms.scrolltree.TreeNodeView;
import com.zentevio.mobile.epms.scrolltree.TreeNodeViewProvider;
import com.zentevio.mobile.epms.tree.TreeNode;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONObject;

public class ProjectNodeView extends TreeNodeView implements View.OnClickListener, Animation.AnimationListener {
	
	private ProjectNode mProjectNode;
	private TextView mProjectName;
	private TextView mTotalCountView;
	private TextView mUnfinishCountView;
	private View.OnClickListener listener;
	private Animation rotate;
	private Animation reverse;
	private ImageView icon;

	public ProjectNodeView(Context context, TreeNode node, TreeNodeViewProvider provider, ViewGroup root) {
		super(context, node, provider, root);
		mProjectNode = (ProjectNode) node;
		// Serializes the core project with the shared Gson and sends it under "projectJson"
		// through the hosting activity, so context must be a BaseActivity; any failure is only
		// logged.
		listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(ProjectNodeView.this.node instanceof ProjectNode){
					try {
						JSONObject messageBody = new JSONObject();
						Project project = ((ProjectNode) ProjectNodeView.this.node).getCore();
						String projectJson = MobileJsonUtil.getGson().toJson(project);
						messageBody.put("projectJson", projectJson);
						IGcontext.ProcParam p = new IGcontext.ProcParam(ProjectDetailActivity.class.getName(), "", messageBody, null, null);
						BaseActivity cla = (BaseActivity) ProjectNodeView.this.context;
						cla.gapiSendMsgToProcFall(p);
					} catch (Exception e) {
						Log.i(ProjectNodeView.class.getSimpleName(), String.valueOf(e.getMessage()));
					}

				}
			}
		};
		mProjectName = (TextView) getViewGroup().findViewById(R.id.projectName);
		mProjectName.setText(node.getText());
		
		mTotalCountView = (TextView) getViewGroup().findViewById(R.id.totalCount);
		mUnfinishCountView = (TextView) getViewGroup().findViewById(R.id.unfinishCount);
		int taskTotal = ProjectModel.getInstance().getTotalTaskCount(mProjectNode.getCore().getId());
		int taskUnfinish = ProjectModel.getInstance().getFinishTaskCount(mProjectNode.getCore().getId());
		mTotalCountView.setText(context.getString(R.string.task_total_count, taskTotal));
		// Unfinished is total minus finished, e.g. 10 total with 4 finished shows 6; both are 0
		// until listProjects has loaded the counts.
		mUnfinishCountView.setText(context.getString(R.string.task_unfinish_count, taskTotal-taskUnfinish));
		
		// fillAfter keeps the arrow at its end angle, and both animations report to this view,
		// whose onAnimationEnd toggles expansion.
		rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_counterclockwise);	
		rotate.setFillAfter(true);
		rotate.setAnimationListener(this);
		
		reverse = AnimationUtils.loadAnimation(context, R.anim.rotate_counterclockwise_reverse);
		reverse.setFillAfter(true);
		reverse.setAnimationListener(this);
		
		RelativeLayout arrayLayout = (RelativeLayout) getViewGroup().findViewById(R.id.arrowLayout);
		ImageView arrow = (ImageView) getViewGroup().findViewById(R.id.arrow);
		// The arrow shows only for nodes with children; if the arrow layout exists, the arrow view
		// is assumed to exist too.
		if(arrayLayout != null){
			arrayLayout.setOnClickListener(this);
			arrow.setOnClickListener(this);
			if(node.getChildren().size() > 0){
				arrayLayout.setVisibility(View.VISIBLE);
			}else{
				arrayLayout.setVisibility(View.GONE);
			}
		}

		icon = (ImageView) getViewGroup().findViewById(R.id.icon);
		// Indents 38 px per tree level, e.g. level 2 gives a left padding of 76.
		icon.setPadding(node.getLevel()*38, 12, 0, 12);
	}

	@Override
	public void expandOrCollapse() {
		// The node's expanded flag flips before the child views are shown or hidden.
		if(node.isExpanded()){
			node.setExpanded(false);
			collapse();
		}else{
			node.setExpanded(true);
			expand();
		}
	}

	@Override
	public void expand() {
		for(TreeNodeView view: children){
			view.getViewGroup().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void collapse() {
		// Starts at index 1, so the layout's first child stays visible while the child rows added
		// after it are hidden.
		for(int i = 1; i < group.getChildCount();i++){
			View view = group.getChildAt(i);
			view.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getViewGroupId() {
		return R.layout.l_epms_project_tree_project;
	}

	@Override
	protected ViewGroup createViewGroup() {
		// Inflates without attaching and then adds to root explicitly. Each child view is created
		// with this group as its root and starts visible or hidden to match the node's expanded
		// state.
		children.clear();
		group = (ViewGroup) inflater.inflate(getViewGroupId(), root, false);
		root.addView(group);
		for(TreeNode child : node.getChildren()){
			TreeNodeView nodeView = provider.createView(child, group);
			children.add(nodeView);
			ViewGroup sgroup = nodeView.getViewGroup();
			if(node.isExpanded()){
				sgroup.setVisibility(View.VISIBLE);
			}else{
				sgroup.setVisibility(View.GONE);
			}
		}
		
		group.setOnClickListener(listener);
		return group;
	}

	@Override
	public void onClick(View view) {
		// Chooses the animation from the current state: a collapsed node gets rotate, an expanded
		// one gets reverse. The state itself changes only in onAnimationEnd.
		if(view.getId() == R.id.arrowLayout || view.getId() == R.id.arrow){
			if(!node.isExpanded()){
				view.startAnimation(rotate);
			}else{
				view.startAnimation(reverse);
			}
			
		}
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		expandOrCollapse();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
	
	}
}
