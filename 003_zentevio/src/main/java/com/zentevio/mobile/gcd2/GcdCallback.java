/*
 * Single-method callback that receives a result as a JSON object.
 */
package com.zentevio.mobile.gcd2;

import org.json.JSONObject;

public interface GcdCallback {

    void onCallback(JSONObject jsonObject);
}
