/*
 * Matches cards that belong to one department or to any of its descendant departments, and
 * round-trips that choice through JSON. The constructor flattens the descendant tree nodes into
 * descIds, and doFilter tests a card's department id against the department and that list.
 * toJsonObject and fromJsonObject store and restore the name, the id and the descendant ids under
 * a type tag equal to the class's simple name.
 */
package com.zentevio.mobile.contact.activity.local;

import android.util.Log;

import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.domain.Department;
import com.zentevio.mobile.contact.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部门过滤器。
 * 
 */
public class DeptFilter implements CardFilter {
	public static final String TAG = DeptFilter.class.getSimpleName();

	private Department department; // 相关的部门
	private List<TreeNode> descendants; // 该部门(department)下的所有子部门(包括子部门的子部门...)
	private List<Long> descIds; // 该部门(department)下的所有子部门的id(包括子部门的子部门...)
	private List<Long> subdepts;

	public DeptFilter(Department department, List<TreeNode> descendants) {
		this.department = department;
		this.descendants = descendants;

		descIds = new ArrayList<Long>();
		if (descendants != null) {
			for (TreeNode node : descendants) {
				// Each node's core is cast to Department, so descendants may hold only department
				// nodes.
				descIds.add(((Department) node.getCore()).getId());
			}
		}
	}

	@Override
	public boolean doFilter(Card card) {
		boolean rst = false;
		// A card with no department id never matches.
		if (card.getDepartmentId() != null) {
			// For example, with department 10 and descendants [11,12], a card in 12 matches and a
			// card in 13 does not.
			if (card.getDepartmentId().equals(department.getId())) {
				rst = true;
			} else if (descIds.size() > 0) {
				rst = descIds.contains(card.getDepartmentId());
			}
		}
		return rst;
	}

	@Override
	public boolean isSelected(Card card) {
		// This filter never preselects a card or marks one read-only.
		return false;
	}

	@Override
	public boolean isReadOnly(Card card) {
		return false;
	}
	
	@Override
	public String getName() {
		return department.getName();
	}
	
	@Override
	public JSONObject toJsonObject(JSONObject obj){
		JSONObject jj = null;
		if (obj != null){
			jj = obj;
		} else {
			jj = new JSONObject();
		}
		try {
			jj.put("type", TAG);
			jj.put("name", department.getName());
			jj.put("departmentid", department.getId());
			JSONArray desc = new JSONArray();
			for(long descid : descIds){
				desc.put(descid);
			}
			jj.put("descendants", desc);
		}catch(JSONException je){
			Log.i(TAG, je.toString());
		}
		return jj;
	}
	@Override
	public CardFilter fromJsonObject(JSONObject jj){
		// Returns null unless the type key equals TAG; otherwise it rebuilds this instance in
		// place and leaves the descendants node list unchanged.
		if (!TAG.equals(jj.optString("type"))) return null;
		this.department = new Department();
		department.setName(jj.optString("name"));
		department.setId(jj.optLong("departmentid"));
		JSONArray desc = jj.optJSONArray("descendants");
		descIds.clear();
		for(int i = 0;i < desc.length();i++){
			descIds.add(desc.optLong(i));
		}
		return this;
	}
}
