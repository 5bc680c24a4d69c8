/*
 * Carries one page of Message results together with a count and Long-keyed lookup maps for case,
 * deal, opportunity and produce names and for clients. Every collection starts empty rather than
 * null, the setters swap in whole collections, and clear() empties them in place. The case box
 * list fragment reads getCount() as the total number of matching messages and compares it with the
 * rows it has loaded to decide whether another page exists.
 */
package com.zentevio.mobile.crm.msg;

import android.annotation.SuppressLint;

import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps Android lint from suggesting sparse arrays for the Long-keyed HashMaps below.
 */
@SuppressLint("UseSparseArrays")
public class ListMessage {
	private int count = 0;
	private List<Message> list = new ArrayList<Message>();
	private Map<Long, String> caseNameMap = new HashMap<Long, String>();
	private Map<Long, String> dealNameMap = new HashMap<Long, String>();
	private Map<Long, String> opportunityNameMap = new HashMap<Long, String>();
	private Map<Long, String> produceNameMap = new HashMap<Long, String>();
	private Map<Long, Client> clientMap = new HashMap<Long, Client>();
	
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public List<Message> getList() {
		return list;
	}
	public void setList(List<Message> list) {
		this.list = list;
	}
	public Map<Long, String> getCaseNameMap() {
		return caseNameMap;
	}
	public void setCaseNameMap(Map<Long, String> caseNameMap) {
		this.caseNameMap = caseNameMap;
	}
	public Map<Long, String> getDealNameMap() {
		return dealNameMap;
	}
	public void setDealNameMap(Map<Long, String> dealNameMap) {
		this.dealNameMap = dealNameMap;
	}
	public Map<Long, String> getOpportunityNameMap() {
		return opportunityNameMap;
	}
	public void setOpportunityNameMap(Map<Long, String> opportunityNameMap) {
		this.opportunityNameMap = opportunityNameMap;
	}
	public Map<Long, String> getProduceNameMap() {
		return produceNameMap;
	}
	public void setProduceNameMap(Map<Long, String> produceNameMap) {
		this.produceNameMap = produceNameMap;
	}
	public Map<Long, Client> getClientMap() {
		return clientMap;
	}
	public void setClientMap(Map<Long, Client> clientMap) {
		this.clientMap = clientMap;
	}
	/**
	 * Empties whatever collections are currently set, in place, so each must be non-null and
	 * modifiable at this point.
	 */
	public void clear(){
		this.count = 0;
		this.list.clear();
		this.caseNameMap.clear();
		this.dealNameMap.clear();
		this.opportunityNameMap.clear();
		this.produceNameMap.clear();
		this.clientMap.clear();
	}
	
}
