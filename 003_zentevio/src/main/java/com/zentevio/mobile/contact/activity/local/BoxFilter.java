/*
 * Card filter that accepts cards whose id appears in one Box's card id list, and optionally only
 * those marked connected. It can write itself to JSON and rebuild itself from JSON; the class's
 * simple name under "type" tells fromJsonObject whether the object describes this filter kind.
 */
package com.zentevio.mobile.contact.activity.local;

import android.util.Log;

import com.zentevio.mobile.contact.domain.Box;
import com.zentevio.mobile.contact.domain.Card;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxFilter implements CardFilter {

  public static final String TAG = BoxFilter.class.getSimpleName();
  private boolean shouldConnected = false;

  private Box box;

  public BoxFilter(Box box) {
    this.box = box;
  }

  public void setShouldConnected(boolean shouldConnected) {
    this.shouldConnected = shouldConnected;
  }

  @Override
  public boolean doFilter(Card card) {
    // Cards without an id never match, which also keeps the unboxing comparison below from seeing
    // null.
    if (card.getId() == null) {
      return false;
    }
    List<Long> cardLst = box.getCardLst();
    if (cardLst != null) {
      for (long cid : cardLst) {
        if (card.getId().longValue() == cid) {
          // Example: list [5, 9] and card id 9 gives true when shouldConnected is off; when it is
          // on, the result is true only if getConnected equals byte 1, so null or 0 gives false.
          if (shouldConnected) {
            return Byte.valueOf((byte) 1).equals(card.getConnected());
          }
          return true;
        }
      }
    }
    return false;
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
    return box.getName();
  }

  @Override
  public JSONObject toJsonObject(JSONObject obj) {
    JSONObject jj = obj != null ? obj : new JSONObject();
    try {
      jj.put("shouldConnected", shouldConnected);
      jj.put("type", TAG);
      jj.put("name", box.getName());
      JSONArray ja = new JSONArray();
      List<Long> cardLst = box.getCardLst();
      if (cardLst != null) {
        for (long cid : cardLst) {
          ja.put(cid);
        }
        // The key is left out when the box has no list; fromJsonObject then builds an empty list,
        // which matches no card.
        jj.put("cardlst", ja);
      }
    } catch (JSONException je) {
      Log.i(TAG, je.toString());
    }
    return jj;
  }

  @Override
  public CardFilter fromJsonObject(JSONObject jj) {
    if (TAG.equals(jj.optString("type"))) {
      shouldConnected = jj.optBoolean("shouldConnected", false);
      box = new Box();
      box.setName(jj.optString("name"));
      JSONArray ja = jj.optJSONArray("cardlst");
      box.setCardLst(new ArrayList<Long>());
      if (ja != null) {
        for (int i = 0; i < ja.length(); i++) {
          long cid = ja.optLong(i);
          box.getCardLst().add(cid);
        }
      }
      return this;
    } else {
      return null;
    }
  }

}
