/*
 * Admits cards that are connected or that are staff-type cards linked to the signed-in user's
 * company, judged from the login context. A read-only id set sits beside the select set; ids in it
 * count as selected and are reported read-only. Both sets are final, saved to JSON as Gson strings
 * and restored in place.
 */
package com.zentevio.mobile.contact.activity.local;

import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffFriendFilter implements CardFilter {
	public static final String TAG = StaffFriendFilter.class.getSimpleName();
	LoginManager.LoginCtx ctx;
    private final Set<Long> readonlySet;
    private final Set<Long> select;

	public StaffFriendFilter(LoginManager.LoginCtx ctx){
		this.ctx = ctx;
        readonlySet = new HashSet<Long>();
        select = new HashSet<Long>();
	}

	@Override
	public boolean doFilter(Card card) {
        // A card passes if connected is 1, or if its user type is 4 or 2 and it has no id, no
        // company id, or a company id equal to the login user's company id or login uid. Example:
        // type 2, id 7, company 30 passes when the login company is 30; with company 31 it passes
        // only if the login uid is 31.
        return new Byte((byte)1).equals(card.getConnected())
                || ((new Byte((byte)4).equals(card.getUserType())
                || new Byte((byte)2).equals(card.getUserType()))
                && (card.getId() == null ||
                ((card.getCompanyId() != null) ?
                (card.getCompanyId().equals(ctx.getUserInfo().getCompanyId()) ||
                        (ctx.getUid().equals(card.getCompanyId())))
                : card.getCompanyId() == null)));
    }

    @Override
    public boolean isSelected(Card card) {
        // Read-only ids also count as selected.
        return card.getUserId() != null
                && (select.contains(card.getUserId()) || readonlySet.contains(card.getUserId()));
    }

    @Override
    public boolean isReadOnly(Card card) {
        return card.getUserId() != null && readonlySet.contains(card.getUserId());
    }

    @Override
	public String getName() {
		BaseApplication context = BaseApplication.getApp();
		// Login user types "2" and "4" get the staff-and-friends label; every other type, "1"
		// included, gets the friends label.
		return (!"2".equals(ctx.getUserType()) && !"4".equals(ctx.getUserType()))
				? ("1".equals(ctx.getUserType()) ? context.getResources().getString(R.string.contact_friends) : context.getResources().getString(R.string.contact_friends))
				: context.getResources().getString(R.string.contact_staffsFriend);
	}

    @Override
    public JSONObject toJsonObject(JSONObject obj) {
        JSONObject jj;
        if (obj != null) jj = obj;
        else jj = new JSONObject();

        try {
            jj.put("type", TAG);
            // Each set is stored as a Gson-encoded string, not a JSON array; a JSONException is
            // ignored and the object is returned as it stands.
            jj.put("readonly", MobileJsonUtil.getGson().toJson(readonlySet));
            jj.put("select", MobileJsonUtil.getGson().toJson(select));
        } catch (JSONException je) {
            ;
        }

        return jj;
    }

    @Override
    public CardFilter fromJsonObject(JSONObject jj) {
        // Returns null and changes nothing when "type" is not TAG. Both sets are cleared first, so
        // a missing or empty string leaves that set empty.
        if (TAG.equals(jj.optString("type"))) {

            String readonlyJson = jj.optString("readonly");
            String selectJson = jj.optString("select");


            readonlySet.clear();
            if(!StringUtils.isEmpty(readonlyJson)){
                TypeToken<Set<Long>> readSet = new TypeToken<Set<Long>>() {
                };
                Set<Long> readonly = MobileJsonUtil.getGson().fromJson(readonlyJson, readSet.getType());
                for (Long read : readonly) {
                    readonlySet.add(read);
                }
            }

            select.clear();
            if(!StringUtils.isEmpty(selectJson)){
                TypeToken<Set<Long>> selectSet = new TypeToken<Set<Long>>() {
                };
                Set<Long> sels = MobileJsonUtil.getGson().fromJson(selectJson, selectSet.getType());
                for (Long sel : sels) {
                    select.add(sel);
                }
            }

            
            return this;
        }
        return null;
    }
	
}
