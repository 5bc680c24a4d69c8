/*
 * Keeps a flat list of tree nodes built from groups, projects, tasks and milestones, and links
 * parents and children as each node arrives. The typed add overloads wrap the domain object in its
 * node type and pass it to add(TreeNode). That method checks the new node against every stored
 * node in both directions with isChildOf, so the order of insertion does not matter. listRoots
 * reads the linked result back through each node's parent chain.
 */
package com.zentevio.mobile.epms.tree;

import com.zentevio.mobile.epms.domain.GroupInfo;
import com.zentevio.mobile.epms.domain.Milestone;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.project.GroupNode;
import com.zentevio.mobile.epms.project.ProjectNode;
import com.zentevio.mobile.epms.projectdetail.MilestoneNode;
import com.zentevio.mobile.epms.running.TaskNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TreeNodeContainer {
	public List<TreeNode> nodes = new ArrayList<TreeNode>();
	
    public void add(GroupInfo group){
		GroupNode node  = new GroupNode(
				group.getName(), group.getId().toString(),group);
    	add(node);
    }

    public void add(Project project){
    	ProjectNode node = new ProjectNode(
    			project.getpName(),project.getpDeclaration(),project);
    	add(node);
    }
    
    public void add(Task task){
    	// If an equal task is already stored, only that node's core is replaced and its links stay
    	// as they are.
    	for(TreeNode olderNode : nodes){
    		if(task.equals(olderNode.getCore())){
    			olderNode.updateCore(task);
    			return;
    		}
    	}
    	
    	TaskNode node = new TaskNode(
    			task.gettName(),task.gettRemarks(),task);
    	add(node);
	}
    
    public void add(Milestone milestone){
    	MilestoneNode node = new MilestoneNode(
    			milestone.getMsName(),milestone.getMsDescription(),milestone);
    	add(node);
    }
    
	public void add(TreeNode node) {
		nodes.add(node);
		
		// The loop also meets the new node itself, because it was appended first. Links go
		// straight into children lists, so the duplicate check in TreeNode.add does not apply.
		for(TreeNode pnode : nodes){
			if (pnode.isChildOf(node)) {
				node.getChildren().add(pnode);
				pnode.setParent(node);
				
			}else if(node.isChildOf(pnode)){
				pnode.getChildren().add(node);
				node.setParent(pnode);
			}
		}
    }
    
    public void clear(){
    	nodes.clear();
    }
    
	public void remove(Task task) {
		// The temporary node matches the stored one because TreeNode.equals compares cores.
		TaskNode node = new TaskNode(task.gettName(),task.gettRemarks(),task);
		remove(node);
	}
	
	public void remove(TreeNode node){
    	nodes.remove(node);
    	for(TreeNode pnode : nodes){
    		if(node.isChildOf(pnode)){
    			List<TreeNode> children = pnode.getChildren();
    			Iterator<TreeNode> ichild = children.iterator();
    			while(ichild.hasNext()){
    				TreeNode child = ichild.next();
    				if(child.equals(node)){
    					ichild.remove();
    					break;
    				}
    			}
    		}
    	}
    }
    
    public List<TreeNode> listRoots(){
	    List<TreeNode> roots = new ArrayList<TreeNode>();
    	for(TreeNode pnode : nodes){
			// getLevel counts parents, so level 0 means no parent was linked.
			if (pnode.getLevel() == 0) {
				roots.add(pnode);
			}
		}
    	
    	return roots;
    }
    
    public List<TreeNode> listRoots(int rootLevel){
	    List<TreeNode> roots = new ArrayList<TreeNode>();
    	for(TreeNode pnode : nodes){
			if (pnode.getLevel() == rootLevel) {
				roots.add(pnode);
			}
		}
    	
    	return roots;
    }
}
