/*
 * Sends the CRM's client (contact) REST requests and passes their results back through callbacks.
 * Each request method builds a parameter map and wraps the caller's OnFetchListener in an adapter.
 * The adapter reports success under a fixed PostType code and turns failures into a
 * BusinessLevelException. The request is then posted asynchronously through the shared global HTTP
 * client, with a Gson TypeToken naming the payload class to parse. One lazily created instance
 * holds a SegList of Client objects. checkAndGoDetail asks MsgModel whether a client still exists
 * before opening ClientActivity.
 */
package com.zentevio.mobile.crm.contact;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.CommonFunc;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.client.ClientActivity;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.list.Count;
import com.zentevio.mobile.crm.list.ListClient;
import com.zentevio.mobile.crm.list.SegList;
import com.zentevio.mobile.crm.model.UserModel;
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

public class ContactModel extends BaseModel{

    /**
     * Created on first getInstance and cleared by destroyModel, so the next getInstance builds a
     * fresh model with an empty cache.
     */
    private static ContactModel instance = null;

    /**
     * Nothing in this class adds to or reads this list; callers reach it through getCache, and it
     * is discarded along with the instance.
     */
    private SegList<Client> cache = new SegList<Client>();

    public SegList<Client> getCache() {
        return cache;
    }

    // /listClientForConditionFromIdxAction.json
    public void listClientForConditionFromIdx(final String uuid, String alpha,String key,int start, int clientType,
            int type,long conditionId, final OnFetchListener fetchLsn) {
        // proc resp
        OnFetchListener fonFetch = new OnFetchListener() {
            // Whatever posttype the HTTP layer passes in, the caller always sees the LIST_CLIENT
            // ordinal, so one listener can tell this result apart from the other requests.
            @Override
            public void onFetch(int posttype, Object obj) {
                // process business level
                fetchLsn.onFetch(PostType.LIST_CLIENT.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                // The caller's uuid becomes the exception's identifier, so the caller can match
                // the failure to its own request; the other methods here use the PostType's string
                // form instead.
                BusinessLevelException be = new BusinessLevelException(uuid, PostType.LIST_CLIENT, e);
                fetchLsn.ohterErr(httpCode, be);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                // A bad status reaches the caller twice: first as the raw response, then as
                // ohterErr with a BusinessLevelException that has no cause, so caller listeners
                // must tolerate both calls for one failure.
                fetchLsn.statusCodeErr(ret);
                BusinessLevelException be = new BusinessLevelException(uuid, PostType.LIST_CLIENT);
                fetchLsn.ohterErr(ret.getHttpCode(), be);
            }
        };
        // The adapter is the only listener registered, so the caller's listener is reached only
        // through it.
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        // propare param
        String url = CrmConstants.HOST + "client/listClientForConditionFromIdxAction.json";
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // The letter filter is sent under "char" only when non-empty; null or "" leaves the key
        // out.
        if (!StringUtils.isEmpty(alpha))
            parameters.put("char", alpha);
        // Both owner fields carry the current user's uid, so this query is always scoped to that
        // one user.
        parameters.put("belongUid", CrmModel.getInstance().getUid());
        parameters.put("belongUidList", CrmModel.getInstance().getUid());
        // Both date filters are pinned to 0, the same value countClientByChart sends when no date
        // filter is chosen.
        parameters.put("createDate", 0);
        parameters.put("updateDate", 0);
        parameters.put("clientType", clientType);
        parameters.put("type", type);
        parameters.put("start", start);
        // The page size is fixed at 20 whatever the caller wants; start is passed through
        // unchanged.
        parameters.put("pageSize", 20);
        parameters.put("isFromMobile", 1);
        parameters.put("conditionId", conditionId);
        // The search key is likewise added only when it is non-empty.
        if (!StringUtils.isEmpty(key)) {
            parameters.put("key", key);
        }
        // do post
        HcFactory.getGlobalHc().postAsyn(PostType.LIST_CLIENT.ordinal(), url, parameters,
                new TypeToken<ZentevioRestapiRes<ListClient>>() {
                }, fetches);
    }

    /**
     * The caller chooses the post type sent to the HTTP layer, but success is always reported as
     * LOAD_CLIENT. The payload is parsed as ListClientDetail.
     */
    public void listClientDetail(int postttype, Long id, final OnFetchListener fetchLsn) {
        // proc resp
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                // process business level
                fetchLsn.onFetch(PostType.LOAD_CLIENT.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                // The exception's identifier is the enum's string form rather than a per-request
                // id, so two concurrent detail loads fail with the same identifier.
                BusinessLevelException be = new BusinessLevelException(PostType.LOAD_CLIENT + "",
                        PostType.LOAD_CLIENT, e);
                fetchLsn.ohterErr(httpCode, be);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                // As with the list request, a bad status reaches the caller both as the raw
                // response and as ohterErr.
                fetchLsn.statusCodeErr(ret);
                BusinessLevelException be = new BusinessLevelException(PostType.LOAD_CLIENT + "",
                        PostType.LOAD_CLIENT);
                fetchLsn.ohterErr(ret.getHttpCode(), be);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        // propare param
        String url = CrmConstants.HOST + "client/listClientDetailAction.json";
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("id", id);
        HcFactory.getGlobalHc().postAsyn(postttype, url, parameters,
                new TypeToken<ZentevioRestapiRes<ListClientDetail>>() {
                }, fetches);
    }

    /**
     * Convenience overload that also posts under LOAD_CLIENT, so the outgoing and reported codes
     * match.
     */
    public void listClientDetail(Long id, final OnFetchListener fetchLsn) {
        listClientDetail(PostType.LOAD_CLIENT.ordinal(), id, fetchLsn);
    }

    public void listCustom(int type, final OnFetchListener fetchLsn) {
        // proc resp
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                // process business level
                fetchLsn.onFetch(PostType.LOAD_CUSTOM.ordinal(), obj);
            }

            // Failures are not forwarded: on a network error or a bad status, fetchLsn gets no
            // callback at all, so a caller waiting for a result never hears back.
            @Override
            public void ohterErr(int httpCode, Exception e) {

            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {

            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        // propare param
        String url = CrmConstants.HOST + "custom/listCustomAction.json";
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // The type value is the only parameter; the reply is parsed as a ListCustom holding field
        // definitions and values.
        parameters.put("type", type);
        HcFactory.getGlobalHc().postAsyn(PostType.LOAD_CUSTOM.ordinal(), url, parameters,
                new TypeToken<ZentevioRestapiRes<ListCustom>>() {
                }, fetches);
    }

    /**
     * The caller's map is posted as given, with nothing added. The reply is parsed as
     * ListClientDetail, the same payload type as the detail and update requests.
     */
    public void createClient(Map<String, Object> params, final OnFetchListener fetchLsn) {
        // proc resp
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                // process business level
                fetchLsn.onFetch(PostType.CREATE_CLIENT.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                BusinessLevelException be = new BusinessLevelException(PostType.CREATE_CLIENT + "",
                        PostType.CREATE_CLIENT, e);
                fetchLsn.ohterErr(httpCode, be);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
                BusinessLevelException be = new BusinessLevelException(PostType.CREATE_CLIENT + "",
                        PostType.CREATE_CLIENT);
                fetchLsn.ohterErr(ret.getHttpCode(), be);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        // propare param
        String url = CrmConstants.HOST + "client/createClientAction.json";
        HcFactory.getGlobalHc().postAsyn(PostType.CREATE_CLIENT.ordinal(), url, params,
                new TypeToken<ZentevioRestapiRes<ListClientDetail>>() {
                }, fetches);
    }

    /**
     * Same flow as createClient, but against the update endpoint and reported as UPDATE_CLIENT.
     */
    public void updateClient(Map<String, Object> params, final OnFetchListener fetchLsn) {
        // proc resp
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                // process business level
                fetchLsn.onFetch(PostType.UPDATE_CLIENT.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                BusinessLevelException be = new BusinessLevelException(PostType.UPDATE_CLIENT + "",
                        PostType.UPDATE_CLIENT, e);
                fetchLsn.ohterErr(httpCode, be);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
                BusinessLevelException be = new BusinessLevelException(PostType.UPDATE_CLIENT + "",
                        PostType.UPDATE_CLIENT);
                fetchLsn.ohterErr(ret.getHttpCode(), be);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        // propare param
        String url = CrmConstants.HOST + "client/updateClientAction.json";
        HcFactory.getGlobalHc().postAsyn(PostType.UPDATE_CLIENT.ordinal(), url, params,
                new TypeToken<ZentevioRestapiRes<ListClientDetail>>() {
                }, fetches);
    }

    public void countClientByChart(int clientType,
            Map<String, Object> filterConditions, final OnFetchListener fetchLsn) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Unchecked cast: the "belongUsers" entry must be a Set<Long> or absent, or a
        // ClassCastException is thrown here.
        Set<Long> belongUsers = (Set<Long>) filterConditions.get("belongUsers");
        String belongIds;
        // If no owner is selected, the list falls back to UserModel's owner ids and, when those
        // are null, to the current user's uid alone.
        if (belongUsers == null || belongUsers.size() == 0) {
            belongIds = UserModel.getInstance().getBelongUids();
            if (belongIds == null) {
                belongIds = CrmModel.getInstance().getUid().toString();
            }
        } else {
            // Selected owners are joined with commas, e.g. {3, 7} becomes "3,7", in the set's
            // iteration order.
            belongIds = CommonFunc.setToString(belongUsers, ",");
        }
        // belongUid is added only when exactly one owner is selected, and it is set to that owner.
        if (belongUsers != null && belongUsers.size() == 1) {
            params.put("belongUid", belongUsers.iterator().next());
        }
        params.put("belongUidList", belongIds);
        params.put("clientType", clientType);
        // The "createDate" and "updateDate" entries must be present, because toString on a missing
        // entry throws NullPointerException; an empty string becomes "0".
        String createDate = filterConditions.get("createDate").toString();
        if (StringUtils.isEmpty(createDate)) {
            createDate = "0";
        }
        String updateDate = filterConditions.get("updateDate").toString();
        if (StringUtils.isEmpty(updateDate)) {
            updateDate = "0";
        }
        params.put("createDate", createDate);
        params.put("updateDate", updateDate);
        // Each optional range bound is renamed to its snake_case server key and sent only when
        // non-null.
        if (filterConditions.get("createDateStart") != null) {
            params.put("create_date_start", filterConditions.get("createDateStart"));
        }
        if (filterConditions.get("createDateEnd") != null) {
            params.put("create_date_end", filterConditions.get("createDateEnd"));
        }
        if (filterConditions.get("updateDateStart") != null) {
            params.put("update_date_start", filterConditions.get("updateDateStart"));
        }
        if (filterConditions.get("updateDateEnd") != null) {
            params.put("update_date_end", filterConditions.get("updateDateEnd"));
        }
        // The flag is sent as 1 only when the entry is Boolean.TRUE; false and absent both omit
        // the key.
        Boolean updateDateNull = (Boolean) filterConditions.get("updateDateNull");
        if (updateDateNull != null && updateDateNull) {
            params.put("updateDateNull", 1);
        }
        // proc resp
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                // process business level
                fetchLsn.onFetch(PostType.COUNT_CLIENT.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                BusinessLevelException be = new BusinessLevelException(PostType.COUNT_CLIENT + "",
                        PostType.COUNT_CLIENT, e);
                fetchLsn.ohterErr(httpCode, be);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
                BusinessLevelException be = new BusinessLevelException(PostType.COUNT_CLIENT + "",
                        PostType.COUNT_CLIENT);
                fetchLsn.ohterErr(ret.getHttpCode(), be);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        // propare param
        String url = CrmConstants.HOST + "client/countClientByChartAction.json";
        // The count endpoint's reply is parsed as Count and reported as COUNT_CLIENT.
        HcFactory.getGlobalHc().postAsyn(PostType.COUNT_CLIENT.ordinal(), url, params,
                new TypeToken<ZentevioRestapiRes<Count>>() {
                }, fetches);
    }

    /**
     * Counts clients for a saved condition id. Success is reported under the same COUNT_CLIENT
     * code as countClientByChart, so a listener shared by both cannot tell the two results apart
     * by code.
     */
    public void countClientConditionByChart(Long conditionId,
            final OnFetchListener fetchLsn) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("conditionId", conditionId);
        // proc resp
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                // process business level
                fetchLsn.onFetch(PostType.COUNT_CLIENT.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                BusinessLevelException be = new BusinessLevelException(PostType.COUNT_CLIENT + "",
                        PostType.COUNT_CLIENT, e);
                fetchLsn.ohterErr(httpCode, be);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
                BusinessLevelException be = new BusinessLevelException(PostType.COUNT_CLIENT + "",
                        PostType.COUNT_CLIENT);
                fetchLsn.ohterErr(ret.getHttpCode(), be);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        // propare param
        String url = CrmConstants.HOST + "client/countClientConditionByChartAction.json";
        HcFactory.getGlobalHc().postAsyn(PostType.COUNT_CLIENT.ordinal(), url, params,
                new TypeToken<ZentevioRestapiRes<Count>>() {
                }, fetches);
    }

    public void searchClientByName(String name, Long company, final OnFetchListener fetchLsn) {
        // proc resp
        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                // process business level
                fetchLsn.onFetch(PostType.SEARCH_CLIENT.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                BusinessLevelException be = new BusinessLevelException(PostType.SEARCH_CLIENT + "",
                        PostType.SEARCH_CLIENT, e);
                fetchLsn.ohterErr(httpCode, be);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
                BusinessLevelException be = new BusinessLevelException(PostType.SEARCH_CLIENT + "",
                        PostType.SEARCH_CLIENT);
                fetchLsn.ohterErr(ret.getHttpCode(), be);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        // propare param
        Map<String, Object> parameters = new HashMap<String, Object>();
        // Name and company id are put in the map unchanged; there is no empty check, unlike the
        // list request.
        parameters.put("name", name);
        parameters.put("companyId", company);
        String url = CrmConstants.HOST + "/search/searchClientByNameAction.json";
        // The reply is parsed as SearchClient and reported as SEARCH_CLIENT.
        HcFactory.getGlobalHc().postAsyn(PostType.SEARCH_CLIENT.ordinal(), url, parameters,
                new TypeToken<ZentevioRestapiRes<SearchClient>>() {
                }, fetches);
    }

    /**
     * Navigation waits on an asynchronous existence check made with the client's id and 0.
     */
    public void checkAndGoDetail(final Client client, final BaseActivity baseActivity) {
        // check联系人是否已经被删除
        MsgModel.getInstance().checkedObjectExist(new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                // Only a Boolean true opens the detail screen. false, null or any other value
                // shows the "contact not found" toast.
                if (Boolean.valueOf(true).equals(obj)) {
                    // 跳转到联系人详情
                    Intent data = new Intent();
                    // If attaching the client fails, the error is logged and navigation continues
                    // with an intent that has no client extra.
                    try {
                        data.putExtra("client", client);
                    } catch (Exception e) {
                        Log.e(ContactModel.this.getLogTag(), e.getMessage());
                    }
                    // The intent is wrapped in a ProcParam naming ClientActivity and handed to the
                    // activity's gapiSendMsgToProc to start the screen.
                    IGcontext.ProcParam p = new IGcontext.ProcParam(ClientActivity.class.getName(), data, null, null);
                    baseActivity.gapiSendMsgToProc(p);
                } else {
                    Toast.makeText(baseActivity, "找不到联系人", Toast.LENGTH_LONG).show();
                }
            }

            // On a failed check nothing happens: there is no toast and no navigation.
            @Override
            public void ohterErr(int httpCode, Exception e) {

            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {

            }
        }, client.getId(), 0);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ContactModel getInstance() {
        if (instance == null) {
            instance = new ContactModel();
        }
        return instance;
    }

    @Override
    public void destroyModel() {
        // Only the static reference is cleared; code that still holds the old instance keeps using
        // it, along with its cache.
        instance = null;
    }
}
