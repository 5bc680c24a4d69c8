/*
 * Fetches three per-project lists: members, leaders and assigners. Each goes through one shared
 * instance that caches results by project id. Every list method returns a cached result
 * synchronously through the caller's listener. If nothing is cached, it posts pId and pCreatorUid
 * asynchronously through the global client, and a wrapping listener forwards the result to the
 * caller and then caches it. Errors are forwarded but not cached. destroyModel drops the instance,
 * so the next getInstance starts with empty caches.
 */
package com.zentevio.mobile.epms.member;

import com.zentevio.mobile.epms.EpmsConstants;
import com.zentevio.mobile.epms.EpmsRestapiRes;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberModel extends BaseModel {

	/**
	 * Shared instance; destroyModel nulls it and getInstance recreates it.
	 */
	private static MemberModel instance = null;
	
	/**
	 * Caches keyed only by project id; pCreatorUid is not part of the key, so a second creator id
	 * for the same project gets the cached list.
	 */
	Map<Long, ListMember> members = new HashMap<Long, ListMember>();
	Map<Long, ListLeader> leaders = new HashMap<Long, ListLeader>();
	Map<Long, ListAssigner> assigners = new HashMap<Long,ListAssigner>();
	
	//epms中，参与者用简单人物列表
	public void listSimpleMembersProject(final long pId, long pCreatorUid,final OnFetchListener fetchLsn) {		
		// A cache hit calls the listener on the caller's thread, before this method returns.
		if (members.get(pId) != null) {
			fetchLsn.onFetch(PostType.LOAD_PROJECT_MEMBER.ordinal(), members.get(pId));
			return;
		}
		
		OnFetchListener fonFetch = new OnFetchListener(){
			
			@Override
			public void onFetch(int posttype, Object obj) {				
				// The caller is told before the result is cached. Errors are passed to the caller
				// but not cached, so the next call requests again.
				fetchLsn.onFetch(PostType.LOAD_PROJECT_MEMBER.ordinal(), obj);
				members.put(pId, (ListMember)obj);
			}
			
			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				fetchLsn.statusCodeErr(ret);
			}

			@Override
			public void ohterErr(int httpCode, Exception e) {
				fetchLsn.ohterErr(httpCode, e);
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "listSimpleMembersProject";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pId", pId);
		parameters.put("pCreatorUid", pCreatorUid);
		// The ordinal tags the request, and the TypeToken tells the client to read the response as
		// an EpmsRestapiRes wrapping a ListMember.
		HcFactory.getGlobalHc().postAsyn(PostType.LOAD_PROJECT_MEMBER.ordinal(),url, parameters,
					new TypeToken<EpmsRestapiRes<ListMember>>(){},fetches );
		
	}
				
	//epms中获得项目负责人列表
	public void listLeadersProject(final long pId, long pCreatorUid,final OnFetchListener fetchLsn) {		
		if (leaders.get(pId) != null) {
			fetchLsn.onFetch(PostType.LOAD_PROJECT_LEADER.ordinal(), leaders.get(pId));
			return;
		}
		
		OnFetchListener fonFetch = new OnFetchListener(){
			
			@Override
			public void onFetch(int posttype, Object obj) {
				
				ListLeader leader = (ListLeader)obj;
				
				fetchLsn.onFetch(PostType.LOAD_PROJECT_LEADER.ordinal(), leader);
				// If the result is null, null is stored, and the cache check treats it as a miss,
				// so the next call requests again.
				leaders.put(pId, leader);
			}
			
			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				fetchLsn.statusCodeErr(ret);
			}

			@Override
			public void ohterErr(int httpCode, Exception e) {
				fetchLsn.ohterErr(httpCode, e);
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		String url = EpmsConstants.HOST + "listLeadersProject";
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pId", pId);
		parameters.put("pCreatorUid", pCreatorUid);
		// Only the leader request sends isAll, always with 0.
		parameters.put("isAll", 0);
		HcFactory.getGlobalHc().postAsyn(PostType.LOAD_PROJECT_LEADER.ordinal(),url, parameters,
					new TypeToken<EpmsRestapiRes<ListLeader>>(){},fetches );
		
	}
	
	//获得项目参与者列表	
	public void listAssignerOfProject(final long pId, long pCreatorUid, final OnFetchListener fetchLsn) {
		// Same cache-then-request pattern as leaders; MemberFrag calls this from its leader
		// callback.
		if (assigners.get(pId) != null) {
			fetchLsn.onFetch(PostType.LOAD_PROJECT_ASSIGNER.ordinal(), assigners.get(pId));
			return;
		}
		
		OnFetchListener fonFetch = new OnFetchListener() {

			@Override
			public void onFetch(int posttype, Object obj) {

				ListAssigner assigner = (ListAssigner)obj;
				
				fetchLsn.onFetch(PostType.LOAD_PROJECT_ASSIGNER.ordinal(), assigner);
				assigners.put(pId, assigner);
			}

			@Override
			public void statusCodeErr(ZentevioRestapiRes ret) {
				fetchLsn.statusCodeErr(ret);
			}

			@Override
			public void ohterErr(int httpCode, Exception e) {
				fetchLsn.ohterErr(httpCode, e);
			}
		};
		List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
		fetches.add(fonFetch);
		
		String url = EpmsConstants.HOST + "listAssignerOfProject";
		
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pId", pId);
		parameters.put("pCreatorUid", pCreatorUid);
		HcFactory.getGlobalHc().postAsyn(PostType.LOAD_PROJECT_ASSIGNER.ordinal(),url, parameters,
				new TypeToken<EpmsRestapiRes<ListAssigner>>(){},fetches);
		
	}
	
	
	@Override
	public void destroyModel() {
		// Holders of the old reference keep using it and its caches; only later getInstance calls
		// get a fresh model.
		instance = null;
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized MemberModel getInstance() {
		if (instance == null) {
			instance = new MemberModel();
		}
		return instance;
	}
}
