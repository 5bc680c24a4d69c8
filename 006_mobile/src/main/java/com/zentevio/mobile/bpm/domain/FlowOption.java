/*
 * Settings for a single flow, held in Flow.option: condition rules, Integer targets, a countersign
 * switch and type, a termination permission and a send type. It does not extend JSONObjectAble.
 */
package com.zentevio.mobile.bpm.domain;

import java.util.List;

public class FlowOption {

    private List<Rule> rules = null;

    /**
     * The elements are Integers, unlike the Long ID lists in Flow. Like rules, this list starts
     * null.
     */
    private List<Integer> targets = null;

    private boolean countersign = false;

    /**
     * Starts as "ALL" even while countersign is false, so reading this type alone does not tell
     * you whether countersigning is on.
     */
    private String countersignType = "ALL";

    private boolean canTerminate = false;

    private String sendType = "";

    public List<Rule> getRules() {
        return rules;
    }

    public void setRules(List<Rule> rules) {
        this.rules = rules;
    }

    public List<Integer> getTargets() {
        return targets;
    }

    public void setTargets(List<Integer> targets) {
        this.targets = targets;
    }

    public boolean isCountersign() {
        return countersign;
    }

    public void setCountersign(boolean countersign) {
        this.countersign = countersign;
    }

    public String getCountersignType() {
        return countersignType;
    }

    public void setCountersignType(String countersignType) {
        this.countersignType = countersignType;
    }

    public boolean isCanTerminate() {
        return canTerminate;
    }

    public void setCanTerminate(boolean canTerminate) {
        this.canTerminate = canTerminate;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }
}
