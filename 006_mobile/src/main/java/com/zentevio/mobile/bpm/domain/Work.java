/*
 * Serializable work item that implements AbstractWork and is converted to JSON through
 * JSONObjectAble. It holds identifiers, the action and action type, flow positions fidx and nfidx,
 * creator and date, send, copy and sign ID lists with their name lists, attachments, actions,
 * values, messages and status. Every list field starts as an empty ArrayList, so a fresh instance
 * can be iterated without null checks, though the setters accept any list, including null.
 * toJSONObject serializes through the shared Gson from MobileJsonUtil and strips four fields from
 * each attachment. If org.json rejects the result, it falls back to the inherited conversion.
 */
package com.zentevio.mobile.bpm.domain;

import com.zentevio.mobile.util.JSONObjectAble;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Work extends JSONObjectAble implements AbstractWork, Serializable {

    private static final long serialVersionUID = -5805704892938687655L;

    private Long uid = 0L;

    private Long wid = 0L;

    /**
     * name, action, actionType, man, sendman and copyman start null, whereas reason and cdate
     * start as empty strings.
     */
    private String name = null;

    private Long tmplid = 0L;

    private Long auid = 0L;

    private String action = null;

    private String actionType = null;

    private int fidx = 0;

    private int nfidx = 0;

    private int idx = 0;

    private String reason = "";

    private String cdate = "";

    private Long suid = 0L;

    private String man = null;

    private List<Long> sendids = new ArrayList<Long>();

    private List<Long> copyids = new ArrayList<Long>();

    private String sendman = null;

    private String copyman = null;

    private List<String> sendmans = new ArrayList<String>();

    private List<String> copymans = new ArrayList<String>();

    private List<Attachment> attachments = new ArrayList<Attachment>();

    private List<WorkAction> actions = new ArrayList<WorkAction>();

    private List<WorkVal> workvals = new ArrayList<WorkVal>();

    private List<Long> signids = new ArrayList<Long>();

    private List<String> signmans = new ArrayList<String>();
    
    private List<Long> signedids = new ArrayList<Long>();
    
    private List<String> signedmans = new ArrayList<String>();
    
    private List<Long> unsignedids = new ArrayList<Long>();
    
    private List<String> unsignedmans = new ArrayList<String>();

    private List<Message> messages = new ArrayList<Message>();

    /**
     * Starts null, so getWstatus can return null until a status is set or parsed.
     */
    private WorkStatus wstatus = null;

    /**
     * Fixed when the object is created. Math.random() lies in [0, 1), so the product lies in [0,
     * 2147483647), and the cast truncates it to a whole number from 0 to 2147483646. For example,
     * 0.5 gives 1073741823.5, which becomes 1073741823.
     */
    private Long random = (long) (Integer.MAX_VALUE * Math.random());

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getWid() {
        return wid;
    }

    public void setWid(Long wid) {
        this.wid = wid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public Long getTmplid() {
        return tmplid;
    }

    public void setTmplid(Long tmplid) {
        this.tmplid = tmplid;
    }

    public Long getAuid() {
        return auid;
    }

    public void setAuid(Long auid) {
        this.auid = auid;
    }

    public String getAction() {
        return action;
    }

    /**
     * Also overwrites actionType with the same string. If the two must differ, call setActionType
     * after setAction; doing it in the reverse order loses the separate type.
     */
    public void setAction(String action) {
        this.action = action;
        this.actionType = action;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public int getFidx() {
        return fidx;
    }

    public void setFidx(int fidx) {
        this.fidx = fidx;
    }

    public int getNfidx() {
        return nfidx;
    }

    public void setNfidx(int nfidx) {
        this.nfidx = nfidx;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public Long getSuid() {
        return suid;
    }

    public void setSuid(Long suid) {
        this.suid = suid;
    }

    public String getMan() {
        return man;
    }

    public void setMan(String man) {
        this.man = man;
    }

    public List<Long> getSendids() {
        return sendids;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show through getSendids;
     * the other list setters behave the same way.
     */
    public void setSendids(List<Long> sendids) {
        this.sendids = sendids;
    }

    public List<Long> getCopyids() {
        return copyids;
    }

    public void setCopyids(List<Long> copyids) {
        this.copyids = copyids;
    }

    public String getSendman() {
        return sendman;
    }

    public void setSendman(String sendman) {
        this.sendman = sendman;
    }

    public String getCopyman() {
        return copyman;
    }

    public void setCopyman(String copyman) {
        this.copyman = copyman;
    }

    public List<String> getSendmans() {
        return sendmans;
    }

    public void setSendmans(List<String> sendmans) {
        this.sendmans = sendmans;
    }

    public List<String> getCopymans() {
        return copymans;
    }

    public void setCopymans(List<String> copymans) {
        this.copymans = copymans;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public List<WorkAction> getActions() {
        return actions;
    }

    public void setActions(List<WorkAction> actions) {
        this.actions = actions;
    }

    public List<WorkVal> getWorkvals() {
        return workvals;
    }

    public void setWorkvals(List<WorkVal> workvals) {
        this.workvals = workvals;
    }

    public List<Long> getSignids() {
        return signids;
    }

    public void setSignids(List<Long> signids) {
        this.signids = signids;
    }

    public List<String> getSignmans() {
        return signmans;
    }

    public void setSignmans(List<String> signmans) {
        this.signmans = signmans;
    }

    public List<Long> getSignedids() {
        return signedids;
    }

    public void setSignedids(List<Long> signedids) {
        this.signedids = signedids;
    }

    public List<String> getSignedmans() {
        return signedmans;
    }

    public void setSignedmans(List<String> signedmans) {
        this.signedmans = signedmans;
    }

    public List<Long> getUnsignedids() {
        return unsignedids;
    }

    public void setUnsignedids(List<Long> unsignedids) {
        this.unsignedids = unsignedids;
    }

    public List<String> getUnsignedmans() {
        return unsignedmans;
    }

    public void setUnsignedmans(List<String> unsignedmans) {
        this.unsignedmans = unsignedmans;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public WorkStatus getWstatus() {
        return wstatus;
    }

    public void setWstatus(WorkStatus wstatus) {
        this.wstatus = wstatus;
    }

    public Long getRandom() {
        return random;
    }

    public void setRandom(Long random) {
        this.random = random;
    }

    /**
     * Smart remove unnecessary property.
     *
     * @return JSONObject.
     */
    public JSONObject toJSONObject() {
        JSONObject _work = null;
        try {
            // Builds a Gson tree of this whole object so attachment entries can be edited before
            // conversion. Removing members from the tree leaves the Work instance and its
            // Attachment objects untouched.
            JsonObject work = MobileJsonUtil.getGson().toJsonTree(this).getAsJsonObject();
            // A missing attachments member or a non-array value, such as a null list that Gson
            // omits or writes as null, is treated as an empty array, so the loop does nothing.
            JsonArray attachmentArray = work.has("attachments") && work.get("attachments").isJsonArray()
                    ? work.get("attachments").getAsJsonArray() : new JsonArray();
            // len is read once, which is fine because removing members inside each attachment
            // object never changes the array's size.
            for (int len = attachmentArray.size(), i = 0; i < len; i ++) {
                // A null entry in the attachments list becomes JsonNull, and getAsJsonObject on it
                // throws IllegalStateException, which the catch below does not handle.
                JsonObject attachment = attachmentArray.get(i).getAsJsonObject();
                // Removing a key that is absent does nothing, so attachments that lack upid, path,
                // ext or size pass through unchanged.
                attachment.remove("upid");
                attachment.remove("path");
                attachment.remove("ext");
                attachment.remove("size");
            }
            // Converts the edited tree to an org.json JSONObject by going through its JSON text.
            // Only a JSONException from this parse triggers the fallback.
            _work = new JSONObject(work.toString());
        } catch (JSONException e) {
            // Falls back to the inherited JSONObjectAble conversion when org.json rejects the
            // text.
            _work = super.toJSONObject();
        }
        return _work;
    }

    /**
     * True only when the list is non-null and has at least one element. A list that holds only
     * null entries still counts as having attachments.
     */
    public boolean hasAttachment() {
        return attachments != null && attachments.size() > 0;
    }
}
