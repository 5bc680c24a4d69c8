/*
 * Holds one work item as an AbstractWork bean, keeping recipient ids and names in two shapes: Long
 * and String lists (sendids, sendmans and the rest) and String sets prefixed with h (hsendids,
 * hsignids, hmans and the rest). Only getSendids links the two shapes, filling sendids from
 * hsendids when the list is null or empty. Every other field accessor returns its value as stored.
 * Every collection is created empty at construction. hasAttachment is derived from the public
 * counter _int_flag_att, and getWstatus always returns null.
 */
package com.zentevio.mobile.bpm.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorkDocument extends JSONObjectAble implements AbstractWork{

	/**
	 * The ids start null here, unlike in WorkAction where they start at 0. Unboxing an unset
	 * getUid() or getWid() to long therefore throws NullPointerException.
	 */
	private Long uid=null;
	private Long wid=null;
	private Long tmplid=null;
	private String name="";
	private Long auid=null;
	private String action="";
	/**
	 * Every list and set starts empty, so callers can iterate without a null check unless a setter
	 * has stored null.
	 */
	private List<Long> sendids=new ArrayList<Long>();
	private List<Long> copyids=new ArrayList<Long>();
	private List<Long> signids=new ArrayList<Long>();
	private List<Long> signedids=new ArrayList<Long>();
	private List<Long> unsignedids=new ArrayList<Long>();
	private String reason="";
	private String cdate=null;
	private List<String> sendmans=new ArrayList<String>();
	private List<String> copymans=new ArrayList<String>();
	private List<String> signmans=new ArrayList<String>();
	private List<String> signedmans=new ArrayList<String>();
	private List<String> unsignedmans=new ArrayList<String>();
	private String man="";
	/**
	 * suid has no initializer and stays null until setSuid is called.
	 */
	private Long suid;
	/**
	 * These two sets and the h-prefixed sets hold their values as Strings, so numeric ids taken
	 * from them must be parsed, as getSendids does for hsendids.
	 */
	private Set<String> _long_m_flag_stars=new HashSet<String>();
	private Set<String> _long_m_flag_urges=new HashSet<String>();
	private String sman=null;
	private Set<String> hauids=new HashSet<String>();
	private Set<String> hsendids=new HashSet<String>();
	private Set<String> hsignids=new HashSet<String>();
	private Set<String> hnosignedids=new HashSet<String>();
	private Set<String> hsignedids=new HashSet<String>();
	private Set<String> hmans=new HashSet<String>();
	private Set<String> hsendmans=new HashSet<String>();
	private Set<String> hsignmans=new HashSet<String>();
	private Set<String> hsignedmans=new HashSet<String>();
	private Set<String> hnosignedmans=new HashSet<String>();
	/**
	 * Public, and also reachable through get_int_flag_att and set_int_flag_att. hasAttachment
	 * reads only this value.
	 */
	public int _int_flag_att;
	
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
	public Long getTmplid() {
		return tmplid;
	}
	public void setTmplid(Long tmplid) {
		this.tmplid = tmplid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	/**
	 * Returns the explicit send list when it has entries. Otherwise it copies hsendids into that
	 * list, creating it first if null, and returns it. The copy is stored, so later calls return the filled list without
	 * converting again. When hsendids is empty the list stays empty, and the fallback runs again
	 * on every call.
	 */
	public List<Long> getSendids() {
		if(sendids!=null && sendids.size()>0)
			return sendids;
		else{
			if(sendids==null)
				sendids=new ArrayList<Long>();
			// The local shadows the field and is read through getHsendids, so a set replaced with
			// setHsendids is the one used. If that set is null, the loop below throws
			// NullPointerException.
			Set<String> hsendids=getHsendids();
			// Each entry must parse as a long, or Long.valueOf throws NumberFormatException and
			// leaves sendids holding only the entries converted so far. Order follows HashSet
			// iteration, not insertion, so {"12","7"} yields 12 and 7 in set order. The fallback
			// runs only when the list is empty, so no entry is appended twice.
			for(String sendid:hsendids)
				sendids.add(Long.valueOf(sendid));
			return sendids;
		}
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
	public String getMan() {
		return man;
	}
	public void setMan(String man) {
		this.man = man;
	}
	public Long getSuid() {
		return suid;
	}
	public void setSuid(Long suid) {
		this.suid = suid;
	}
	public Set<String> get_long_m_flag_stars() {
		return _long_m_flag_stars;
	}
	public void set_long_m_flag_stars(Set<String> _long_m_flag_stars) {
		this._long_m_flag_stars = _long_m_flag_stars;
	}
	public Set<String> get_long_m_flag_urges() {
		return _long_m_flag_urges;
	}
	public void set_long_m_flag_urges(Set<String> _long_m_flag_urges) {
		this._long_m_flag_urges = _long_m_flag_urges;
	}
	public String getSman() {
		return sman;
	}
	public void setSman(String sman) {
		this.sman = sman;
	}
	public Set<String> getHauids() {
		return hauids;
	}
	public void setHauids(Set<String> hauids) {
		this.hauids = hauids;
	}
	public Set<String> getHsendids() {
		return hsendids;
	}
	public void setHsendids(Set<String> hsendids) {
		this.hsendids = hsendids;
	}
	public Set<String> getHsignids() {
		return hsignids;
	}
	public void setHsignids(Set<String> hsignids) {
		this.hsignids = hsignids;
	}
	public Set<String> getHnosignedids() {
		return hnosignedids;
	}
	public void setHnosignedids(Set<String> hnosignedids) {
		this.hnosignedids = hnosignedids;
	}
	public Set<String> getHsignedids() {
		return hsignedids;
	}
	public void setHsignedids(Set<String> hsignedids) {
		this.hsignedids = hsignedids;
	}
	public Set<String> getHmans() {
		return hmans;
	}
	public void setHmans(Set<String> hmans) {
		this.hmans = hmans;
	}
	public Set<String> getHsendmans() {
		return hsendmans;
	}
	public void setHsendmans(Set<String> hsendmans) {
		this.hsendmans = hsendmans;
	}
	public Set<String> getHsignmans() {
		return hsignmans;
	}
	public void setHsignmans(Set<String> hsignmans) {
		this.hsignmans = hsignmans;
	}
	public Set<String> getHsignedmans() {
		return hsignedmans;
	}
	public void setHsignedmans(Set<String> hsignedmans) {
		this.hsignedmans = hsignedmans;
	}
	public Set<String> getHnosignedmans() {
		return hnosignedmans;
	}
	public void setHnosignedmans(Set<String> hnosignedmans) {
		this.hnosignedmans = hnosignedmans;
	}
	/**
	 * Always returns null for a WorkDocument, so code that calls getWstatus through AbstractWork
	 * must handle null for this type.
	 */
	@Override
	public WorkStatus getWstatus() {
		return null;
	}
	public int get_int_flag_att() {
		return _int_flag_att;
	}
	public void set_int_flag_att(int _int_flag_att) {
		this._int_flag_att = _int_flag_att;
	}
	/**
	 * Any positive count, for example 3, gives true. A count of 0 or a negative value gives false.
	 */
	@Override
	public boolean hasAttachment() {
		return _int_flag_att>0?true:false;
	}
}
