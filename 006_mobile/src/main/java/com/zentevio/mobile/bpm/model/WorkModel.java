/*
 * Wraps the process-instance (work) endpoints of the BPM service. Each method appends a random
 * number to its endpoint URL and packs its non-null arguments into a parameter map. Work, Message
 * and Pager objects go into that map as JSON strings from toJSONObject().toString(). The map is
 * then posted through the client from HcFactory.getGlobalHc(). Most methods post asynchronously
 * and deliver the parsed ZentevioRestapiRes to an HcAsyncTaskPostExe callback. The methods that
 * take an asyn flag can instead block on a synchronous post and return the response's data
 * directly. As in TmplModel, getInstance hands out one shared instance and destroyModel drops it.
 */
package com.zentevio.mobile.bpm.model;

import com.zentevio.mobile.bpm.domain.Message;
import com.zentevio.mobile.bpm.domain.Pager;
import com.zentevio.mobile.bpm.domain.Work;
import com.zentevio.mobile.bpm.domain.rt.MessageRT;
import com.zentevio.mobile.bpm.domain.rt.WorkDocumentRT;
import com.zentevio.mobile.bpm.domain.rt.WorkRT;
import com.zentevio.mobile.bpm.util.ResourceConfig;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * 
 * @ClassName: WorkModel
 * @Description: 客户端与服务端的接加层
 *
 */
public class WorkModel extends BaseModel {

    // 流程定解
    public final static String URL_SAVE_WORK = ResourceConfig.URL_PREFIX_QIYE_BPM + "/work/save/work.json?rand=";
    // 流程会签加签
    public final static String URL_SIGN_WORK = ResourceConfig.URL_PREFIX_QIYE_BPM + "/work/sign/work.json?rand=";
    // 流程加载
    public final static String URL_LOAD_WORK = ResourceConfig.URL_PREFIX_QIYE_BPM + "/work/load/work.json?rand=";
    // 流程办结列表
    public final static String URL_LIST_WORK = ResourceConfig.URL_PREFIX_QIYE_BPM + "/work/v2/list/work.json?rand=";
    //开放流程办结列表
    public final static String URL_LIST_OPEN_WORK = ResourceConfig.URL_PREFIX_QIYE_BPM + "/work/listopenwork/work.json?rand=";
    // 清空流程
    public final static String URL_CLEAR_WORK = ResourceConfig.URL_PREFIX_QIYE_BPM + "/work/clear/work.json?rand=";
    // 流程搜索
    public final static String URL_SRH_WORK = ResourceConfig.URL_PREFIX_QIYE_BPM + "/work/srh/work.json?rand=";
    // 我发起的流程
    public final static String URL_LIST_START_WORK = ResourceConfig.URL_PREFIX_QIYE_BPM + "/work/v2/liststart/work.json?rand=";
    // 我已处理的流程
    public final static String URL_LIST_DEAL_WORK = ResourceConfig.URL_PREFIX_QIYE_BPM + "/work/v2/listdeal/work.json?rand=";
    // 发送消息
    public final static String URL_MSG_WORK = ResourceConfig.URL_PREFIX_QIYE_BPM + "/work/message/work.json?rand=";
    // 流程信息
    public final static String URL_LOAD_TRANSFER = ResourceConfig.URL_PREFIX_QIYE_BPM + "/work/load/transfer.json?rand=";
    // 访问状态
    public final static String URL_ACCESS_STATUS = ResourceConfig.URL_PREFIX_QIYE_BPM + "/work/access/status.json?rand=";
    // 按状态搜索流程
    public final static String URL_SRH_STATUS_WORK = ResourceConfig.URL_PREFIX_QIYE_BPM + "/work/status/work.json?rand=";

    /**
     * Shared instance, built lazily by getInstance and reset to null by destroyModel.
     */
    private static WorkModel instance = null;

    /**
     * Private, so getInstance is the only way to obtain a WorkModel.
     */
    private WorkModel() {

    }

    /**
     * Synchronized on the class so concurrent first calls cannot create two models. After
     * destroyModel, the next call returns a new object.
     */
    public synchronized static WorkModel getInstance() {

        if (instance == null) {
            instance = new WorkModel();
        }

        return instance;
    }

    /**
     * 流程定解
     * 
     * @param work
     * @param saveToDraft
     * @param hcAsynTaskPostExe
     */
    public void saveWork(Work work, boolean saveToDraft,
            HcAsyncTaskPostExe<Work> hcAsynTaskPostExe) {

        // The random suffix fills the trailing "rand=" query value, e.g. ?rand=0.2718..., so
        // repeated identical requests get distinct URLs.
        String url = URL_SAVE_WORK + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (work != null) {
            // The Work object is sent as a JSON string under "work"; a null work leaves the key
            // out.
            params.put("work", work.toJSONObject().toString());
        }

        // The flag is added only when true, so saveWork(w, false, cb) sends no isCopyForDraft key
        // at all rather than a false value.
        if (saveToDraft) {
            params.put("isCopyForDraft", true);
        }

        // The TypeToken subclass preserves ZentevioRestapiRes<Work> at runtime for Gson. Its inner
        // type must match the callback's type parameter.
        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Work>>() {}, hcAsynTaskPostExe);
    }

    /**
     * 
     * 流程会签加签
     * @param work
     * @param hcAsynTaskPostExe
     */
    public void signWork(Work work,
            HcAsyncTaskPostExe<WorkRT> hcAsynTaskPostExe) {

        String url = URL_SIGN_WORK + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (work != null) {
            // Sends the same serialized work as saveWork, but the response is parsed as WorkRT
            // rather than Work.
            params.put("work", work.toJSONObject().toString());
        }

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<WorkRT>>() {}, hcAsynTaskPostExe);
    }
    
    /**
     * 流程加载
     * 
     * @param wid
     * @param hcAsynTaskPostExe
     */
    public void loadWork(Long wid, HcAsyncTaskPostExe<WorkRT> hcAsynTaskPostExe) {

        String url = URL_LOAD_WORK + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (wid != null) {
            // The id goes under "wid", the same key accessStatus uses.
            params.put("wid", wid);
        }

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<WorkRT>>() {}, hcAsynTaskPostExe);
    }
    
    /**
     * 流程办结列表
     * 
     * @param status
     * @param srhKey
     * @param srhType
     * @param pager
     * @param hcAsynTaskPostExe
     * @throws IOException 
     * @throws ClientProtocolException 
     */
    public WorkDocumentRT listWork(String status, String srhKey, String srhType, Pager pager,
            HcAsyncTaskPostExe<WorkDocumentRT> hcAsynTaskPostExe, boolean asyn) throws ClientProtocolException, IOException {

        // Stays null on the asynchronous path, so a caller passing asyn=true gets null back and
        // must read the result in the callback.
        WorkDocumentRT result = null;
        
        String url = URL_LIST_WORK + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (status != null) {
            params.put("status", status);
        }

        if (srhKey != null) {
            params.put("srhkey", srhKey);
        }

        if (srhType != null) {
            params.put("srhtype", srhType);
        }

        if (pager != null) {
            // The pager is sent as a JSON string under "pager". srhWork instead receives that
            // string already built.
            params.put("pager", pager.toJSONObject().toString());
        }

        // With asyn=true the call returns at once and the callback gets the response. With
        // asyn=false, post runs on the calling thread until it returns and may throw
        // ClientProtocolException or IOException. On that path hcAsynTaskPostExe is never used.
        if (asyn) {
            HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<WorkDocumentRT>>() {}, hcAsynTaskPostExe);
        } else {
            ZentevioRestapiRes<WorkDocumentRT> temp = HcFactory.getGlobalHc().post(url, params, new TypeToken<ZentevioRestapiRes<WorkDocumentRT>>() {});

            // A null response from post yields a null result; otherwise the wrapper is unwrapped
            // to its data, which may itself be null.
            if (temp != null) {
                result = temp.getData();
            } else {
                result = null;
            }
        }
        
        return result;
    }
    
    /**
     * 开放流程办结列表
     * 
     * @param status
     * @param srhKey
     * @param srhType
     * @param pager
     * @param hcAsynTaskPostExe
     * @throws IOException 
     * @throws ClientProtocolException 
     */
    public WorkDocumentRT listOpenWork(String status, String srhKey, String srhType, Pager pager, Long appid, Long openid, String opentype,
            HcAsyncTaskPostExe<WorkDocumentRT> hcAsynTaskPostExe, boolean asyn) throws ClientProtocolException, IOException {

        WorkDocumentRT result = null;
        
        String url = URL_LIST_WORK + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (status != null) {
            params.put("status", status);
        }

        if (srhKey != null) {
            params.put("srhkey", srhKey);
        }

        if (srhType != null) {
            params.put("srhtype", srhType);
        }

        if (pager != null) {
            // status, srhkey, srhtype and pager are optional and handled exactly as in listWork.
            params.put("pager", pager.toJSONObject().toString());
        }
        
        // Unlike the filters above, appid, openid and opentype are stored without a null check, so
        // the map always holds these three keys, possibly with null values.
        params.put("appid", appid);
        params.put("openid", openid);
        params.put("opentype", opentype);

        if (asyn) {
            HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<WorkDocumentRT>>() {}, hcAsynTaskPostExe);
        } else {
            ZentevioRestapiRes<WorkDocumentRT> temp = HcFactory.getGlobalHc().post(url, params, new TypeToken<ZentevioRestapiRes<WorkDocumentRT>>() {});

            // Unwraps the synchronous response the same way as listWork.
            if (temp != null) {
                result = temp.getData();
            } else {
                result = null;
            }
        }
        
        return result;
    }

    /**
     * 清空流程
     * 
     * @param tmplId
     * @param hcAsynTaskPostExe
     */
    public void clearWork(Long tmplId, HcAsyncTaskPostExe<Object> hcAsynTaskPostExe) {

        String url = URL_CLEAR_WORK + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (tmplId != null) {
            // Keyed by template id under "tmplid", the same key TmplModel's loadTmpl uses.
            params.put("tmplid", tmplId);
        }

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {}, hcAsynTaskPostExe);
    }
    
    /**
     * 我发起的流程
     * 
     * @param status
     * @param srhKey
     * @param srhType
     * @param pager
     * @param hcAsynTaskPostExe
     * @throws IOException 
     * @throws ClientProtocolException 
     */
    public WorkDocumentRT listStartWork(String status, String srhKey, String srhType, Pager pager,
            HcAsyncTaskPostExe<WorkDocumentRT> hcAsynTaskPostExe, boolean asyn) throws ClientProtocolException, IOException {

        WorkDocumentRT result = null;
        
        // Same parameters and sync/async handling as listWork; only the endpoint differs.
        String url = URL_LIST_START_WORK + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (status != null) {
            params.put("status", status);
        }

        if (srhKey != null) {
            params.put("srhkey", srhKey);
        }

        if (srhType != null) {
            params.put("srhtype", srhType);
        }

        if (pager != null) {
            params.put("pager", pager.toJSONObject().toString());
        }

        if (asyn) {
            HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<WorkDocumentRT>>() {}, hcAsynTaskPostExe);
        } else {
            // A null response gives a null return; otherwise the data inside the wrapper is
            // returned.
            ZentevioRestapiRes<WorkDocumentRT> tempResult = HcFactory.getGlobalHc().post(url, params, new TypeToken<ZentevioRestapiRes<WorkDocumentRT>>() {});

            if (tempResult != null) {
                result = tempResult.getData();
            } else {
                result = null;
            }
        }
        
        return result;
    }
    
    /**
     * 我已处理的流程
     * 
     * @param status
     * @param srhKey
     * @param srhType
     * @param pager
     * @param hcAsynTaskPostExe
     * @throws IOException 
     * @throws ClientProtocolException 
     */
    public WorkDocumentRT listDealWork(String status, String srhKey, String srhType, Pager pager,
            HcAsyncTaskPostExe<WorkDocumentRT> hcAsynTaskPostExe, boolean asyn) throws ClientProtocolException, IOException {

        WorkDocumentRT result = null;
        
        // Identical to listStartWork apart from this endpoint.
        String url = URL_LIST_DEAL_WORK + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (status != null) {
            params.put("status", status);
        }

        if (srhKey != null) {
            params.put("srhkey", srhKey);
        }

        if (srhType != null) {
            params.put("srhtype", srhType);
        }

        if (pager != null) {
            params.put("pager", pager.toJSONObject().toString());
        }

        if (asyn) {
            HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<WorkDocumentRT>>() {}, hcAsynTaskPostExe);
        } else {
            // Unwraps the synchronous response as listWork does.
            ZentevioRestapiRes<WorkDocumentRT> tempResult = HcFactory.getGlobalHc().post(url, params, new TypeToken<ZentevioRestapiRes<WorkDocumentRT>>() {});

            if (tempResult != null) {
                result = tempResult.getData();
            } else {
                result = null;
            }
        }
        
        return result;
    }
    
    /**
     * 流程搜索
     * 
     * @param status
     * @param srhKey
     * @param srhType
     * @param strPagerJson
     * @param hcAsynTaskPostExe
     */
    public void srhWork(String status, String srhKey, String srhType, String strPagerJson,
            HcAsyncTaskPostExe<Object> hcAsynTaskPostExe) {

        // Asynchronous only. Unlike listWork, it takes the pager as a prebuilt JSON string and
        // parses the response as a plain Object.
        String url = URL_SRH_WORK + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (status != null) {
            params.put("status", status);
        }

        if (srhKey != null) {
            params.put("srhkey", srhKey);
        }

        if (srhType != null) {
            params.put("srhtype", srhType);
        }

        if (strPagerJson != null) {
            params.put("pager", strPagerJson);
        }

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {}, hcAsynTaskPostExe);
    }
    
    /**
     * 发送消息
     * 
     * @param message
     * @param hcAsynTaskPostExe
     */
    public void msgWork(Message message, HcAsyncTaskPostExe<MessageRT> hcAsynTaskPostExe) {

        String url = URL_MSG_WORK + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (message != null) {
            // The message is serialized the same way as a Work, and the response is parsed as
            // MessageRT.
            params.put("message", message.toJSONObject().toString());
        }

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<MessageRT>>() {}, hcAsynTaskPostExe);
    }
    
    /**
     * 流程信息
     * 
     * @param work
     * @param hcAsynTaskPostExe
     */
    public void loadTransfer(Work work, HcAsyncTaskPostExe<Map<String, Integer>> hcAsynTaskPostExe) {

        String url = URL_LOAD_TRANSFER + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (work != null) {
            // Sends the work as a JSON string under "work", like saveWork.
            params.put("work", work.toJSONObject().toString());
        }

        // The response data is parsed into a Map of String keys to Integer values, which the
        // callback receives.
        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Map<String, Integer>>>() {}, hcAsynTaskPostExe);
    }
    
    /**
     * 访问状态
     * 
     * @param workId
     * @param urgeUserId
     * @param starUserId
     * @param unStarUserId
     * @param hcAsynTaskPostExe
     */
    public void accessStatus(Long workId, Long urgeUserId, Long starUserId, Long unStarUserId,
            HcAsyncTaskPostExe<Object> hcAsynTaskPostExe) {

        String url = URL_ACCESS_STATUS + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        // wid is added without a null check, unlike the three user ids. accessStatus(7L, null, 3L,
        // null, cb) puts wid=7 and star=3 into the map, and a null workId stays in the map as a
        // null value.
        params.put("wid", workId);
        
        // urge, star and unstar are optional and independent; any combination of them can be sent
        // in one request.
        if (urgeUserId != null) {
            params.put("urge", urgeUserId);
        }

        if (starUserId != null) {
            params.put("star", starUserId);
        }

        if (unStarUserId != null) {
            params.put("unstar", unStarUserId);
        }

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<Object>>() {}, hcAsynTaskPostExe);
    }
    
    /**
     * 按状态搜索流程
     * 
     * @param status
     * @param srhKey
     * @param srhType
     * @param pager
     * @param hcAsynTaskPostExe
     * @throws IOException 
     * @throws ClientProtocolException 
     */
    public WorkDocumentRT srhStatusWork(String status, String srhKey, String srhType, Pager pager,
            HcAsyncTaskPostExe<WorkDocumentRT> hcAsynTaskPostExe, boolean asyn) throws ClientProtocolException, IOException {

        String url = URL_SRH_STATUS_WORK + Math.random();
        Map<String, Object> params = new HashMap<String, Object>();

        if (status != null) {
            params.put("status", status);
        }

        if (srhKey != null) {
            params.put("srhkey", srhKey);
        }

        if (srhType != null) {
            params.put("srhtype", srhType);
        }

        if (pager != null) {
            params.put("pager", pager.toJSONObject().toString());
        }

        // Declared after the map here, but the flow matches listWork: the result is null on the
        // asynchronous path and the response data on the synchronous one.
        WorkDocumentRT result = null;
        
        if (asyn) {
            HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<WorkDocumentRT>>() {}, hcAsynTaskPostExe);
        } else {
            // Blocking post; it may throw the declared exceptions and does not use the callback.
            ZentevioRestapiRes<WorkDocumentRT> temp = HcFactory.getGlobalHc().post(url, params, new TypeToken<ZentevioRestapiRes<WorkDocumentRT>>() {});

            if (temp != null) {
                result = temp.getData();
            } else {
                result = null;
            }
        }
        
        return result;
    }

    @Override
    public void destroyModel() {

        // Drops only the static reference, so the next getInstance creates a new WorkModel while
        // existing references keep the old one.
        instance = null;
    }
}
