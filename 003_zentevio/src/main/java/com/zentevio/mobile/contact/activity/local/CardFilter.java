/*
 * Contract for a named card filter: which cards pass, which are selected or read-only, and how its
 * state is saved to and restored from JSON.
 */
package com.zentevio.mobile.contact.activity.local;

import com.zentevio.mobile.contact.domain.Card;

import org.json.JSONObject;

public interface CardFilter {

	public static interface FireFilter{
		public void fireFilter(CardFilter cardfilter);
		
	}

	public boolean doFilter(Card card);

	public String getName();
	public boolean isSelected(Card card);
	public boolean isReadOnly(Card card);
	
	public JSONObject toJsonObject(JSONObject obj);
	public CardFilter fromJsonObject(JSONObject obj);
}
