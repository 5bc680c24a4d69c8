/*
 * Category node that is converted to and from JSON through JSONObjectAble and also serves as a
 * HybridInterface item for BpmCateBodyFragment. It carries its own ID, parent ID, owner uid,
 * ordering idx, discard flag and templates. Its child list and the flag recording whether that
 * list exists are transient, so serialization leaves them out and callers fill them in after
 * loading. Identity rests on catid alone.
 */
package com.zentevio.mobile.bpm.domain;

import com.zentevio.mobile.bpm.fragment.BpmCateBodyFragment;
import com.zentevio.mobile.util.JSONObjectAble;

import java.util.List;

public class Category extends JSONObjectAble implements BpmCateBodyFragment.HybridInterface {

    /**
     * The numeric IDs and idx start at 0L rather than null, so a freshly built category reports ID
     * 0 until it is set.
     */
    private Long uid = 0L;
    
    private Long pcatid = 0L;
    
    private Long catid = 0L;
    
    private String name = null;
    
    private Long idx = 0L;
    
    private Boolean discard = false;
    
    private List<Tmpl> tmpls = null;
    
    /**
     * Transient, so this list is never part of the serialized form. It stays null until
     * setChildrenCategories is called.
     */
    private transient List<Category> childrenCategories = null;
    
    /**
     * Kept separate from the list, so "no children" and "children not yet looked up" can both hold
     * while the list is null.
     */
    private transient boolean childrenCategoriesExisted = false;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getPcatid() {
        return pcatid;
    }

    public void setPcatid(Long pcatid) {
        this.pcatid = pcatid;
    }

    public Long getCatid() {
        return catid;
    }

    public void setCatid(Long catid) {
        this.catid = catid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getIdx() {
        return idx;
    }

    public void setIdx(Long idx) {
        this.idx = idx;
    }

    public Boolean getDiscard() {
        return discard;
    }

    public void setDiscard(Boolean discard) {
        this.discard = discard;
    }

    public List<Tmpl> getTmpls() {
        return tmpls;
    }

    public void setTmpls(List<Tmpl> tmpls) {
        this.tmpls = tmpls;
    }

    public List<Category> getChildrenCategories() {
        return childrenCategories;
    }

    public void setChildrenCategories(List<Category> childrenCategories) {
        this.childrenCategories = childrenCategories;
    }

    public boolean isChildrenCategoriesExisted() {
        return childrenCategoriesExisted;
    }

    public void setChildrenCategoriesExisted(boolean childrenCategoriesExisted) {
        this.childrenCategoriesExisted = childrenCategoriesExisted;
    }

    @Override
    public boolean equals(Object obj) {
        // Two categories are equal when their catid values match; name, parent and templates are
        // ignored. The catid of this object must be non-null, because equals is called on it.
        return obj == this || 
                (obj instanceof Category && this.getCatid().equals(((Category) obj).getCatid()));
    }

    @Override
    public int hashCode() {
        // A null catid hashes to 0, and otherwise the hash follows catid, which keeps it
        // consistent with equals.
        return catid == null ? 0 : catid.hashCode();
    }
}
