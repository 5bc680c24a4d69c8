/*
 * Creates CardFilter objects, either from saved JSON chosen by its type key or from a tree node
 * chosen by its node type, and lists a node's same-type descendants.
 */
package com.zentevio.mobile.contact.activity.local;

import com.zentevio.mobile.contact.domain.Box;
import com.zentevio.mobile.contact.domain.Department;
import com.zentevio.mobile.contact.tree.TreeNode;
import com.zentevio.mobile.platform.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CardFilterUtil {

	public static final String CARD_ALL_FILTER = CardAllFilter.TAG;
	public static final String STAFF_FRIEND_FILTER = StaffFriendFilter.TAG;
	public static final String BOX_FILTER = BoxFilter.TAG;
	public static final String DEPT_FILTER = DeptFilter.TAG;
	public static final String COMPANY_FILTER = CompanyFilter.TAG;
	public static final String SCOPE_FILTER = ScopeFilter.TAG;
	
	/**
	 * Each known type is built empty and then filled by fromJsonObject; an unknown or missing type
	 * gives null. The instance created here is returned, not the result of fromJsonObject.
	 */
	public static CardFilter genCarfFilter(LoginManager.LoginCtx loginCtx, JSONObject jj){
		CardFilter cardfilter = null;
	
		Object type = jj.opt("type");
		
		if(CardAllFilter.TAG.equals(type)){
			cardfilter = new CardAllFilter();
		}else if(StaffFriendFilter.TAG.equals(type)){
			cardfilter = new StaffFriendFilter(loginCtx);
		}else if(BoxFilter.TAG.equals(type)){
			cardfilter = new BoxFilter(null);
		}else if(DeptFilter.TAG.equals(type)){
			cardfilter = new DeptFilter(null, null);
		}else if(CompanyFilter.TAG.equals(type)){
			cardfilter = new CompanyFilter(null, 0L);
		}else if(ScopeFilter.TAG.equals(type)){
			cardfilter = new ScopeFilter(null, null, null);
		}
		
		if(cardfilter != null){
			cardfilter.fromJsonObject(jj);
		}
		return cardfilter;
		
	}
	
	/**
	 * A type 1 node carries a Box and a type 3 node a Department, and a type 5 node gives its text
	 * and company id; any other type gives null.
	 */
	public static CardFilter genCardFilter(TreeNode node){
		CardFilter cardfilter = null;
		if(1 == node.getType()){
			Box box = (Box)node.getCore();
			cardfilter = new BoxFilter(box);
		}else if(3 == node.getType()){
			Department dept = (Department)node.getCore();
			
			List<TreeNode> deptlist = listDescendant(node);
			
			cardfilter = new DeptFilter(dept, deptlist);
		}else if(5 == node.getType()){
			cardfilter = new CompanyFilter(node.getText(), node.getCompanyId());
		}
		return cardfilter;
	}

	/**
	 * Depth-first, each child before its own descendants, following only children of the same type
	 * as dept. Example: A with children B (same type) and C (other type), and B with child D (same
	 * type), gives [B, D].
	 */
	public static List<TreeNode> listDescendant(TreeNode dept){
		List<TreeNode> deptlist = new ArrayList<TreeNode>();
		
		List<TreeNode> children = dept.getChildren();
		for(TreeNode deptnode : children){
			
			if(deptnode.getType() == dept.getType()){
				deptlist.add(deptnode);
				deptlist.addAll(listDescendant(deptnode)); 
			}
			
		}
		
		return deptlist;
	}
	
}
