/*
 * Builds an in-memory contact tree from boxes, cards, departments, staff and one optional company
 * node, and hands out root lists for display. Each add method stores the new node in a map keyed
 * by id, then links it to nodes already stored, so related items can arrive in various orders.
 * listRoots and listRootsNew assemble root lists that include synthetic boxes and person counts
 * taken from ContactModel and PresenceUtil. clear resets every map and the company node so the
 * tree can be rebuilt.
 */
package com.zentevio.mobile.contact.tree;

import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.domain.Box;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.domain.Department;
import com.zentevio.mobile.contact.domain.Staff;
import com.zentevio.mobile.contact.domain.gson.Cards;
import com.zentevio.mobile.contact.domain.gson.UserInfos;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.library.component.alphalist.AlphaUtil;
import com.zentevio.mobile.im.model.PresenceUtil;
import com.zentevio.mobileapp.framework.BaseApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 人员树节点容器
 */
public class TreeNodeContainer {
	/**
	 * LinkedHashMap keeps insertion order, so the order in which boxes are added is the order they
	 * appear in the root lists.
	 */
	protected Map<Long, TreeNode> boxes = new LinkedHashMap<Long, TreeNode>();
	protected Map<Long, TreeNode> cards = new LinkedHashMap<Long, TreeNode>();
	protected Map<Long, TreeNode> departments = new LinkedHashMap<Long, TreeNode>();
	protected Map<Long, TreeNode> staffs = new LinkedHashMap<Long, TreeNode>();
	protected TreeNode company = null;

	/**
	 * Links cards that are already stored and whose id is in the box's cardLst. Cards added later
	 * are linked from the other side by add(Card).
	 */
	public void add(Box box) {
		TreeNode node = new TreeNode(box);
		boxes.put(box.getId(), node);

		List<Long> cardLst = box.getCardLst();
		for (long cid : cards.keySet()) {
			TreeNode tn = cards.get(cid);
			if (cardLst.contains(cid)) {
				node.add(tn);
			}
		}
	}

	/**
	 * Mirrors add(Box): the new card joins every stored box whose cardLst holds its id, so one
	 * card can sit under several boxes.
	 */
	public void add(Card card) {
		TreeNode node = new TreeNode(card);
		cards.put(card.getId(), node);

		for (long bid : boxes.keySet()) {
			TreeNode tn = boxes.get(bid);
			Box box = (Box) tn.getCore();
			List<Long> cardLst = box.getCardLst();
			// 盒子的 cardLst 中包含该名片时放进去
			if (cardLst.contains(card.getId())) {
				tn.add(node);
			}
		}
	}

	/**
	 * Keyed by getUserId(). A staff member is attached only to a department that already exists,
	 * and add(Department) never scans staff. Departments must therefore be added before their
	 * staff.
	 */
	public void add(Staff staff) {
		TreeNode node = new TreeNode(staff);
		staffs.put(staff.getUserId(), node);
		// 将该员工节点添加到其所在的部门节点上去
		// 部门id为空或为-1的员工直接挂到公司节点下
		if ((staff.getDepartmentId() == null || staff.getDepartmentId() == -1) && company != null) {
			company.add(node);
			return;
		}
		TreeNode tn = departments.get(staff.getDepartmentId());
		if (tn != null)
			tn.add(node);
	}

	/**
	 * Links in both directions: to a stored parent whose id equals this parentId, and to stored
	 * departments whose parentId is this id. Parents and children can therefore be added in any
	 * order.
	 */
	public void add(Department department) {
		TreeNode node = new TreeNode(department);
		departments.put(department.getId(), node);

		if (company != null) {
			if (department.getLevel() == 1) {
				company.add(node);
			}
		}

		for (long did : departments.keySet()) {
			TreeNode tn = departments.get(did);
			Department dept = (Department) tn.getCore();
			// 当前部门作为子部门添加到其父部门中去
			if (department.getParentId() == did) {
				tn.add(node);
				continue;
			}
			// 当前部门作为父部门添加其子部门
			if (dept.getParentId() == department.getId()) {
				node.add(tn);
			}
		}

	}

	/**
	 * Replaces any earlier company node. It re-collects level-1 departments and staff with no
	 * department, so it can run after they were added.
	 */
	public void add(String companyStr, long companyId) {
		company = new TreeNode(companyStr, companyId);

		for (long did : departments.keySet()) {
			TreeNode tn = departments.get(did);
			Department dept = (Department) tn.getCore();
			if (dept.getLevel() == 1) {
				company.add(tn);
			}
		}
		// Staff with a null department id or a department id of exactly -1 are attached here.
		for (TreeNode staff : staffs.values()) {
			// 部门id为空或为-1的员工
			if (((Staff) staff.getCore()).getDepartmentId() == null || ((Staff) staff.getCore()).getDepartmentId().equals(-1L)) {
				company.add(staff);
			}
		}
	}

	/**
	 * 添加盒子及其名片
	 */
	public void add(Box box, List<Card> cards) {
		// Cards are attached directly, without checking the box's cardLst. A card id already in
		// the map is overwritten there, but its old node stays under any box it was linked to.
		TreeNode node = new TreeNode(box);
		boxes.put(box.getId(), node);

		for (Card card : cards) {
			TreeNode cardNode = new TreeNode(card);
			node.add(cardNode);

			this.cards.put(card.getId(), cardNode);
		}
	}

	/**
	 * 添加部门及其员工
	 */
	public void add(Department department, List<Staff> staffs) {
		// Same linking as add(Department), plus direct staff children. Here staff are keyed by
		// getId(), not getUserId() as in add(Staff).
		TreeNode node = new TreeNode(department);
		departments.put(department.getId(), node);

		if (company != null) {
			if (department.getLevel() == 1) {
				company.add(node);
			}
		}

		for (long did : departments.keySet()) {
			TreeNode tn = departments.get(did);
			Department dept = (Department) tn.getCore();
			// 当前部门作为子部门添加到其父部门中去
			if (department.getParentId() == did) {
				tn.add(node);
				continue;
			}
			// 当前部门作为父部门添加其子部门
			if (dept.getParentId() == department.getId()) {
				node.add(tn);
			}
		}

		for (Staff staff : staffs) {
			TreeNode staffNode = new TreeNode(staff);
			node.add(staffNode);
			this.staffs.put(staff.getId(), staffNode);
		}
	}

	/**
	 * The count is the size of a set that merges user ids from the user-info map, user ids of
	 * cards whose connected flag is 1, and the company id. Example: 3 user ids and 2 connected
	 * cards, one sharing a user id, plus the company id gives 5. Online count is how many of those
	 * ids PresenceUtil reports online on mobile.
	 */
	private void fillPersonsNumBoxStaffFriend(TreeNode boxStaffFriend) {
		Set<Long> alluids = new HashSet<Long>();
		UserInfos staffstmp = ContactModel.getInstance().getUserInfos();
		if (staffstmp != null && staffstmp.getUserInfosUidMap() !=null) {
			alluids.addAll(staffstmp.getUserInfosUidMap().keySet());
		}
		Cards cardsTmp = ContactModel.getInstance().getCards();
		if (cardsTmp != null && cardsTmp.getCards() != null) {
			for (Card ctmp : cardsTmp.getCards()) {
				if (Byte.valueOf((byte) 1).equals(ctmp.getConnected()))
					alluids.add(ctmp.getUserId());
			}
		}
		if (company != null) {
			alluids.add(company.getCompanyId());
		}
		boxStaffFriend.setPersonsNum(alluids.size());
		int online = 0;
		for (Long u : alluids) {
			if (PresenceUtil.isOnlineInMobile(u)) {
				online++;
			}
		}
		boxStaffFriend.setOnlinePersonsNum(online);
	}

	/**
	 * Same as the staff-and-friend count, but without cards: user-info ids plus the company id.
	 */
	private void fillPersonsNumCompany(TreeNode company) {
		Set<Long> alluids = new HashSet<Long>();
		UserInfos staffstmp = ContactModel.getInstance().getUserInfos();
		if (staffstmp != null && staffstmp.getUserInfosUidMap() != null) {
			alluids.addAll(staffstmp.getUserInfosUidMap().keySet());
		}
		alluids.add(company.getCompanyId());
		company.setPersonsNum(alluids.size());
		int online = 0;
		for (Long u : alluids) {
			if (PresenceUtil.isOnlineInMobile(u)) {
				online++;
			}
		}
		company.setOnlinePersonsNum(online);
	}

	/**
	 * Both counts are set to null rather than computed.
	 */
	private void fillPersonsNumBoxAllCards(TreeNode boxallCrads) {
		boxallCrads.setPersonsNum(null);
		boxallCrads.setOnlinePersonsNum(null);
	}

	/**
	 * 获取虚拟根节点
	 */
	public List<TreeNode> listRoots() {
		BaseApplication context = BaseApplication.getApp();
		Box boxallCrads = new Box();
		boxallCrads.setId(Long.MAX_VALUE);
		boxallCrads.setName(context.getResources().getString(R.string.contact_allCards));

		// 盒子节点(过滤掉类型为3的盒子)
		List<TreeNode> boxTree = new ArrayList<TreeNode>();
		boxTree.addAll(boxes.values());
		Iterator<TreeNode> iterator = boxTree.iterator();
		while (iterator.hasNext()) {
			Box box = (Box) iterator.next().getCore();
			// 过滤掉类型为3的盒子
			if (box.getType().equals((byte) 3)) {
				iterator.remove();
				continue;
			}
			box.setAlpha(AlphaUtil.formatAlpha(box.getName()));
		}

		// 企业与朋友
		Box boxStaffFriend = new Box();
		// Both synthetic boxes use Long.MAX_VALUE as id and are never stored in the maps, so
		// getTreeNodeById cannot return them.
		boxStaffFriend.setId(Long.MAX_VALUE);
		if (company != null) {
			boxStaffFriend.setName(context.getResources().getString(R.string.contact_staffsFriend));
		} else {
			boxStaffFriend.setName(context.getResources().getString(R.string.contact_friends));
		}

		// Root order: staff-and-friend box, all-cards box, filtered boxes, level-0 departments,
		// then the company if present.
		List<TreeNode> nodes = new ArrayList<TreeNode>();

		// 企业与朋友
		TreeNode boxStaffFriendTn = new TreeNode(boxStaffFriend);
		fillPersonsNumBoxStaffFriend(boxStaffFriendTn);
		nodes.add(boxStaffFriendTn);

		// 所有卡片
		TreeNode boxAllCradsTn = new TreeNode(boxallCrads);
		fillPersonsNumBoxAllCards(boxAllCradsTn);
		nodes.add(boxAllCradsTn);
		nodes.addAll(boxTree);
		for (TreeNode tn : departments.values()) {
			if (tn.getLevel() == 0) {
				nodes.add(tn);
			}
		}
		if (company != null) {
			fillPersonsNumCompany(company);
			nodes.add(company);
		}
		return nodes;
	}

	/**
	 * 没有企业和朋友的根节点
	 */
	public List<TreeNode> listRootsNew() {
		// Returns the company (with fresh counts) followed by the filtered boxes, without the
		// synthetic boxes or departments.
		List<TreeNode> boxTree = new ArrayList<TreeNode>();
		boxTree.addAll(boxes.values());
		Iterator<TreeNode> iterator = boxTree.iterator();
		while (iterator.hasNext()) {
			Box box = (Box) iterator.next().getCore();
			// 过滤掉类型为3的盒子
			if (box.getType().equals((byte) 3)) {
				iterator.remove();
				continue;
			}
			box.setAlpha(AlphaUtil.formatAlpha(box.getName()));
		}
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		if (company != null) {
			fillPersonsNumCompany(company);
			nodes.add(company);
		}
		nodes.addAll(boxTree);
		return nodes;
	}

	/**
	 * Only department nodes have their children sorted. Company and box children keep insertion
	 * order.
	 */
	public void sortDepartmentsAndStaffs() {

		// 对部门和部门中的员工进行排序
		for (long did : departments.keySet()) {
			TreeNode node = departments.get(did);

			node.sortChildren();
		}
	}

	public TreeNode getTreeNodeById(Long id) {
		// Looks up in this order: company, boxes, cards, departments, staff. If several maps share
		// an id, the first match wins.
		return company != null && company.getCompanyId() == id.longValue() ? company : boxes.containsKey(id) ? boxes.get(id) : cards.containsKey(id) ? cards.get(id) : departments.containsKey(id) ? departments.get(id)
				: staffs.containsKey(id) ? staffs.get(id) : null;
	}

	/**
	 * Maps a possibly stale node to the instance currently held for its type and id. Returns null
	 * when none is stored or the type is unknown.
	 */
	public TreeNode refreshTreeNode(TreeNode node) {
		TreeNode currentNode = null;
		switch (node.getType()) {
		case TreeNode.BOX:
			currentNode = boxes.get(node.getId());
			break;
		case TreeNode.CARD:
			currentNode = cards.get(node.getId());
			break;
		case TreeNode.DEPT:
			currentNode = departments.get(node.getId());
			break;
		case TreeNode.STAFF:
			currentNode = staffs.get(node.getId());
			break;
		case TreeNode.COMPANY:
			currentNode = company;
			break;
		default:
			break;
		}
		return currentNode;
	}

	/**
	 * Membership is checked only in the map matching the node's type. For the company type, it
	 * compares against the single company node.
	 */
	public boolean contains(TreeNode node) {
		boolean contained = false;
		switch (node.getType()) {
		case TreeNode.BOX:
			contained = boxes.containsKey(node.getId());
			break;
		case TreeNode.CARD:
			contained = cards.containsKey(node.getId());
			break;
		case TreeNode.DEPT:
			contained = departments.containsKey(node.getId());
			break;
		case TreeNode.STAFF:
			contained = staffs.containsKey(node.getId());
			break;
		case TreeNode.COMPANY:
			if (node.getId() == company.getId()) {
				contained = true;
			}
			break;
		default:
			break;
		}
		return contained;
	}

	/**
	 * Empties every map and drops the company, so later adds build a fresh tree.
	 */
	public void clear() {
		boxes.clear();
		cards.clear();
		departments.clear();
		staffs.clear();
		company = null;
	}
}
