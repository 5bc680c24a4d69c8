/*
 * Models one node of a contact tree that wraps a box, card, department, staff member or company,
 * chosen by an integer type tag set in the constructor. Nodes link to a parent and hold a child
 * list, and add attaches a child and pushes person and online-person counts up through every
 * ancestor via feedBack. Identity for equals, hashCode and contains rests on the type tag plus the
 * id getId reads from the wrapped object. Expanded, checked and checkbox flags are plain state,
 * and sortChildren orders a department's children with compareTo.
 */
package com.zentevio.mobile.contact.tree;

import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.domain.Box;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.contact.domain.Department;
import com.zentevio.mobile.contact.domain.Staff;
import com.zentevio.mobile.im.model.PresenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TreeNode implements Comparable<TreeNode> {
    /**
     * Type tags stored in type. A node built with the text/value constructor keeps type 0, which
     * matches none of them, so getId gives 0 and getCore gives null.
     */
    public final static int BOX = 1;
    public final static int CARD = 2;
    public final static int DEPT = 3;
    public final static int STAFF = 4;
    public final static int COMPANY = 5;
    private int type;
    private Box box;
    private Card card;
    private Department department;
    private Staff staff;
    private long companyId;
    private TreeNode parent;
    private List<TreeNode> children = new ArrayList<TreeNode>();
    /**
     * -1 means no icon; every typed constructor replaces it with a drawable resource.
     */
    private int icon = -1;
    private boolean isChecked=false, isExpanded = false;
    private boolean hasCheckBox = true;
    /**
     * Totals for the subtree below this node, raised only by add through feedBack; remove and
     * clear leave them unchanged.
     */
    private Integer personsNum = 0;
    private Integer onlinePersonsNum = 0;
    private String text;
    private String value;

    public TreeNode(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public TreeNode(Box box) {
        this(box.getName(), "");
        type = BOX;
        this.box = box;
        setIcon(R.drawable.icon_department);
    }

    public TreeNode(Card card) {
        this(card.getName(), "");
        type = CARD;
        this.card = card;
        setIcon(R.drawable.icon_police);
    }

    public TreeNode(Department department) {
        this(department.getName(), "");
        type = DEPT;
        this.department = department;
        setIcon(R.drawable.icon_department);
    }

    public TreeNode(Staff staff) {
        this(staff.getName(), "");
        type = STAFF;
        this.staff = staff;
        setIcon(R.drawable.icon_police);
    }

    /**
     * Company nodes wrap no object; the id is kept here and the node's current text is what
     * getCore returns.
     */
    public TreeNode(String name, long companyId) {
        this(name, "");
        type = COMPANY;
        this.companyId = companyId;
        setIcon(R.drawable.icon_department);
    }

    public int getType() {
        return type;
    }

    /**
     * Staff nodes use the staff's user id rather than a record id, so two staff nodes with the
     * same user id are equal.
     */
    public long getId() {
        long id;
        switch (type) {
            case BOX:
                id = box.getId();
                break;
            case CARD:
                id = card.getId();
                break;
            case DEPT:
                id = department.getId();
                break;
            case STAFF:
                id = staff.getUserId();
                break;
            case COMPANY:
                id = companyId;
                break;
            default:
                id = 0;
        }
        return id;
    }

    public Object getCore() {
        Object core;
        switch (type) {
            case BOX:
                core = box;
                break;
            case CARD:
                core = card;
                break;
            case DEPT:
                core = department;
                break;
            case STAFF:
                core = staff;
                break;
            case COMPANY:
                core = text;
                break;
            default:
                core = null;
        }
        return core;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public TreeNode getParent() {
        return parent;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    /**
     * The contains check uses equals, so a second node with the same type and id is ignored and
     * counted only once. A STAFF or CARD child adds one person, plus one online person when its
     * user id is non-null and PresenceUtil reports it online in mobile. Any other child adds its
     * current totals: a department holding 5 people with 2 online adds 5 and 2 to this node and to
     * each ancestor.
     */
    public void add(TreeNode node) {
        if (!children.contains(node)) {
            children.add(node);
            node.setParent(this);
            if (node.getType() == TreeNode.STAFF || node.getType() == TreeNode.CARD) {
                Card card = (Card) node.getCore();
                if (card.getUserId() != null && PresenceUtil.isOnlineInMobile(card.getUserId())) {
                    feedBack(this, 1, 1);
                } else {
                    feedBack(this, 1, 0);
                }
            } else {
                feedBack(this, node.getPersonsNum(), node.getOnlinePersonsNum());
            }
        }
    }

    public void clear() {
        children.clear();
    }

    public void remove(TreeNode node) {
        if (children.contains(node)) {
            children.remove(node);
        }
    }

    public void remove(int location) {
        children.remove(location);
    }

    /**
     * Walks up the parent chain on each call: a root is 0, its child 1, a grandchild 2.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public void setChecked(boolean check) {
        isChecked = check;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setCheckBox(boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
    }

    public boolean hasCheckBox() {
        return hasCheckBox;
    }

    /**
     * True for box, department and company nodes, and also for a type-0 node whose core is null.
     */
    public boolean isBoxorDept() {
        return !(this.getCore() instanceof Card) && !(this.getCore() instanceof Staff);
    }

    /**
     * Only box- or department-like children count, so a node whose children are all cards or staff
     * is still a leaf.
     */
    public boolean isLeaf() {
        boolean isLeaf = true;
        int size = 0;
        for (TreeNode node : children) {
            if (node.isBoxorDept())
                size++;
        }
        if (size >= 1)
            isLeaf = false;
        return isLeaf;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    /**
     * For a non-root node this is false only when every ancestor up to the root is expanded; for a
     * root it is false only when the root itself is expanded.
     */
    public boolean isParentCollapsed() {
        boolean result = true;

        if (parent == null) {
            if (this.isExpanded)
                result = false;
        } else if (parent.isExpanded()) {
            result = parent.isParentCollapsed();
        }
        return result;
    }

    /**
     * True when other equals any ancestor, checked from the direct parent upward; a root has no
     * ancestors.
     */
    public boolean isParent(TreeNode other) {
        return parent == null ? false : other.equals(parent) ? true : parent.isParent(other);
    }

    /**
     * Java uses only the low five bits of an int shift count, so the shift is (25 + id) mod 32:
     * type 3 with id 7 shifts by 0 and gives 3, while id 0 shifts by 25. Different nodes can share
     * a hash, so equals still compares type and id.
     */
    @Override
    public int hashCode() {
        //将type, id组合以方便判断节点对象是否相同
        return this.type << (int) (25 + this.getId());
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;

        // The same reference is equal; otherwise a hash mismatch rejects early, before type and id
        // are compared.
        if (o == this)
            ;
        else if (!(o instanceof TreeNode) || (hashCode() != o.hashCode()))
            result = false;
        else {
            TreeNode oNode = (TreeNode) o;
            if (type != oNode.getType() || getId() != oNode.getId())
                result = false;
        }

        return result;
    }

    /**
     * Same-type nodes compare equal except boxes, which defer to Box.compareTo. Across types, only
     * departments before staff is ranked, and every other pair counts as equal.
     */
    @Override
    public int compareTo(TreeNode o) {
        int result = 0;
        if (o.getType() == getType()) {
            switch (getType()) {
                case TreeNode.BOX:
                    Box objBox = (Box) o.getCore();
                    Box thisBox = (Box) getCore();
                    result = thisBox.compareTo(objBox);
                    break;
                default:
                    break;
            }
        } else {
            switch (getType()) {
                case TreeNode.DEPT:
                    if (o.getType() == TreeNode.STAFF) {
                        result = -1;
                    }
                    break;
                case TreeNode.STAFF:
                    if (o.getType() == TreeNode.DEPT) {
                        result = 1;
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    public long getCompanyId() {
        return companyId;
    }

    public Integer getPersonsNum() {
        return personsNum;
    }

    public void setPersonsNum(Integer num) {
        this.personsNum = num;
    }

    public Integer getOnlinePersonsNum() {
        return onlinePersonsNum;
    }

    public void setOnlinePersonsNum(Integer num) {
        this.onlinePersonsNum = num;
    }

    /**
     * Collections.sort is stable, so under a department, sub-departments move ahead of staff and
     * each group keeps its insertion order. Other node types are left untouched.
     */
    public void sortChildren() {
        if (getType() == TreeNode.DEPT) {
            Collections.sort(children);
        }
    }

    // Adds the counts to the given node and all of its ancestors
    private void feedBack(TreeNode parent, int addPersonsNum, int addOnlinPersonsNum) {
        // Stops at the root, whose parent is null, so the cost grows with the node's depth.
        if (parent != null) {
            parent.personsNum += addPersonsNum;
            parent.onlinePersonsNum += addOnlinPersonsNum;
            feedBack(parent.getParent(), addPersonsNum, addOnlinPersonsNum);
        }
    }
}
