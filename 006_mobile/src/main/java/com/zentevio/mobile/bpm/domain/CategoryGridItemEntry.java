/*
 * Display model for one category cell in a grid. It holds the category's own ID, parent ID and
 * name, plus lookups keyed by template ID for template name, total work count and unread work
 * count. Child entries nest to form a tree. Every collection starts null while the name starts
 * empty, so readers must null-check the list, the maps and the children before iterating or
 * looking anything up.
 */
package com.zentevio.mobile.bpm.domain;

import java.util.List;
import java.util.Map;

/**
 * Entry of a category grid item.
 *
 */
public class CategoryGridItemEntry {

    /**
     * Category ID
     */
    private Long categoryId = null;
    
    /**
     * The parent category ID.
     */
    private Long parentCategoryId = null;
    
    /**
     * Category name.
     */
    private String categoryName = "";
    
    /**
     * IDs of templates this category owns.
     */
    private List<Long> tmplIdList = null;
    
    /**
     * Template name by template ID.
     */
    private Map<Long, String> tmplIdToName = null;
    
    /**
     * Total work count by template ID.
     */
    private Map<Long, Integer> tmplIdToTotalCount = null;
    
    /**
     * Unread work count by template ID.
     */
    private Map<Long, Integer> tmplIdToUnreadCount = null;
    
    /**
     * All children category entries owned by this category entry.
     */
    private List<CategoryGridItemEntry> childrenCategoryGridItemEntries = null;
    
    /**
     * A flag that starts false and is read and written only through isPoison and setPoison.
     * Nothing in this class changes its behaviour based on it.
     */
    private boolean poison = false;

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getParentCategoryId() {
        return parentCategoryId;
    }

    public void setParentCategoryId(Long parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it alter this
     * entry.
     */
    public List<Long> getTmplIdList() {
        return tmplIdList;
    }

    public void setTmplIdList(List<Long> tmplIdList) {
        this.tmplIdList = tmplIdList;
    }

    public Map<Long, String> getTmplIdToName() {
        return tmplIdToName;
    }

    public void setTmplIdToName(Map<Long, String> tmplIdToName) {
        this.tmplIdToName = tmplIdToName;
    }

    /**
     * Map values are boxed Integers. Looking up a template ID that has no entry returns null, and
     * unboxing that null into an int throws NullPointerException.
     */
    public Map<Long, Integer> getTmplIdToTotalCount() {
        return tmplIdToTotalCount;
    }

    public void setTmplIdToTotalCount(Map<Long, Integer> tmplIdToTotalCount) {
        this.tmplIdToTotalCount = tmplIdToTotalCount;
    }

    public Map<Long, Integer> getTmplIdToUnreadCount() {
        return tmplIdToUnreadCount;
    }

    public void setTmplIdToUnreadCount(Map<Long, Integer> tmplIdToUnreadCount) {
        this.tmplIdToUnreadCount = tmplIdToUnreadCount;
    }

    /**
     * The child entries have the same type as this one, so the tree can be walked recursively; a
     * null list marks a leaf or an entry whose children are not yet filled in.
     */
    public List<CategoryGridItemEntry> getChildrenCategoryGridItemEntries() {
        return childrenCategoryGridItemEntries;
    }

    public void setChildrenCategoryGridItemEntries(List<CategoryGridItemEntry> childrenCategoryGridItemEntries) {
        this.childrenCategoryGridItemEntries = childrenCategoryGridItemEntries;
    }

    public boolean isPoison() {
        return poison;
    }

    public void setPoison(boolean poison) {
        this.poison = poison;
    }
}
