/*
 * Card filter that keeps cards of one company, matched by companyId and user type. It can be
 * written to JSON and restored from JSON with its type tag, name and companyId.
 */
package com.zentevio.mobile.contact.activity.local;

import android.util.Log;

import com.zentevio.mobile.contact.domain.Card;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyFilter implements CardFilter {
	public static final String TAG = CompanyFilter.class.getSimpleName();
	private String name;

	private long companyId;

	public CompanyFilter(String name, long companyId) {
		this.name = name;
		this.companyId = companyId;
	}

	@Override
	public boolean doFilter(Card card) {
		// A card passes when its companyId equals this one and its user type is 2 or 4. It also
		// passes, whatever its company, when its departmentId is set and negative. Example:
		// departmentId -1 passes for any company, while departmentId 0 or null falls back to the
		// company test.
		return (card.getCompanyId() != null
				&& (new Byte((byte) 2).equals(card.getUserType()) || new Byte(
						(byte) 4).equals(card.getUserType())) && card
				.getCompanyId().equals(companyId))
				|| (card.getDepartmentId() == null ? false : (card
						.getDepartmentId() >= 0 ? false : true));
	}

	@Override
	public boolean isSelected(Card card) {
		return false;
	}

	@Override
	public boolean isReadOnly(Card card) {
		return false;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public JSONObject toJsonObject(JSONObject obj) {
		JSONObject jj;
		if (obj != null) {
			jj = obj;
		} else {
			jj = new JSONObject();
		}
		try {
			jj.put("type", TAG);
			jj.put("name", name);
			jj.put("companyId", companyId);
		} catch (JSONException je) {
			Log.i(TAG, je.toString());
		}
		return jj;
	}

	@Override
	public CardFilter fromJsonObject(JSONObject jj) {
		// Returns this same instance, overwritten, only when the type tag matches; otherwise it
		// returns null and leaves the fields unchanged. A missing companyId reads as 0.
		if (TAG.equals(jj.optString("type"))) {
			this.name = jj.optString("name");
			this.companyId = jj.optLong("companyId");
		} else {
			return null;
		}
		return this;
	}
}
