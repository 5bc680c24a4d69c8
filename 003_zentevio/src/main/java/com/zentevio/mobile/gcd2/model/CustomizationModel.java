/*
 * Fetches the customization config by an asynchronous post through the global client, optionally
 * scoped to one organization. The parsed ZentevioRestapiRes of ConfigRT goes to the caller's
 * postExe.
 */
package com.zentevio.mobile.gcd2.model;

import com.zentevio.mobile.gcd2.model.rt.ConfigRT;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class CustomizationModel extends BaseModel {

  public static final String URL_LOAD_CUSTOMIZATION = GcdConstants.URL.URL_ZENTEVIO_PREFIX + "/os/custom/load.json?rand=";

  private static CustomizationModel instance = null;

  private CustomizationModel() {
  }

  /**
   * Lazily creates the one shared instance; synchronized so that two threads making the first call
   * cannot both construct it.
   */
  public synchronized static CustomizationModel getInstance() {
    if (instance == null) instance = new CustomizationModel();
    return instance;
  }

  @Override
  public void destroyModel() {
    // Clearing the reference lets the next getInstance build a fresh model.
    instance = null;
  }

  public void loadConfig(Long companyId, HcAsyncTaskPostExe<ConfigRT> postExe) {
    // The random number appended after rand= makes each request URL different.
    String url = URL_LOAD_CUSTOMIZATION + Math.random();
    Map<String, Object> params = new HashMap<String, Object>();
    // With a null companyId the post goes out with an empty parameter map.
    if (companyId != null) params.put("orgid", companyId);

    HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<ConfigRT>>() {
    }, postExe);
  }


}
