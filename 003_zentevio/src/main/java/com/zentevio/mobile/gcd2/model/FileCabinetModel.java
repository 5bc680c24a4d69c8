/*
 * Wraps the file cabinet and file version endpoints: creating, updating, deleting and listing
 * cabinets, reading their permissions, user ids and manager list, and saving or paging file
 * messages. Each method appends a random number to its fixed URL and returns at once. The response
 * arrives later at postExe, parsed into the type its TypeToken names. The shared instance lives
 * until destroyModel clears it.
 */
package com.zentevio.mobile.gcd2.model;

import com.zentevio.mobile.gcd2.model.rt.CabinetUserIdsRT;
import com.zentevio.mobile.gcd2.model.rt.FileCabinetAuthRT;
import com.zentevio.mobile.gcd2.model.rt.FileCabinetManagerRT;
import com.zentevio.mobile.gcd2.model.rt.FileMessageCountRT;
import com.zentevio.mobile.gcd2.model.rt.FileMessageRT;
import com.zentevio.mobile.gcd2.model.rt.FileRT;
import com.zentevio.mobile.gcd2.model.rt.FileVersionAndMessageRT;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton for file cabinet and file version requests. Every call posts asynchronously through
 * the global client and hands the parsed ZentevioRestapiRes to postExe. Arguments left null are not
 * put into the parameters.
 */
public class FileCabinetModel extends BaseModel {

  /**
   * Each URL ends with rand, after which every method appends Math.random().
   */
  public static final String URL_CREATE_CABINET = GcdConstants.URL.URL_GCD_PREFIX + "/filecabinet/createCabinetAction.json?rand=";
  public static final String URL_DELETE_CABINET = GcdConstants.URL.URL_GCD_PREFIX + "/filecabinet/deleteCabinetAction.json?rand=";
  public static final String URL_GET_CABINET = GcdConstants.URL.URL_GCD_PREFIX + "/filecabinet/getCabinetAction.json?rand=";
  public static final String URL_GET_CABINET_AUTHS = GcdConstants.URL.URL_GCD_PREFIX + "/filecabinet/getCabinetAuthsAction.json?rand";
  public static final String URL_GET_CABINET_AUTH = GcdConstants.URL.URL_GCD_PREFIX + "/filecabinet/getCabinetAuthAction.json?rand";
  public static final String URL_GET_SUB_CABINETS = GcdConstants.URL.URL_GCD_PREFIX + "/filecabinet/getSubCabinetsAction.json?rand=";
  public static final String URL_UPDATE_CABINET = GcdConstants.URL.URL_GCD_PREFIX + "/filecabinet/updateCabinetAction.json?rand=";
  public static final String URL_GET_CABINETS_MANAGERS = GcdConstants.URL.URL_GCD_PREFIX + "/filecabinet/getCabinetsManagersAction.json?rand";
  public static final String URL_UPDATE_CABINETS_MANAGERS = GcdConstants.URL.URL_GCD_PREFIX + "/filecabinet/updateCabinetsManagersAction.json?rand";
  public static final String URL_GET_CABINETS_USER_IDS = GcdConstants.URL.URL_GCD_PREFIX + "/filecabinet/getCabinetUserIdsAction.json?rand=";
  public static final String URL_SAVE_FILE_MESSAGE = GcdConstants.URL.URL_GCD_PREFIX + "/fileversion/saveFileMessageAction.json?rand=";
  public static final String URL_GET_FILE_VERSION_AND_MESSAGE = GcdConstants.URL.URL_GCD_PREFIX + "/fileversion/getFileVersionsAndMessageAction.json?rand=";
  public static final String URL_COUNT_FILE_MESSAGE_BY_FIDS = GcdConstants.URL.URL_GCD_PREFIX + "/fileversion/countFileMessageByFidsAction.json?rand=";
  public static final String URL_GET_CABINET_FILE_AUTH_ACTION = GcdConstants.URL.URL_GCD_PREFIX + "/filecabinet/getCabinetFileAuthAction.json?rand=";

  /**
   * Single shared instance, built on the first getInstance and dropped by destroyModel.
   */
  private static FileCabinetModel instance = null;

  private FileCabinetModel() {
  }

  /**
   * Synchronized so that concurrent first calls cannot create two models.
   */
  public synchronized static FileCabinetModel getInstance() {
    if (instance == null) instance = new FileCabinetModel();
    return instance;
  }

  @Override
  public void destroyModel() {
    instance = null;
  }

  /**
   * Sends the new cabinet's parent pid, name, managerIds, the w_ and r_ member and department id
   * lists, and companyAuth. The lists go into the map as List objects, and the reply is parsed as
   * FileRT.
   */
  public void createCabinetAction(Long pid, String name, List<Long> managerIds, List<Long> w_memberIds,
                                  List<Long> r_memberIds, List<Long> w_departmentIds, List<Long> r_departmentIds,
                                  Integer companyAuth, HcAsyncTaskPostExe<FileRT> postExe) {
    String url = URL_CREATE_CABINET + Math.random();
    Map<String, Object> params = new HashMap<String, Object>();
    if (pid != null) params.put("pid", pid);
    if (name != null) params.put("name", name);
    if (managerIds != null) params.put("managerIds", managerIds);
    if (w_memberIds != null) params.put("w_memberIds", w_memberIds);
    if (r_memberIds != null) params.put("r_memberIds", r_memberIds);
    if (w_departmentIds != null) params.put("w_departmentIds", w_departmentIds);
    if (r_departmentIds != null) params.put("r_departmentIds", r_departmentIds);
    if (companyAuth != null) params.put("companyAuth", companyAuth);
    HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<FileRT>>() {
    }, postExe);
  }

  /**
   * The deletion reply carries no typed payload, so it is parsed as a plain Object.
   */
  public void deleteCabinetAction(Long fid, HcAsyncTaskPostExe<Object> postExe) {
    String url = URL_DELETE_CABINET + Math.random();
    Map<String, Object> params = new HashMap<String, Object>();
    if (fid != null) params.put("fid", fid);
    HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {
    }, postExe);
  }

  public void getCabinetAuthAction(Long fid, HcAsyncTaskPostExe<FileCabinetAuthRT> postExe) {
    // With a null fid nothing is sent and postExe is never invoked, so a caller waiting on it gets
    // no callback.
    if (fid != null) {
      String url = URL_GET_CABINET_AUTH + Math.random();
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("fid", fid);
      HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<FileCabinetAuthRT>>() {
      }, postExe);
    }
  }

  /**
   * Asks for several cabinet permissions in one request to the same URL as getCabinetAuthAction,
   * but under the key fids.
   */
  public void getCabinetAuthBatchAction(List<Long> fids, HcAsyncTaskPostExe<FileCabinetAuthRT> postExe) {
    // A null or empty list sends nothing, and postExe is never called.
    if (fids != null && fids.size() != 0) {
      String url = URL_GET_CABINET_AUTH + Math.random();
      StringBuilder fidStr = new StringBuilder();
      // Each id is prefixed with a comma and substring(1) drops the leading one, so [3, 7] builds
      // ",3,7" and sends "3,7"; a null element is appended as the text null.
      for (Long id : fids) {
        fidStr.append(",").append(id);
      }
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("fids", fidStr.substring(1));
      HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<FileCabinetAuthRT>>() {
      }, postExe);
    }
  }

  /**
   * Unlike getCabinetAuthAction, this one posts even when fid is null, sending an empty map.
   */
  public void getCabinetAuthsAction(Long fid, HcAsyncTaskPostExe<FileCabinetAuthRT> postExe) {
    String url = URL_GET_CABINET_AUTHS + Math.random();
    Map<String, Object> params = new HashMap<String, Object>();
    if (fid != null) params.put("fid", fid);
    HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<FileCabinetAuthRT>>() {
    }, postExe);
  }

  /**
   * Lists the cabinets under pid, parsed as FileRT; a null pid posts an empty map.
   */
  public void getSubCabinetsAction(Long pid, HcAsyncTaskPostExe<FileRT> postExe) {
    String url = URL_GET_SUB_CABINETS + Math.random();
    Map<String, Object> params = new HashMap<String, Object>();
    if (pid != null) params.put("pid", pid);
    HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<FileRT>>() {
    }, postExe);
  }

  /**
   * Takes the same fields as createCabinetAction, except that fid names the cabinet to change
   * instead of a parent; any argument left null is simply absent from the request.
   */
  public void updateCabinetAction(Long fid, String name, List<Long> managerIds, List<Long> w_memberIds,
                                  List<Long> r_memberIds, List<Long> w_departmentIds, List<Long> r_departmentIds,
                                  Integer companyAuth, HcAsyncTaskPostExe<Object> postExe) {
    String url = URL_UPDATE_CABINET + Math.random();
    Map<String, Object> params = new HashMap<String, Object>();
    if (fid != null) params.put("fid", fid);
    if (name != null) params.put("name", name);
    if (managerIds != null) params.put("managerIds", managerIds);
    if (w_memberIds != null) params.put("w_memberIds", w_memberIds);
    if (r_memberIds != null) params.put("r_memberIds", r_memberIds);
    if (w_departmentIds != null) params.put("w_departmentIds", w_departmentIds);
    if (r_departmentIds != null) params.put("r_departmentIds", r_departmentIds);
    if (companyAuth != null) params.put("companyAuth", companyAuth);
    HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {
    }, postExe);
  }

  /**
   * Takes no filter, so it posts an empty raw HashMap.
   */
  public void getCabinetsManagersAction(HcAsyncTaskPostExe<FileCabinetManagerRT> postExe) {
    String url = URL_GET_CABINETS_MANAGERS + Math.random();
    HcFactory.getGlobalHc().postAsyn(url, new HashMap(), new TypeToken<ZentevioRestapiRes<FileCabinetManagerRT>>() {
    }, postExe);
  }

  /**
   * Sends managerIds and parses the reply as FileCabinetManagerRT; a null list posts an empty map.
   */
  public void updateCabinetsManagersAction(List<Long> managerIds, HcAsyncTaskPostExe<FileCabinetManagerRT> postExe) {
    String url = URL_UPDATE_CABINETS_MANAGERS + Math.random();
    Map<String, Object> params = new HashMap<String, Object>();
    if (managerIds != null) params.put("managerIds", managerIds);
    HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<FileCabinetManagerRT>>() {
    }, postExe);
  }

  /**
   * Requests the user ids for cabinet fid, parsed as CabinetUserIdsRT.
   */
  public void getCabinetUserIdsAction(Long fid, HcAsyncTaskPostExe<CabinetUserIdsRT> postExe) {
    String url = URL_GET_CABINETS_USER_IDS + Math.random();
    Map<String, Object> params = new HashMap<String, Object>();
    if (fid != null) params.put("fid", fid);
    HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<CabinetUserIdsRT>>() {
    }, postExe);
  }

  /**
   * Posts message against file fid; the reply is parsed as FileMessageRT.
   */
  public void saveFileMessageAction(Long fid, String message, HcAsyncTaskPostExe<FileMessageRT> postExe) {
    String url = URL_SAVE_FILE_MESSAGE + Math.random();
    Map<String, Object> params = new HashMap<String, Object>();
    if (fid != null) params.put("fid", fid);
    if (message != null) params.put("message", message);
    HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<FileMessageRT>>() {
    }, postExe);
  }

  /**
   * Pages through a file's versions and messages; start and pageSize are passed as given, with no
   * defaults or range checks here.
   */
  public void getFileVersionAndMessage(Long fid, Long start, Long pageSize,
                                       HcAsyncTaskPostExe<FileVersionAndMessageRT> postExe) {
    String url = URL_GET_FILE_VERSION_AND_MESSAGE + Math.random();
    Map<String, Object> params = new HashMap<String, Object>();
    if (fid != null) params.put("fid", fid);
    if (start != null) params.put("start", start);
    if (pageSize != null) params.put("pageSize", pageSize);
    HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<FileVersionAndMessageRT>>() {
    }, postExe);
  }

  /**
   * Unlike getCabinetAuthBatchAction, fids arrives already joined into one string and is sent as
   * is.
   */
  public void countFileMessageByFids(String fids, HcAsyncTaskPostExe<FileMessageCountRT> postExe) {
    String url = URL_COUNT_FILE_MESSAGE_BY_FIDS + Math.random();
    Map<String, Object> params = new HashMap<String, Object>();
    if (fids != null) params.put("fids", fids);
    HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<FileMessageCountRT>>() {
    }, postExe);
  }

  /**
   * Follows the same null-fid rule as getCabinetAuthAction, so without an id no request is made
   * and postExe never runs, but this one asks the cabinet-file auth endpoint.
   */
  public void getCabinetFileAuthAction(Long fid, HcAsyncTaskPostExe<FileCabinetAuthRT> postExe) {
    if (fid != null) {
      String url = URL_GET_CABINET_FILE_AUTH_ACTION + Math.random();
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("fid", fid);
      HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<FileCabinetAuthRT>>() {
      }, postExe);
    }
  }
}
