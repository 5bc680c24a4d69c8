/*
 * Hosts the contacts screen and swaps either an all-cards list fragment or a tree fragment into
 * R.id.ui_content. Two asynchronous requests, one for card boxes and one for the company's
 * departments and staff, fill the shared tnctn container. Whichever request finishes second sorts
 * the container and repairs the navigation path. ContactTreeFrag reads that path directly, reports
 * node changes through lastTreeNodeChange, and is redrawn through notifyPathChange.
 */
package com.zentevio.mobile.contact.componenets;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.contact.activity.local.CardFilter;
import com.zentevio.mobile.contact.activity.local.ContactListFrag;
import com.zentevio.mobile.contact.activity.local.StaffFriendFilter;
import com.zentevio.mobile.contact.domain.BoxAndCards;
import com.zentevio.mobile.contact.domain.Department;
import com.zentevio.mobile.contact.domain.Staff;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.contact.model.rt.BoxesAndCardsRT;
import com.zentevio.mobile.contact.model.rt.DepartmentsAndStaffsMapRT;
import com.zentevio.mobile.contact.tree.TreeNode;
import com.zentevio.mobile.contact.tree.TreeNodeContainer;
import com.zentevio.mobile.home.activity.local.IOsMainCtFrag;
import com.zentevio.mobile.im.activity.local.ImTopicListV2Activity;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.util.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.JSONObject;

public class ContactMainFrag extends BaseFragment implements View.OnClickListener,IOsMainCtFrag{

	/**
	 * Serves both as the log tag and as the key that pairs each show of the loading alert with its
	 * hide.
	 */
	public final static String TAG = ContactMainFrag.class.getSimpleName();

	private ViewHolder vh = new ViewHolder();
	public Set<Long> selectUsers = new HashSet<Long>();
	public Map<Long, String> selectUsersName = new HashMap<Long, String>();
	/**
	 * Cleared at the start of every load and filled by both request callbacks, so until the second
	 * callback runs it holds only part of the data.
	 */
	public TreeNodeContainer tnctn = new TreeNodeContainer();
	/**
	 * The first element is a root node and the last is the node whose children are shown; an empty
	 * path means the roots are shown. ContactTreeFrag keeps this same list object, so changes made
	 * here reach it without copying.
	 */
	public LinkedList<TreeNode> path = new LinkedList<TreeNode>();
	/**
	 * Starts as the list tag, so the first switch to the tree in onActivityCreated is not skipped
	 * by the already-shown check in switchFragment.
	 */
	private String child = ContactListFrag.TAG; // 当前显示的fragment
	private TextView headerTitle;
	private ContactTreeFrag contactTreeFrag;
	private Fragment contact; // 全部联系人fragment(show all)

	/**
	 * Key 21 is set to true by the boxes callback and key 22 by the departments callback. A
	 * callback runs the shared post-processing only when it finds both set.
	 */
	private Map<Integer,Boolean> dataready = new HashMap<Integer, Boolean>();
	/**
	 * Passed to the list fragment as its "mode" argument only when non-empty; onActivityCreated
	 * sets it to null.
	 */
	private String mode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreateView(inflater, container, savedInstanceState);

		// 尽早获取通讯录列表数据
		loadData();

		// Both requests are already running before the layout is inflated. Switching to the tree
		// in onActivityCreated calls loadData again, which clears the flags and the container and
		// restarts both requests.
		vh.root = (ViewGroup) inflater.inflate(R.layout.l_contact_list_frag, container, false);
		return vh.root;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		selectUsers = new HashSet<Long>();
		contact = new ContactListFrag(); // 全部联系人

		// 模式
		this.mode = null; // 正常模式

		// 联系人类型
		String type = null;
		if (type == null) { // 正常模式
			CardFilter filter = new StaffFriendFilter(getLocalActivity().gapiGetLoginCtx());
			((ContactListFrag) contact).filter = filter;
		}

		headerTitle = (TextView) vh.root.findViewById(R.id.compomentHeaderTitle);
		// Tapping the title, or the arrow beside it, goes through onClick, which opens the pattern
		// chooser.
		headerTitle.setOnClickListener(this);

		switchFragment(ContactTreeFrag.TAG);

		ImageView header = (ImageView) vh.root.findViewById(R.id.ui_title_arrow);
		header.setImageResource(R.drawable.ui_ico_arrow_south_title);
		header.setVisibility(View.VISIBLE);
		header.setOnClickListener(this);

		Button retBtn = (Button) vh.root.findViewById(R.id.compomentHeaderLeftBtnText);
		View retView = vh.root.findViewById(R.id.compomentHeaderLeftBtn);
		if(retView != null){
			retView.setVisibility(View.GONE);
		}
		if(retBtn != null){
			retBtn.setVisibility(View.VISIBLE);  
			retBtn.setText(R.string.contact_topicGroup);
			retBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View checkV) {
					Log.i(ContactMainFrag.this.getLogTag(), "close btn");

					String actClass = ImTopicListV2Activity.class.getName();
					IGcontext.ProcParam p = new IGcontext.ProcParam(actClass, "", null, null, null);
					ContactMainFrag.this.gapiSendMsgToProc(p);

				}});
		}

	}

	/**
	 * Sends ShowPatternActivity a JSON message holding a callback under "cb" and the tag of the
	 * fragment now shown. When that screen invokes the callback with a "fragmentTag" value,
	 * switchFragment shows that fragment. Any exception, such as one from JSON put, is only
	 * logged.
	 */
	public void onClick(View v) {
		try {
			JSONObject messageBody = new JSONObject();
			
			getLocalActivity().gapiSetFuncToJson(messageBody, "cb", new IGcontext.JsonFunc() {

				@Override
				public void exe(JSONObject o) {
					String fragmentTag = o.optString("fragmentTag");
					switchFragment(fragmentTag);
				}
			});

			if (contact.isVisible()) {
				messageBody.put("currentFragTag", ContactListFrag.TAG);
			} else {
				messageBody.put("currentFragTag", ContactTreeFrag.TAG);
			}

			IGcontext.ProcParam p = new IGcontext.ProcParam(ShowPatternActivity.class.getName(), "", messageBody, null, null);
			getLocalActivity().gapiSendMsgToProcFall(p);
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
	}

	public void onSelfMsg(Intent intent) {

	}

	static class ViewHolder {
		private ViewGroup root;
	}

	/**
	 * Handles back only while the tree is the current, unhidden child and the path is not empty.
	 * It drops the last node and swaps in a fresh ContactTreeFrag, which reads the shortened path
	 * when it is created. Example: the path [company, dept A] becomes [company], and the new
	 * fragment lists the company's children. Returning false lets the host handle back.
	 */
	@Override
	public boolean onBackPressed() {
		boolean backDone = false;

		if (ContactTreeFrag.TAG.equals(child) && this.contactTreeFrag != null && !this.contactTreeFrag.isHidden() && path.size() != 0) {
			path.removeLast();

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.enter_left_right, R.anim.exit_left_to_right, R.anim.enter_right_left, R.anim.exit_right_left);
			contactTreeFrag = new ContactTreeFrag();
			ft.replace(R.id.ui_content, contactTreeFrag, ContactTreeFrag.TAG);
			ft.commitAllowingStateLoss();
			headerTitle.setText(R.string.contact_staffsFriend);
			backDone = true;
		}

		return backDone;
	}

	/**
	 * Does nothing when the tag is already current or matches neither fragment.
	 */
	private void switchFragment(String fragmentTag) {
		Log.i(TAG, "switchFragment:" + fragmentTag);
		if (child != null && child.equals(fragmentTag)) {
			return;
		}

		if (fragmentTag.equals(ContactListFrag.TAG)) {
			child = ContactListFrag.TAG;
			CardFilter filter = new StaffFriendFilter(getLocalActivity().gapiGetLoginCtx());
			((ContactListFrag) contact).filter = filter;
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Bundle bundle = new Bundle();
			if (!Util.isEmpty(this.mode)) {
				bundle.putString("mode", this.mode);
			}
			contact.setArguments(bundle);
			ft.replace(R.id.ui_content, contact, ContactListFrag.TAG);
			ft.commitAllowingStateLoss();
			headerTitle.setText(R.string.contact_allCards);
		} else if (fragmentTag.equals(ContactTreeFrag.TAG)) {
			// 重新加载数据
			this.loadData();

			child = ContactTreeFrag.TAG;
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// A new tree fragment is created on each switch and reads path and tnctn when its view
			// is created, which may happen before the reload started above has finished.
			contactTreeFrag = new ContactTreeFrag();
			ft.replace(R.id.ui_content, contactTreeFrag, ContactTreeFrag.TAG);
			ft.commitAllowingStateLoss();
			headerTitle.setText(R.string.contact_staffsFriend);
		}
	}

	/**
	 * Called with the node just opened, or with null for the root level. It compares that node's
	 * level with the level of the current last path node to choose a direction. Example: the
	 * current node is at level 1 and the new one at level 2, giving 1 and a forward slide; a null
	 * node with a non-null current node gives -1. Equal levels give 0, which leaves both the path
	 * and the fragment unchanged.
	 */
	public void lastTreeNodeChange(TreeNode last) {
		TreeNode current = null;
		try {
			current = path.getLast();
		} catch (NoSuchElementException e) {
		}

		int backOrForward;

		if (last == null && current == null) {
			backOrForward = 0;
		} else if (last != null && current == null) {
			backOrForward = 1;
		} else if (last == null && current != null) {
			backOrForward = -1;
		} else {
			backOrForward = last.getLevel() - current.getLevel();
		}

		// For a non-null node the path is rebuilt by walking its parent links, so it runs from the
		// node's root down to the node.
		if (last == null) {
			path.clear();
		} else if (backOrForward != 0) {
			path.clear();
			path.addFirst(last);
			TreeNode temp = last;
			while (temp.getParent() != null) {
				path.addFirst(temp.getParent());
				temp = temp.getParent();
			}
		}

		// A positive value slides in from the right and a negative one uses the reverse
		// animations. Either way the tree fragment is replaced, so the new one rereads the path.
		if (backOrForward > 0) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.enter_right_left, R.anim.exit_right_left, R.anim.enter_left_right, R.anim.exit_left_to_right);
			Fragment contactListChildFrag = contactTreeFrag = new ContactTreeFrag();
			ft.replace(R.id.ui_content, contactListChildFrag, ContactTreeFrag.TAG);
			ft.commitAllowingStateLoss();
			headerTitle.setText(R.string.contact_staffsFriend);
		} else if (backOrForward < 0) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.enter_left_right, R.anim.exit_left_to_right, R.anim.enter_right_left, R.anim.exit_right_left);
			Fragment contactListChildFrag = contactTreeFrag = new ContactTreeFrag();
			ft.replace(R.id.ui_content, contactListChildFrag, ContactTreeFrag.TAG);
			ft.commitAllowingStateLoss();
			headerTitle.setText(R.string.contact_staffsFriend);
		}
	}

	/**
	 * Shows the loading alert, resets the completion flags and the container, then starts both
	 * requests, which may finish in either order. If one request fails, its flag stays unset, so
	 * the other callback skips post-processing; the error handler hides the alert.
	 */
	private void loadData() {

		this.getLocalActivity().gapiShowLoadingAlert(TAG);
		this.dataready.clear();
		this.tnctn.clear();

		// 名片夹数据
		ContactModel.getInstance().getBoxesAndCardsByFriendsAction(new HcAsyncTaskPostExe<BoxesAndCardsRT>() {
			@Override
			protected void ok(BoxesAndCardsRT data) {
				dataready.put(21,true);

				// 在返回值中读取数据
				List<BoxAndCards> boxAndCardsMap = data.getBoxes();

				// 把模型数据加入到控制类中
				for (BoxAndCards boxAndCards : boxAndCardsMap) {
					tnctn.add(boxAndCards.getBox(), boxAndCards.getCards());
				}

				if (dataready.get(21) != null
						&& dataready.get(21)
						&& dataready.get(22) != null
						&& dataready.get(22)) {
					getLocalActivity().gapiHideLoadingAlert(TAG);

					// 排序
					tnctn.sortDepartmentsAndStaffs();

					// 调整path,移除非法节点
					// 增加重新生成TreeNode对象的步骤,用新的TreeNode对象刷新用户界面
					while (path.size() > 0 && !tnctn.contains(path.getLast())) {
						// Pops trailing nodes that are missing from the rebuilt container.
						// Example: [company, dept A, dept B], with dept B gone, becomes [company,
						// dept A].
						path.removeLast();
					}

					if (path.size() == 0) {
						rebuildPath(null);
					} else {
						// The whole path is rebuilt, by walking parents, from the node that
						// tnctn.refreshTreeNode returns for the surviving last node.
						rebuildPath(tnctn.refreshTreeNode(path.getLast()));
					}

					if (contactTreeFrag != null) {
						contactTreeFrag.notifyPathChange();
					}
				}
			}

			@Override
			protected void ohterErr(int httpCode, Exception e) {
				super.ohterErr(httpCode, e);
				// The alert is hidden even though the other request may still be running.
				getLocalActivity().gapiHideLoadingAlert(TAG);
			}

			@Override
			protected void statusCodeErr(ZentevioRestapiRes<BoxesAndCardsRT> ret) {
				super.statusCodeErr(ret);
				getLocalActivity().gapiHideLoadingAlert(TAG);
			}
		});

		// 部门员工恢复
		ContactModel.getInstance().getDepartmentsAndUserInfosByCompanyAction(new HcAsyncTaskPostExe<DepartmentsAndStaffsMapRT>() {
			@Override
			protected void ok(DepartmentsAndStaffsMapRT data) {
				dataready.put(22,true);

				Staff company = data.getCompany();
				String companyName = company.getName();
				long companyId = company.getCompanyId();
				tnctn.add(companyName, companyId);

				List<Department> departments = data.getDepartments();
				Map<Long, List<Staff>> departmentDirectStaffsMap = data.getDepartmentDirectStaffsMap();

				for (Department department : departments) {
					// The map may have no entry for a department, in which case null is passed as
					// that department's staff list.
					List<Staff> staffs = departmentDirectStaffsMap.get(department.getId());
					tnctn.add(department, staffs);
				}

				// Staff stored under key -1 are added one by one instead of with a department.
				if (departmentDirectStaffsMap.get(-1l) != null) {
					List<Staff> staffs = departmentDirectStaffsMap.get(-1l);
					for (Staff staff : staffs) {
						tnctn.add(staff);
					}
				}

				tnctn.add(company);
				if (dataready.get(21) != null
						&& dataready.get(21)
						&& dataready.get(22) != null
						&& dataready.get(22)) {
					getLocalActivity().gapiHideLoadingAlert(TAG);

					// 排序
					tnctn.sortDepartmentsAndStaffs();

					// 必须放到 tnctn 处理完后的代码中
					// 调整path,移除非法节点
					while (path.size() > 0 && !tnctn.contains(path.getLast())) {
						path.removeLast();
					}

					if (path.size() == 0) {
						rebuildPath(null);
					} else {
						rebuildPath(tnctn.refreshTreeNode(path.getLast()));
					}

					if (contactTreeFrag != null) {
						contactTreeFrag.notifyPathChange();
					}
				}
			}

			@Override
			protected void ohterErr(int httpCode, Exception e) {
				super.ohterErr(httpCode, e);
				getLocalActivity().gapiHideLoadingAlert(TAG);
			}

			@Override
			protected void statusCodeErr(ZentevioRestapiRes<DepartmentsAndStaffsMapRT> ret) {
				super.statusCodeErr(ret);
				getLocalActivity().gapiHideLoadingAlert(TAG);
			}
		});
	}

	/**
	 * Clears the path, then prepends the node and each of its ancestors in turn. Example: a staff
	 * node under dept A under the company yields [company, dept A, staff]. A null node leaves the
	 * path empty, which means the roots are shown.
	 */
	public void rebuildPath(TreeNode node) {

		path.clear();
		if (node != null) {
			path.addFirst(node);
			TreeNode temp = node;
			while (temp.getParent() != null) {
				path.addFirst(temp.getParent());
				temp = temp.getParent();
			}
		}
	}

}
