/*
 * Holds one workflow template as a serializable bean, which the category list can show beside
 * categories through HybridInterface. Its components and flows lists start empty rather than null,
 * so a template whose reply lacks them still yields lists to iterate. The setters keep the very
 * list passed in, so later changes to that list show through the getters.
 */
package com.zentevio.mobile.bpm.domain;

import com.zentevio.mobile.bpm.fragment.BpmCateBodyFragment;
import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A workflow template: its form (components), its flow steps (flows) and the original form HTML
 * (content). Shown next to categories in the category list.
 */
public class Tmpl extends JSONObjectAble implements BpmCateBodyFragment.HybridInterface, Serializable {

    private static final long serialVersionUID = -2218532935370371128L;

    /**
     * tmplid, catid and uid default to 0 rather than null, so their getters return a number even
     * on a template built without them.
     */
    private Long tmplid = 0L;
    private Long catid = 0L;
    private Long uid = 0L;
    private String name = null;
    private String content = null;
    /**
     * True when the flow steps must run in order.
     */
    private boolean ordinal = false;
    private List<Component> components = new ArrayList<Component>();
    private List<Flow> flows = new ArrayList<Flow>();

    public Long getTmplid() {
        return tmplid;
    }

    public void setTmplid(Long tmplid) {
        this.tmplid = tmplid;
    }

    public Long getCatid() {
        return catid;
    }

    public void setCatid(Long catid) {
        this.catid = catid;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(boolean ordinal) {
        this.ordinal = ordinal;
    }

    public List<Component> getComponents() {
        return components;
    }

    /**
     * Passing null replaces the empty default, after which getComponents returns null.
     */
    public void setComponents(List<Component> components) {
        this.components = components;
    }

    public List<Flow> getFlows() {
        return flows;
    }

    /**
     * The same holds for flows: null here makes getFlows return null.
     */
    public void setFlows(List<Flow> flows) {
        this.flows = flows;
    }
}
