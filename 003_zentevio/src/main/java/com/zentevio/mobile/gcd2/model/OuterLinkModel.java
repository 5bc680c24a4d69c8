/*
 * Process-wide singleton that posts an asynchronous request for outer links and hands the decoded
 * map to a callback supplied by the caller. getInstance creates the shared instance lazily under a
 * lock, and destroyModel clears it so the next getInstance call builds a fresh one.
 */
package com.zentevio.mobile.gcd2.model;

import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class OuterLinkModel extends BaseModel{
    public static final String URL_OUTER_LINKS = GcdConstants.URL.URL_GCD_PREFIX +
            "/outerlink/getOuterLinksAction.json?rand=";
	private static OuterLinkModel instance = null;

	@Override
	public void destroyModel() {
		instance = null;
	}

    public void getOuterLinks(String fids, HcAsyncTaskPostExe<LinkedTreeMap<String, Object>> hcAsyncTaskPostExe) {
        // Appends a random number as the rand query value, so the URL differs on each call.
        String urlOuterLinks = URL_OUTER_LINKS + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();
        if(fids != null)params.put("fids", fids);
        HcFactory.getGlobalHc().postAsyn(urlOuterLinks, params, new TypeToken<ZentevioRestapiRes<LinkedTreeMap<String, Object>>>(){}, hcAsyncTaskPostExe);
    }
	
	private OuterLinkModel() {
	}
	
	public static synchronized OuterLinkModel getInstance() {
		if(instance == null) instance = new OuterLinkModel();
		return instance;
	}
}
