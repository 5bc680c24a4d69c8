/*
 * Sends asynchronous POST requests that search, count, list, add, update and delete products and
 * their links to opportunities and deals, through one lazily created shared model. Each public
 * method wraps the caller's listener in a local listener. That wrapper reports success under a
 * fixed PostType ordinal and attaches a BusinessLevelException on status-code errors. The method
 * then builds a URL from CrmConstants.HOST plus an action path, fills a parameter map and passes a
 * TypeToken so the response can be parsed. Calls return at once, and results arrive later through
 * the caller's listener.
 */
package com.zentevio.mobile.crm.produce;

import android.util.Log;

import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.list.Count;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ProduceModel extends BaseModel {

    /**
     * The only shared state: created on first getInstance call and cleared by destroyModel.
     */
    private static ProduceModel instance;

    @Override
    public void destroyModel() {
        // After this, the next getInstance call builds a new ProduceModel, while references
        // already held keep pointing at the old one.
        instance = null;
    }

    /**
     * Synchronized so two threads arriving while instance is null cannot each create their own
     * model.
     */
    public static synchronized ProduceModel getInstance() {
        if (instance == null) {
            instance = new ProduceModel();
        }
        return instance;
    }

    /**
     * Fetches one page of products linked to an opportunity; start is sent as given with a fixed
     * pageSize of 15.
     */
    public void searchProducesByOppId(int start, Long oppId, final OnFetchListener fetchLsn) {
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                // The posttype reported by the client is replaced with SEARCH_PRODUCE's ordinal,
                // so a listener shared across requests can tell which call answered.
                fetchLsn.onFetch(PostType.SEARCH_PRODUCE.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                // Status-code failures reach the caller with a BusinessLevelException holding the
                // server's description and the request type.
                ret.setException(new BusinessLevelException(ret.getDescription(), PostType.SEARCH_PRODUCE));
                fetchLsn.statusCodeErr(ret);
            }
        };
        // postAsyn takes a list of listeners; here it holds only the wrapper.
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        String url = CrmConstants.HOST + "/produce/searchProduceByOpportunityIdAction.json";
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("opportunityId", oppId);
        parameters.put("start", start);
        parameters.put("pageSize", 15);
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so the body is
        // parsed as ZentevioRestapiRes of SearchProducesResult.
        HcFactory.getGlobalHc().postAsyn(
                PostType.SEARCH_PRODUCE.ordinal(),
                url, parameters, new TypeToken<ZentevioRestapiRes<SearchProducesResult>>() {
        }, fetches);
    }

    /**
     * Same request as the opportunity search but keyed by dealId. It reports under the same
     * SEARCH_PRODUCE type, so posttype alone does not distinguish the two.
     */
    public void searchProducesByDealId(int start, Long dealId, final OnFetchListener fetchLsn) {
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                fetchLsn.onFetch(PostType.SEARCH_PRODUCE.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                ret.setException(new BusinessLevelException(ret.getDescription(), PostType.SEARCH_PRODUCE));
                fetchLsn.statusCodeErr(ret);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        String url = CrmConstants.HOST + "/produce/searchProduceByDealIdAction.json";
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("dealId", dealId);
        parameters.put("start", start);
        parameters.put("pageSize", 15);
        HcFactory.getGlobalHc().postAsyn(
                PostType.SEARCH_PRODUCE.ordinal(),
                url, parameters, new TypeToken<ZentevioRestapiRes<SearchProducesResult>>() {
        }, fetches);
    }

    /**
     * Asks for product counts, with the response parsed as Count.
     */
    public void countProduceByChar(String str, final OnFetchListener fetchLsn) {
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                fetchLsn.onFetch(PostType.COUNT_PRODUCE.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                ret.setException(new BusinessLevelException(ret.getDescription(), PostType.COUNT_PRODUCE));
                fetchLsn.statusCodeErr(ret);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        String url = CrmConstants.HOST + "produce/countProduceByChartAction.json";
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // A null, empty or whitespace-only str leaves "text" out entirely, so for "  " the map
        // goes out empty.
        if (!StringUtils.isBlank(str)) {
            parameters.put("text", str);
        }
        HcFactory.getGlobalHc().postAsyn(
                PostType.COUNT_PRODUCE.ordinal(),
                url, parameters, new TypeToken<ZentevioRestapiRes<Count>>() {
        }, fetches);
    }

    /**
     * Lists products 25 at a time; offset is sent as "start" and alpha as "char". The four values
     * go into the map as given, nulls included.
     */
    public void searchProduce(String text, Integer offset, String alpha,
                           final OnFetchListener fetchLsn) {
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                fetchLsn.onFetch(PostType.LIST_PRODUCE.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                ret.setException(new BusinessLevelException(ret.getDescription(), PostType.LIST_PRODUCE));
                fetchLsn.statusCodeErr(ret);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        String url = CrmConstants.HOST + "/produce/searchProduceAction.json";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("char", alpha);
        params.put("text", text);
        params.put("start", offset);
        params.put("pageSize", 25);
        HcFactory.getGlobalHc().postAsyn(PostType.LIST_PRODUCE.ordinal(), url, params,
                new TypeToken<ZentevioRestapiRes<ListProduceRes>>() {
                }, fetches);
    }

    /**
     * Picks add or update by whether the relation has an id, and the endpoint by linker type: 2
     * for opportunity, 3 for deal. For example, a null id with linker type 3 posts to
     * addDealProduceRelationAction with dealId set. Any other linker type logs an error and
     * returns before any request is made, so neither listener callback runs.
     */
    public void addOrUpdateProduce(ProduceRelation produceRelation, final OnFetchListener fetchLsn) {
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                fetchLsn.onFetch(PostType.ADDORUPDATE_PRODUCE.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                // The server's own description only goes to the log; the caller receives a fixed
                // message instead.
                Log.e(getLogTag(), ret.getDescription());
                ret.setException(new BusinessLevelException("服务端出现错误", PostType.ADDORUPDATE_PRODUCE));
                fetchLsn.statusCodeErr(ret);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        String url = CrmConstants.HOST;
        HashMap<String, Object> params = new HashMap<String, Object>();
        boolean add = true;
        // A non-null id is both sent to the server and what switches the call to an update
        // endpoint.
        if(produceRelation.getId() != null){
            params.put("id", produceRelation.getId());
            add = false;
        }
        if (produceRelation.getLinkerType() == 2) {
            //商机
            if(add){
                url += "produce/addOpportunityProduceRelationAction.json";
            } else{
                url += "produce/updateOpportunityProduceRelationAction.json";
            }
            params.put("opportunityId", produceRelation.getLinkerId());
        } else if (produceRelation.getLinkerType() == 3) {
            //合同
            if(add){
                url += "produce/addDealProduceRelationAction.json";
            } else{
                url += "produce/updateDealProduceRelationAction.json";
            }
            params.put("dealId", produceRelation.getLinkerId());
        } else {
            Log.e(getLogTag(), "需要指定添加产品的类型：商机或者合同");
            return;
        }
        // These fields are added the same way for all four endpoints, after the path has been
        // chosen.
        params.put("quantity", produceRelation.getQuantity());
        params.put("produceId", produceRelation.getProduceId());
        params.put("totalPrice", produceRelation.getTotalPrice());
        // The response body is parsed as a generic string-keyed map.
        HcFactory.getGlobalHc().postAsyn(PostType.ADDORUPDATE_PRODUCE.ordinal(), url, params,
                new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
                }, fetches);
    }

    /**
     * Removes a product link. Linker type 2 selects the opportunity endpoint, and every other
     * value, not only 3, selects the deal endpoint.
     */
    public void deleteProduce(ProduceRelation produceRelation, final OnFetchListener fetchLsn) {
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                fetchLsn.onFetch(PostType.DELETE_PRODUCE.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                ret.setException(new BusinessLevelException(ret.getDescription(), PostType.DELETE_PRODUCE));
                fetchLsn.statusCodeErr(ret);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        String url = CrmConstants.HOST;
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (produceRelation.getLinkerType() == 2) {
            //商机
            url += "produce/deleteOpportunityProduceRelationAction.json";
        } else {
            //合同
            url += "produce/deleteDealProduceRelationAction.json";
        }
        // Only the relation id is sent; no linker id or product id goes with the delete.
        params.put("id", produceRelation.getId());
        HcFactory.getGlobalHc().postAsyn(PostType.DELETE_PRODUCE.ordinal(), url, params,
                new TypeToken<ZentevioRestapiRes<Map<String, Object>>>() {
                }, fetches);
    }
}
