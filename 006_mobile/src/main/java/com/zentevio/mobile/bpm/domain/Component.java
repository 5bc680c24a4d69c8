package com.zentevio.mobile.bpm.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;
import java.util.List;

/**
 * One field of a template form, as the server sends it in tmpl.components. The type string picks
 * the control (see BpmComFactory); flowsets tell at which flow steps the field may be edited.
 */
public class Component extends JSONObjectAble implements Serializable {

    private static final long serialVersionUID = 3171554601925476620L;

    private Long tmplid = 0L;
    private Long idx = 0L;
    private String name = null;
    private String type = null;
    private String init = null;
    private String defval = null;
    /**
     * Options of COMBO, RADIO and CHECKBOX, one per line; "parent|child" lines for an associating
     * combo box.
     */
    private String options = null;
    private String formula = null;
    /**
     * idx of the parent combo box of an associating combo box; 0 when there is none.
     */
    private Long fatherOptIdx = 0L;
    private boolean compulsory = false;
    private boolean isNumber = false;
    private List<Flowset> flowsets = null;

    public Long getTmplid() {
        return tmplid;
    }

    public void setTmplid(Long tmplid) {
        this.tmplid = tmplid;
    }

    public Long getIdx() {
        return idx;
    }

    public void setIdx(Long idx) {
        this.idx = idx;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInit() {
        return init;
    }

    public void setInit(String init) {
        this.init = init;
    }

    public String getDefval() {
        return defval;
    }

    public void setDefval(String defval) {
        this.defval = defval;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public Long getFatherOptIdx() {
        return fatherOptIdx;
    }

    public void setFatherOptIdx(Long fatherOptIdx) {
        this.fatherOptIdx = fatherOptIdx;
    }

    public boolean getCompulsory() {
        return compulsory;
    }

    public void setCompulsory(boolean compulsory) {
        this.compulsory = compulsory;
    }

    public boolean getIsNumber() {
        return isNumber;
    }

    public void setIsNumber(boolean isNumber) {
        this.isNumber = isNumber;
    }

    public List<Flowset> getFlowsets() {
        return flowsets;
    }

    public void setFlowsets(List<Flowset> flowsets) {
        this.flowsets = flowsets;
    }

    /**
     * True when the flowset of the given flow step is marked editable. Flowsets compare by fidx, so
     * a probe carrying only the step finds it; a step without a flowset is not editable.
     */
    public static boolean isEditable(List<Flowset> flowsets, int fidx) {
        if (flowsets == null) {
            return false;
        }
        Flowset probe = new Flowset();
        probe.setFidx(fidx);
        int index = flowsets.indexOf(probe);
        return index != -1 && Boolean.TRUE.equals(flowsets.get(index).getEditable());
    }

    /**
     * Editable now: the form is in edit mode and the component is editable at the work's step.
     */
    public static boolean checkIfEditableCurrently(Component com, Work work, boolean editMode) {
        return editMode && isEditable(com.getFlowsets(), work.getFidx());
    }

    /**
     * Equal when idx matches; the form looks components up with idx-only probes.
     */
    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof Component && this.idx != null
                && this.idx.equals(((Component) obj).getIdx()));
    }

    @Override
    public int hashCode() {
        return idx == null ? 0 : idx.hashCode();
    }
}
