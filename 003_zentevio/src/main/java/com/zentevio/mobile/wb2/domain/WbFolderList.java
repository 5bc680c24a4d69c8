/*
 * Summarizes a user's folders: a total unread count, a list of extra tags, and one WbTag per
 * system folder. Each system folder field starts as a new WbTag. Its getter therefore returns a
 * non-null value unless a setter was given null.
 */
package com.zentevio.mobile.wb2.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WbFolderList implements Serializable {
    private static final long serialVersionUID = 1L;
    private long totalUnread;
    /**
     * There is no setter for this list. It is filled only through addTag and addAll, and getTags
     * hands out this same list.
     */
    private List<WbTag> tags = new ArrayList<WbTag>();
    private WbTag inbox = new WbTag();
    private WbTag sent = new WbTag();
    private WbTag starred = new WbTag();
    private WbTag drafts = new WbTag();
    private WbTag trash = new WbTag();
    private WbTag spam = new WbTag();

    /**
     * Appends as given, with no duplicate or null check.
     */
    public void addTag(WbTag tag){
        this.tags.add(tag);
    }
    /**
     * A null list is ignored. Entries are appended in order and duplicates are kept.
     */
    public void addAll(List<WbTag> tags){
        if(tags!=null){
            this.tags.addAll(tags);
        }
    }
    public long getTotalUnread() {
        return totalUnread;
    }

    public void setTotalUnread(long totalUnread) {
        this.totalUnread = totalUnread;
    }

    /**
     * Returns the live list, so a caller's changes alter this object's tags.
     */
    public List<WbTag> getTags() {
        return tags;
    }


    public WbTag getInbox() {
        return inbox;
    }
    public void setInbox(WbTag inbox) {
        this.inbox = inbox;
    }
    public WbTag getSent() {
        return sent;
    }
    public void setSent(WbTag sent) {
        this.sent = sent;
    }
    public WbTag getStarred() {
        return starred;
    }
    public void setStarred(WbTag starred) {
        this.starred = starred;
    }
    public WbTag getDrafts() {
        return drafts;
    }
    public void setDrafts(WbTag drafts) {
        this.drafts = drafts;
    }
    public WbTag getTrash() {
        return trash;
    }
    public void setTrash(WbTag trash) {
        this.trash = trash;
    }
    public WbTag getSpam() {
        return spam;
    }
    public void setSpam(WbTag spam) {
        this.spam = spam;
    }
}
