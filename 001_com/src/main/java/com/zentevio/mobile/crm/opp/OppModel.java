/*
 * Sends the opportunity-related REST requests and keeps the opportunities they return in an
 * in-memory map keyed by id, behind a lazily created singleton. Each request method builds a
 * parameter map and wraps the caller's listener in an inner listener. It then hands the URL,
 * parameters, a response TypeToken and that listener to the global HTTP client's postAsyn. For
 * list, detail, create, update and stage-change calls, the inner listener stores any returned
 * opportunities in oppsMap before forwarding the result under a fixed PostType ordinal. Because
 * get reads only that map, an opportunity is found only after one of those responses has included
 * it.
 */
package com.zentevio.mobile.crm.opp;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.CommonFunc;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.contact.ListPersonal;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.list.ListOpp;
import com.zentevio.mobile.crm.list.SegList;
import com.zentevio.mobile.crm.msg.MsgModel;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Callers reach it through getInstance rather than the constructor, so every caller shares the one
 * oppsMap.
 */
public class OppModel extends BaseModel {

    /**
     * Created on first getInstance call and reset to null by destroyModel.
     */
    private static OppModel instance = null;

    /**
     * Exposed through getCache and kept separate from oppsMap, which the request callbacks fill.
     */
    private SegList<Opportunity> cache = new SegList<Opportunity>();
    /**
     * Filled only from successful responses, and a later response for the same id overwrites the
     * earlier object; nothing in this class removes entries.
     */
    private Map<Long, Opportunity> oppsMap = new HashMap<Long, Opportunity>();

    public SegList<Opportunity> getCache() {
        return cache;
    }



    /**
     * Returns null for any id not yet seen in a caching response, and also for a null id, since
     * HashMap accepts null keys.
     */
    public Opportunity get(Long oppId){
        return oppsMap.get(oppId);
    }

    /**
     * Requests one page of opportunities starting at offset start, filtered by owner, stage and
     * keyword and ordered by sortWay. The returned list is cached before fetchLsn hears of it.
     */
    public void searchOpportunity(final String sortWay, String stageList, Set<Long> belongUsers, final OnFetchListener fetchLsn, final int start, final String keyword) {
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                // 缓存商机
                ListOpp lo = (ListOpp) obj;
                // The response or its list may be null, in which case nothing is cached but
                // fetchLsn is still called with the raw object.
                if (lo != null && lo.list != null) {
                    for (Opportunity opp : lo.list) {
                        oppsMap.put(opp.getId(), opp);
                    }
                }
                // 继续其他回调
                fetchLsn.onFetch(PostType.LIST_OPP.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                // Only this search wraps the server description in a BusinessLevelException tagged
                // LOAD_OPP before forwarding; the other methods pass ret on unchanged.
                ret.setException(new BusinessLevelException(ret.getDescription(), PostType.LOAD_OPP));
                fetchLsn.statusCodeErr(ret);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);

        String url = CrmConstants.HOST + "opportunity/searchOpportunityAction.json";
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("start", start);
        // Page size is fixed at 50, so callers page by raising start in steps of 50.
        parameters.put("pageSize", 50);

        // With owner ids, they are joined with a "," separator. With a null or empty set, the
        // search falls back to the current user's uid.
        if(belongUsers!=null && !belongUsers.isEmpty()){
            String belongIds=CommonFunc.setToString(belongUsers,",");
            parameters.put("belongUidList", belongIds);
        }else{
            parameters.put("belongUidList", CrmModel.getInstance().getUid());
        }
        // A null or empty stageList leaves the stage filter out of the request.
        if (stageList != null && !stageList.equals("")) {
            parameters.put("stageList", stageList);
        }


        parameters.put("createDate", 0);
        parameters.put("updateDate", 0);
        parameters.put("deadlineDate", 0);
        parameters.put("sortWay", sortWay);

        // isNotEmpty rejects only null and "", so a whitespace-only keyword is still sent as text.
        if (StringUtils.isNotEmpty(keyword)) {
            parameters.put("text", keyword);
        }

        // The TypeToken makes the client parse ZentevioRestapiRes<ListOpp>, and the inner listener
        // casts the delivered payload back to ListOpp.
        HcFactory.getGlobalHc().postAsyn(PostType.LIST_OPP.ordinal(), url, parameters, new TypeToken<ZentevioRestapiRes<ListOpp>>() { }, fetches);
    }

    /**
     * 根据条件搜索
     * @param fetchLsn
     * @param start
     * @param conditionId
     */
    public void searchByOpportunity(final OnFetchListener fetchLsn, final int start, final Long conditionId) {
        // Same caching and forwarding as searchOpportunity, except that status errors reach
        // fetchLsn without being wrapped.
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                // 缓存商机
                ListOpp lo = (ListOpp) obj;
                if (lo != null && lo.list != null) {
                    for (Opportunity opp : lo.list) {
                        oppsMap.put(opp.getId(), opp);
                    }
                }
                // 继续其他回调
                fetchLsn.onFetch(PostType.LIST_OPP.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);

        String url = CrmConstants.HOST + "searchCondition/searchByOpportunityAction.json";
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("start", start);
        parameters.put("pageSize", 50);
        parameters.put("conditionId", conditionId);
        // Results from a saved condition are always ordered by createDate; the caller cannot
        // choose the order.
        parameters.put("sortWay", "createDate");

        HcFactory.getGlobalHc().postAsyn(PostType.LIST_OPP.ordinal(), url, parameters, new TypeToken<ZentevioRestapiRes<ListOpp>>() { }, fetches);
    }

    /**
     * Lists the opportunities linked to one client, caching them in oppsMap before calling
     * fetchLsn with the LIST_OPP ordinal.
     */
    public void listOpportunityByClient(final long clientId, final OnFetchListener fetchLsn, final int start, int pageSize) {
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                // 缓存商机
                ListOpp lo = (ListOpp) obj;
                if (lo != null && lo.list != null) {
                    for (Opportunity opp : lo.list) {
                        oppsMap.put(opp.getId(), opp);
                    }
                }
                // 继续其他回调
                fetchLsn.onFetch(PostType.LIST_OPP.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);

        String url = CrmConstants.HOST + "opportunity/listOpportunityByClientAction.json";
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("start", start);
        parameters.put("pageSize", 50);
        // clientId is a primitive long, so it is always sent as a number and never as null.
        parameters.put("clientId", clientId);

        HcFactory.getGlobalHc().postAsyn(PostType.LIST_OPP.ordinal(), url, parameters, new TypeToken<ZentevioRestapiRes<ListOpp>>() { }, fetches);
    }

    /**
     * Loads a single opportunity and caches it. Both error callbacks forward the failure to
     * fetchLsn.
     */
    public void listOppDetail(Long id, final OnFetchListener fetchLsn) {
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                // 缓存商机
                ListOppDetail lo = (ListOppDetail) obj;
                // The detail response carries a single opportunity, which is cached only when the
                // response and that field are non-null.
                if (lo != null && lo.opportunity != null) {
                    oppsMap.put( lo.opportunity.getId(),lo.opportunity);
                }
                // 继续其他回调
                fetchLsn.onFetch(PostType.LOAD_OPP.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);

        String url = CrmConstants.HOST + "opportunity/listOpportunityByIdAction.json";
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("id", id);

        // The response is parsed as ListOppDetail rather than ListOpp, and results are reported
        // under LOAD_OPP.
        HcFactory.getGlobalHc().postAsyn(PostType.LOAD_OPP.ordinal(), url, parameters, new TypeToken<ZentevioRestapiRes<ListOppDetail>>() { }, fetches);
    }

    /**
     * params are posted unchanged. The created opportunity from the response is cached under its
     * new id. Errors are forwarded to fetchLsn.
     */
    public void createOpp(Map<String, Object> params, final OnFetchListener fetchLsn) {
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                // 缓存商机
                ListOppDetail lo = (ListOppDetail) obj;
                if (lo != null && lo.opportunity != null) {
                    oppsMap.put(lo.opportunity.getId(),lo.opportunity);
                }
                // 继续其他回调
                fetchLsn.onFetch(PostType.CREATE_OPP.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);

        String url = CrmConstants.HOST + "opportunity/createOpportunityAction.json";

        // Reported to fetchLsn under CREATE_OPP; the new id is known only from the response's
        // opportunity.
        HcFactory.getGlobalHc().postAsyn(PostType.CREATE_OPP.ordinal(), url, params, new TypeToken<ZentevioRestapiRes<ListOppDetail>>() { }, fetches);
    }

    /**
     * The updated opportunity in the response replaces the cached entry for its id. Errors are
     * forwarded to fetchLsn.
     */
    public void updateOpp(Map<String, Object> params, final OnFetchListener fetchLsn) {
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                ListOppDetail lo = (ListOppDetail) obj;
                if (lo != null && lo.opportunity != null) {
                    oppsMap.put( lo.opportunity.getId(),lo.opportunity);
                }
                // 继续其他回调
                fetchLsn.onFetch(PostType.UPDATE_OPP.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);

        String url = CrmConstants.HOST + "opportunity/updateOpportunityAction.json";

        // Uses the same ListOppDetail response shape as create and detail, so each one refreshes
        // oppsMap the same way.
        HcFactory.getGlobalHc().postAsyn(PostType.UPDATE_OPP.ordinal(), url, params, new TypeToken<ZentevioRestapiRes<ListOppDetail>>() { }, fetches);
    }

    /**
     * id and oppId go out as separate fields, id and opportunityId. The returned opportunity
     * replaces its cached entry, and errors are forwarded to fetchLsn.
     */
    public void changeStage(Long id, long custom_field_id, long oppId, String stageName,int stageValue,String options, final OnFetchListener fetchLsn) {
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                ListOppDetail lo = (ListOppDetail) obj;
                if (lo != null && lo.opportunity != null) {
                    oppsMap.put( lo.opportunity.getId(),lo.opportunity);
                }
                fetchLsn.onFetch(PostType.CHANGE_STAGE.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        // The stage change is sent with snake_case keys. For example, stageName, stageValue and
        // options go out as stage_name, stage_value and field_option_names.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("custom_field_id", custom_field_id);
        params.put("opportunityId", oppId);
        params.put("stage_name", stageName);
        params.put("stage_value", stageValue);
        params.put("field_option_names", options);

        String url =CrmConstants.HOST + "opportunity/changeStageAction.json";

        HcFactory.getGlobalHc().postAsyn(PostType.CHANGE_STAGE.ordinal(), url, params, new TypeToken<ZentevioRestapiRes<ListOppDetail>>() { }, fetches);
    }

    /**
     * Lists the personal clients under a company client and passes the result to fetchLsn as
     * LIST_PERSON without caching it. Both error callbacks are empty, so on an HTTP or status
     * error fetchLsn receives no call at all.
     */
    public void listPersonalClient(Long id, final OnFetchListener fetchLsn) {
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                fetchLsn.onFetch(PostType.LIST_PERSON.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {

            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {

            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);

        String url = CrmConstants.HOST + "client/listPersonalClientAction.json";
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // The id parameter is sent under the key companyClientId.
        parameters.put("companyClientId", id);
        HcFactory.getGlobalHc().postAsyn(PostType.LIST_PERSON.ordinal(), url, parameters, new TypeToken<ZentevioRestapiRes<ListPersonal>>() { }, fetches);
    }

    /**
     * Loads the deals of one opportunity and forwards them as LIST_DEAL without caching. As in
     * listPersonalClient, errors are not passed to fetchLsn.
     */
    public void searchDealByOpportunityId(Long id, final OnFetchListener fetchLsn) {
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                fetchLsn.onFetch(PostType.LIST_DEAL.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {

            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {

            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);

        String url = CrmConstants.HOST + "deal/searchDealByOpportunityIdAction.json";
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("opportunityId", id);
        // start 0 with pageSize Integer.MAX_VALUE requests every deal in a single page instead of
        // paging.
        parameters.put("start",0);
        parameters.put("pageSize", Integer.MAX_VALUE);
        HcFactory.getGlobalHc().postAsyn(PostType.LIST_DEAL.ordinal(), url, parameters, new TypeToken<ZentevioRestapiRes<ListOppDeal>>() { }, fetches);
    }

    /**
     * 检查商机是否存在 并且进入详情
     * @param opp
     */
    public void checkAndGoDetail(final Opportunity opp, final BaseActivity baseActivity){
        // Checks through MsgModel that the opportunity still exists, using its id and the type
        // argument 4. Only then does it ask the host activity to open OppActivity with the
        // opportunity attached.
        MsgModel.getInstance().checkedObjectExist(new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                // Boolean.valueOf(true).equals(obj) is null-safe: a null, false or non-Boolean
                // result falls to the else branch and shows a long toast instead of opening the
                // screen.
                if (Boolean.valueOf(true).equals(obj)) {
                    Intent data = new Intent();
                    // If attaching the opportunity throws, the error is only logged and the screen
                    // is still opened, with an intent that lacks the "opp" extra.
                    try{
                        data.putExtra("opp", opp);
                    }catch (Exception e){
                        Log.e(OppModel.this.getLogTag(),e.getMessage());
                    }
                    // The target is passed as OppActivity's class name together with the intent;
                    // the message is delivered through the activity's gapiSendMsgToProc.
                    IGcontext.ProcParam p= new IGcontext.ProcParam(OppActivity.class.getName() , data, null,null );
                    baseActivity.gapiSendMsgToProc(p);
                } else {
                    Toast.makeText(baseActivity, "找不到商机", Toast.LENGTH_LONG).show();
                }
            }

            // Check failures are ignored, so the user sees neither the detail screen nor the
            // toast.
            @Override
            public void ohterErr(int httpCode, Exception e) {

            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {

            }
        }, opp.getId(), 4);
    }

    @Override
    public void destroyModel() {
        // Only the static reference is dropped; the next getInstance builds a new model with an
        // empty oppsMap, while callers holding the old instance keep its map.
        instance = null;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances with separate
     * caches.
     */
    public static synchronized OppModel getInstance() {
        if (instance == null) {
            instance = new OppModel();
        }
        return instance;
    }
}
