/*
 * Decides card visibility and selection from two sets of user ids, and can write its name and both
 * sets to a JSON object and read them back. A card passes doFilter only when its user id is in the
 * scope set. It is selected only when its id is in the select set, and it is never read-only. A
 * card with no user id neither passes nor is selected.
 */
package com.zentevio.mobile.contact.activity.local;

import android.util.Log;

import com.zentevio.mobile.contact.domain.Card;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScopeFilter implements CardFilter {
  public static final String TAG = ScopeFilter.class.getSimpleName();

  private String name;
  private Set<Long> scope;
  private Set<Long> select;

  /**
   * Null arguments become an empty name or empty sets, so later methods need no null checks;
   * non-null sets are kept as given, not copied.
   */
  public ScopeFilter(Set<Long> select, Set<Long> scope, String name) {
    if (name != null) this.name = name;
    else this.name = "";

    if (scope != null) this.scope = scope;
    else this.scope = new HashSet<Long>();

    if (select != null) this.select = select;
    else this.select = new HashSet<Long>();

  }

  @Override
  public boolean doFilter(Card card) {
    return card.getUserId() != null && scope.contains(card.getUserId());
  }

  @Override
  public boolean isSelected(Card card) {
    return card.getUserId() != null && select.contains(card.getUserId());
  }

  @Override
  public boolean isReadOnly(Card card) {
    return false;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public JSONObject toJsonObject(JSONObject obj) {
    JSONObject jj;
    if (obj != null) jj = obj;
    else jj = new JSONObject();

    try {
      jj.put("type", TAG);
      jj.put("name", name);

      JSONArray ja = new JSONArray();
      for (long uid : scope) ja.put(uid);
      jj.put("scope", ja);

      ja = new JSONArray();
      for (long uid : select) ja.put(uid);
      jj.put("select", ja);
    } catch (JSONException je) {
      Log.i(TAG, je.toString());
    }

    return jj;
  }

  @Override
  public CardFilter fromJsonObject(JSONObject jj) {
    if (TAG.equals(jj.optString("type"))) {

      name = jj.optString("name");

      JSONArray ja = jj.optJSONArray("scope");
      if (ja != null) {

        scope.clear();
        for (int i = 0; i < ja.length(); ++i) {
          long uid = ja.optLong(i);
          scope.add(uid);
        }

      }

      ja = jj.optJSONArray("select");
      if (ja != null) {

        select.clear();
        for (int i = 0; i < ja.length(); ++i) {
          long uid = ja.optLong(i);
          select.add(uid);
        }

      }

      return this;
    }
    return null;
  }
}
