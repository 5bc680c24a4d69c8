/*
 * Holds one list row of a wb item: titles, dates, read, star, draft and urgent flags, member
 * strings, tags, and sender and last-recipient lists. It extends JSONObjectAble and has only plain
 * fields with getters and setters. Fields start at Java defaults: booleans false, counts 0 and
 * references null. Setters store what they are given, and no setter updates any other field. A
 * caller must therefore keep related values consistent itself, for example readed against the tags
 * list, or displayDate against formatedDate.
 */
package com.zentevio.mobile.wb2.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class WbRecord extends JSONObjectAble implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * num and unReadedNum are primitives. An unset record reports 0 for both, not null.
     */
    private long num;
    private String maintitle;
    private String subtitle;
    /**
     * Kept apart from formatedDate. Setting one leaves the other unchanged.
     */
    private Date displayDate;

	/**
	 * Set on its own. It is not derived from tags holding TAG_READED or TAG_UNREADED.
	 */
	private boolean readed;
	private String members;
	private String membersInSent;
	private String membersInDraft;
	/**
	 * Stays null until setTags is called. Readers must handle null as well as empty.
	 */
	private List<String> tags;
	private boolean starred; //标星
	private boolean draft; //草稿
	/**
	 * Free text that is never checked against the WB_TYPE_ names.
	 */
	private String type;
    private long unReadedNum;
    private boolean autoSend;
    private boolean hasAttachment;
    private String objId;
    private String wbDataId;
    private boolean urgent;
    private String formatedDate;
    /**
     * senders and lastMailRecs are null until set. Their setters store the caller's list
     * reference, so later changes to that list show here.
     */
    private List<WbMailFrom> senders;
    private List<WbMailRecipient> lastMailRecs;
    private String lastSentDraftDesc;

    public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	public String getMembersInSent() {
		return membersInSent;
	}

	public void setMembersInSent(String membersInSent) {
		this.membersInSent = membersInSent;
	}

	public String getMembersInDraft() {
		return membersInDraft;
	}

	public void setMembersInDraft(String membersInDraft) {
		this.membersInDraft = membersInDraft;
	}

	public List<String> getTags() {
		return tags;
	}

	/**
	 * Keeps the caller's list reference; later changes made through either side are shared.
	 */
	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public boolean isStarred() {
		return starred;
	}

	public void setStarred(boolean starred) {
		this.starred = starred;
	}

	public boolean isDraft() {
		return draft;
	}

	public void setDraft(boolean draft) {
		this.draft = draft;
	}

	public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
    }

    public long getUnReadedNum() {
        return unReadedNum;
    }

    public void setUnReadedNum(long unReadedNum) {
        this.unReadedNum = unReadedNum;
    }

    public String getMaintitle() {
        return maintitle;
    }

    public void setMaintitle(String maintitle) {
        this.maintitle = maintitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

	public Date getDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(Date displayDate) {
		this.displayDate = displayDate;
	}

	public boolean isAutoSend() {
		return autoSend;
	}

	public void setAutoSend(boolean autoSend) {
		this.autoSend = autoSend;
	}

	public boolean isHasAttachment() {
		return hasAttachment;
	}

	public void setHasAttachment(boolean hasAttachment) {
		this.hasAttachment = hasAttachment;
	}

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public String getWbDataId() {
		return wbDataId;
	}

	public void setWbDataId(String wbDataId) {
		this.wbDataId = wbDataId;
	}

	public boolean isUrgent() {
		return urgent;
	}

	public void setUrgent(boolean urgent) {
		this.urgent = urgent;
	}
	public String getFormatedDate() {
		return formatedDate;
	}
	public void setFormatedDate(String formatedDate) {
		this.formatedDate = formatedDate;
	}
	public List<WbMailFrom> getSenders() {
		return senders;
	}
	public void setSenders(List<WbMailFrom> senders) {
		this.senders = senders;
	}
	public List<WbMailRecipient> getLastMailRecs() {
		return lastMailRecs;
	}
	public void setLastMailRecs(List<WbMailRecipient> lastMailRecs) {
		this.lastMailRecs = lastMailRecs;
	}
	public String getLastSentDraftDesc() {
		return lastSentDraftDesc;
	}
	public void setLastSentDraftDesc(String lastSentDraftDesc) {
		this.lastSentDraftDesc = lastSentDraftDesc;
	}
	
}
