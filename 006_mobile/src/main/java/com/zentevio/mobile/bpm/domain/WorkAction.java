/*
 * Maps workflow action codes to Chinese labels and holds one action record of a work item as a
 * bean. getDescription names the action itself, for example 发给下一步 (send to next step) for NEXT.
 * getStateDescription names the status that goes with the code, so NEXT and the three sign codes
 * all read 处理中 (in progress). Recipients appear twice, as Long and String lists (sendids, sendmans
 * and the rest) and as single Strings (sendid, sendman and so on), and nothing in this class keeps
 * the two forms in step.
 */
package com.zentevio.mobile.bpm.domain;

import android.text.TextUtils;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;
import java.util.List;

// NEXT_SIGN 代表同意会签
public class WorkAction extends JSONObjectAble implements Serializable{
	
	/**
	 * Returns the label for an action code by comparing it, case-sensitively, against each known
	 * code in turn. Null, the empty string and any unknown code all give "", so a caller can show
	 * the result without a null check. For example, "next" in lower case gives "" and not 发给下一步.
	 */
	public static String getDescription(String action) {
		if (TextUtils.isEmpty(action))
			return "";
		else if ("TERMINAL".equals(action))
			return "结束";
		else if ("BCKPREVIOUS".equals(action))
			return "打回上一步";
		else if ("BCKFRONTIER".equals(action))
			return "打回给发起者";
		else if ("START".equals(action))
			return "发起";
		else if ("CANCEL".equals(action))
			return "撤销";
		else if ("NEXT".equals(action))
			return "发给下一步";
		else if ("DRAFT".equals(action))
			return "建立草稿";
		else if ("NEXT_SIGN".equals(action))
			return "同意会签";
		else if ("NEXT_SIGNED".equals(action))
			return "会签通过";
		else if ("NEXT_UNSIGN".equals(action))
			return "不同意会签";
		else
			return "";
	}
	/**
	 * Returns a status label for an action code, using the same chain of comparisons as
	 * getDescription but with different results. START gives "" here. NEXT, NEXT_SIGN, NEXT_SIGNED
	 * and NEXT_UNSIGN all give 处理中, so these four cannot be told apart from this result. TERMINAL
	 * gives 已结束 and DRAFT gives 草稿. Null, empty and unknown codes give "".
	 */
	public static String getStateDescription(String action) {
		if (TextUtils.isEmpty(action))
			return "";
		else if ("TERMINAL".equals(action))
			return "已结束";
		else if ("BCKPREVIOUS".equals(action))
			return "打回上一步";
		else if ("BCKFRONTIER".equals(action))
			return "打回给发起者";
		else if ("START".equals(action))
			return "";
		else if ("CANCEL".equals(action))
			return "撤销";
		else if ("NEXT".equals(action))
			return "处理中";
		else if ("DRAFT".equals(action))
			return "草稿";
		else if ("NEXT_SIGN".equals(action))
			return "处理中";
		else if ("NEXT_SIGNED".equals(action))
			return "处理中";
		else if ("NEXT_UNSIGN".equals(action))
			return "处理中";
		else
			return "";
	}

	/**
	 * Fixed serialization id. Changing it makes instances serialized under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -2343514562160091062L;
	/**
	 * The numeric ids default to 0, not null, so their getters return a non-null Long unless a
	 * setter stores null.
	 */
	private Long uid=(long) 0;
	private Long wid=(long) 0;
	/**
	 * The int positions idx, fidx and nfidx default to 0 and cannot be null.
	 */
	private int idx=0;
	private Long auid=(long) 0;
	/**
	 * action and the text fields start null here, whereas WorkDocument starts action and reason as
	 * empty strings. Callers should not assume either form across the two classes.
	 */
	private String action=null;
	private int fidx=0;
	private int nfidx=0;
	private String reason=null;
	private String cdate=null;
	private String sendid=null;
	private String copyid=null;
	private String signid=null;
	private String signedid=null;
	private String unsignedid=null;
	/**
	 * The id and name lists start null. Unlike WorkDocument.getSendids, no getter here fills them
	 * in, so check for null before iterating.
	 */
	private List<Long> sendids=null;
	private List<Long> copyids=null;
	private List<Long> signids=null;
	private List<Long> signedids=null;
	private List<Long> unsignedids=null;
	private List<String> sendmans=null;
	private List<String> copymans=null;
	private List<String> signmans=null;
	private List<String> signedmans=null;
	private List<String> unsignedmans=null;
	/**
	 * Single-string counterparts of the lists above. They are set independently and are not
	 * derived from the lists.
	 */
	private String sendman=null;
	private String copyman=null;
	private String signman=null;
	private String signedman=null;
	private String unsignedman=null;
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
	public int getIdx() {
		return idx;
	}
	public void setIdx(int idx) {
		this.idx = idx;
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
	public void setAction(String action) {
		this.action = action;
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
	public String getSendid() {
		return sendid;
	}
	public void setSendid(String sendid) {
		this.sendid = sendid;
	}
	public String getCopyid() {
		return copyid;
	}
	public void setCopyid(String copyid) {
		this.copyid = copyid;
	}
	public String getSignid() {
		return signid;
	}
	public void setSignid(String signid) {
		this.signid = signid;
	}
	public String getSignedid() {
		return signedid;
	}
	public void setSignedid(String signedid) {
		this.signedid = signedid;
	}
	public String getUnsignedid() {
		return unsignedid;
	}
	public void setUnsignedid(String unsignedid) {
		this.unsignedid = unsignedid;
	}
	public List<Long> getSendids() {
		return sendids;
	}
	public void setSendids(List<Long> sendids) {
		this.sendids = sendids;
	}
	public List<Long> getCopyids() {
		return copyids;
	}
	public void setCopyids(List<Long> copyids) {
		this.copyids = copyids;
	}
	public List<Long> getSignids() {
		return signids;
	}
	public void setSignids(List<Long> signids) {
		this.signids = signids;
	}
	public List<Long> getSignedids() {
		return signedids;
	}
	public void setSignedids(List<Long> signedids) {
		this.signedids = signedids;
	}
	public List<Long> getUnsignedids() {
		return unsignedids;
	}
	public void setUnsignedids(List<Long> unsignedids) {
		this.unsignedids = unsignedids;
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
	public List<String> getSignmans() {
		return signmans;
	}
	public void setSignmans(List<String> signmans) {
		this.signmans = signmans;
	}
	public List<String> getSignedmans() {
		return signedmans;
	}
	public void setSignedmans(List<String> signedmans) {
		this.signedmans = signedmans;
	}
	public List<String> getUnsignedmans() {
		return unsignedmans;
	}
	public void setUnsignedmans(List<String> unsignedmans) {
		this.unsignedmans = unsignedmans;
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
	public String getSignman() {
		return signman;
	}
	public void setSignman(String signman) {
		this.signman = signman;
	}
	public String getSignedman() {
		return signedman;
	}
	public void setSignedman(String signedman) {
		this.signedman = signedman;
	}
	public String getUnsignedman() {
		return unsignedman;
	}
	public void setUnsignedman(String unsignedman) {
		this.unsignedman = unsignedman;
	}
}
