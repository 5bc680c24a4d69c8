/*
 * A filter that lets every card with an id through and marks cards as selected or read-only by
 * their user id. toJsonObject saves its two id sets into a JSONObject, and fromJsonObject restores
 * them into the same instance, with the type key saying which filter the data belongs to.
 */
package com.zentevio.mobile.contact.activity.local;

import android.util.Log;

import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CardAllFilter implements CardFilter{
	public static final String TAG = CardAllFilter.class.getSimpleName();

	/**
	 * User ids whose cards cannot be changed; isSelected also treats these cards as selected.
	 */
	private final Set<Long> readonlySet = new HashSet<Long>();
	private final Set<Long> select = new HashSet<Long>();
	
	
	@Override
	public boolean doFilter(Card card) {
		return card.getId()!=null;
	}

	@Override
	public String getName() {
		return BaseApplication.getApp().getResources().getString(R.string.contact_allCards);
	}

	@Override
	public boolean isSelected(Card card) {
		// Uses the select set, keyed by user id like isReadOnly; read-only cards count as selected.
		return card.getUserId()!=null && (select.contains(card.getUserId()) || readonlySet.contains(card.getUserId()));
	}
	
	@Override
	public boolean isReadOnly(Card card){
		return card.getUserId()!=null && readonlySet.contains(card.getUserId());
	}

	@Override
	public JSONObject toJsonObject(JSONObject obj) {
		JSONObject jj = null;
		if(obj!=null){
			jj = obj;
		}else{
			jj = new JSONObject();
		}
		try {
			jj.put("type", TAG);
			jj.put("readonly", MobileJsonUtil.getGson().toJson(this.readonlySet));
			jj.put("select", MobileJsonUtil.getGson().toJson(this.select));
		} catch (JSONException je) {
			Log.i(TAG, je.toString());
		}
		return jj;
	}

	@Override
	public CardFilter fromJsonObject(JSONObject jj) {
		// Data of another type gives null and leaves both sets unchanged. Each set is cleared
		// before loading, so a missing or empty key leaves it empty.
		String type = jj.optString("type");
		if(TAG.equals(type)){
			String readonlyJson = jj.optString("readonly");
			String selectJson = jj.optString("select");
			
			// caff is this instance, so the sets are filled in place and this is returned.
			CardAllFilter caff = this;
			
			caff.readonlySet.clear();
			if(!StringUtils.isEmpty(readonlyJson)){

				TypeToken<Set<Long>> typetoken = new TypeToken<Set<Long>>(){};
				Set<Long> readonly = MobileJsonUtil.getGson().fromJson(readonlyJson, typetoken.getType());
				
				for(Long read : readonly){
					caff.readonlySet.add(read);
				}
				
			}
		
			caff.select.clear();
			if(!StringUtils.isEmpty(selectJson)){

				TypeToken<Set<Long>> typetoken = new TypeToken<Set<Long>>(){};
				Set<Long> sels = MobileJsonUtil.getGson().fromJson(selectJson, typetoken.getType());
				
				for(Long sel : sels){
					caff.select.add(sel);
				}
				
			}
		}else{
			return null;
		}
		
		return this;
	}

}
