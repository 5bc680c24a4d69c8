/*
 * Serializable bean with no logic. WbOaModel.oaVotePollInfoGet returns a list of these, one per
 * option, each holding its id, its order number seq, its text, its vote count and its share,
 * already written as a string.
 */
package com.zentevio.mobile.wb2.domain.oa;

import java.io.Serializable;

/**
 * One vote option with its tally.
 */
public class OaVotePollInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * seq is an int, so an option sent without one reads as 0.
     */
    private int seq;
    private String option;
    private int count;
    private String percent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
