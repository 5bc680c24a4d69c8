/*
 * Sends client-related requests to server endpoints under CrmConstants.HOST and keeps every client
 * it receives in an in-memory map keyed by client id. Each request method wraps the caller's
 * OnFetchListener in an anonymous listener. That wrapper may store returned clients in clientsMap
 * before passing the result on, tagged with the method's PostType ordinal. The map is filled by
 * put, addAll and the detail, personal-list, create and update responses, and get reads it back.
 * getInstance creates the single shared model lazily, and destroyModel drops it so the next
 * getInstance starts with empty state.
 */
package com.zentevio.mobile.crm.client;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.CommonFunc;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.contact.ContactModel;
import com.zentevio.mobile.crm.contact.ListClientDetail;
import com.zentevio.mobile.crm.contact.ListExtraInfo;
import com.zentevio.mobile.crm.contact.ListPersonal;
import com.zentevio.mobile.crm.contact.SearchClient;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.list.ListClient;
import com.zentevio.mobile.crm.list.SegList;
import com.zentevio.mobile.crm.model.UserModel;
import com.zentevio.mobile.crm.msg.MsgModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ClientModel extends ContactModel {
    /**
     * Set by getInstance on first use and reset to null by destroyModel.
     */
    private static ClientModel instance = null;

    /**
     * Returned through the getCache override; nothing in this class adds to it.
     */
    private SegList<Client> cache = new SegList<Client>();
    /**
     * Keyed by client id; a later client with the same id replaces the earlier one.
     */
    private Map<Long, Client> clientsMap = new HashMap<Long, Client>();

    @Override
    public SegList<Client> getCache() {
        return this.cache;
    }

    /**
     * Returns null for an id that no call has stored yet.
     */
    public Client get(Long clientId) {
        return clientsMap.get(clientId);
    }

    /**
     * Entries from map overwrite any clients already held under the same ids.
     */
    public void put(Map<Long, Client> map) {
        clientsMap.putAll(map);
    }

    /**
     * A null list is ignored; if two clients share an id, the one later in the list is kept.
     */
    public void addAll(List<Client> clients) {
        if (clients != null) {
            for (Client client : clients) {
                this.clientsMap.put(client.getId(), client);
            }
        }
    }

    /**
     * Builds form parameters from the arguments and filterConditions and posts one page request of
     * 20 rows. filterConditions must be non-null and must hold non-null createDate and updateDate
     * values, because toString is called on them directly.
     */
    public void listClientFromIdxAction(final String uuid, String alpha, String key, Map<String, Object> filterConditions, int start,
            int clientType, int type, final OnFetchListener fetchLsn) {

        OnFetchListener fonFetch = new OnFetchListener() {
            @Override
            public void onFetch(int posttype, Object obj) {
                // Forwards the result under LIST_CLIENT whatever posttype arrives, so callers can
                // dispatch on a fixed value.
                fetchLsn.onFetch(PostType.LIST_CLIENT.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                // Wraps the low-level exception with the caller's uuid so the caller can tell
                // which list request failed.
                BusinessLevelException be = new BusinessLevelException(uuid, PostType.LIST_CLIENT, e);
                fetchLsn.ohterErr(httpCode, be);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                // The caller receives two callbacks for one failure: statusCodeErr with the raw
                // response first, then ohterErr carrying a BusinessLevelException tagged with
                // uuid.
                fetchLsn.statusCodeErr(ret);
                BusinessLevelException be = new BusinessLevelException(uuid, PostType.LIST_CLIENT);
                fetchLsn.ohterErr(ret.getHttpCode(), be);
            }

        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        String url = CrmConstants.HOST + "client/listClientFromIdxAction.json";

        HashMap<String, Object> parameters;

        parameters = new HashMap<String, Object>();

        // StringUtils.isEmpty treats null and "" alike, so neither sends a char or key parameter.
        if (!StringUtils.isEmpty(alpha)) {
            parameters.put("char", alpha);
        }
        if (!StringUtils.isEmpty(key)) {
            parameters.put("key", key);
        }

        String belongIds;

        @SuppressWarnings("unchecked")
        Set<Long> belongUsers = (Set<Long>) filterConditions.get("belongUsers");
        // An explicit owner set wins and is joined with commas, for example {5, 9} gives "5,9" in
        // the set's iteration order. Otherwise the user model's owner ids are used, and as a last
        // resort the current user's uid alone.
        if (belongUsers != null && belongUsers.size() != 0) {
            belongIds = CommonFunc.setToString(belongUsers, ",");
        } else {
            belongIds = UserModel.getInstance().getBelongUids();
            if (belongIds == null) {
                belongIds = CrmModel.getInstance().getUid().toString();
            }
        }
        parameters.put("belongUidList", belongIds);

        String createDate = filterConditions.get("createDate").toString();
        // An empty date string is sent as "0" so the parameter is always present.
        if (StringUtils.isEmpty(createDate)) {
            createDate = "0";
        }

        String updateDate = filterConditions.get("updateDate").toString();
        if (StringUtils.isEmpty(updateDate)) {
            updateDate = "0";
        }
        parameters.put("createDate", createDate);
        parameters.put("updateDate", updateDate);

        // Range bounds are forwarded as the stored objects and only when present.
        if (filterConditions.get("create_date_start") != null) {
            parameters.put("create_date_start", filterConditions.get("create_date_start"));
        }
        if (filterConditions.get("create_date_end") != null) {
            parameters.put("create_date_end", filterConditions.get("create_date_end"));
        }

        if (filterConditions.get("update_date_start") != null) {
            parameters.put("update_date_start", filterConditions.get("update_date_start"));
        }
        if (filterConditions.get("update_date_end") != null) {
            parameters.put("update_date_end", filterConditions.get("update_date_end"));
        }

        Boolean updateDateNull = (Boolean) filterConditions.get("updateDateNull");
        // The null check comes before the comparison so that unboxing cannot throw; only true
        // sends 1, and null or false omit the parameter.
        if (updateDateNull != null && updateDateNull == true) {
            parameters.put("updateDateNull", 1);
        }

        parameters.put("clientType", clientType);
        parameters.put("type", type);

        // start is passed through unchanged, alongside a fixed pageSize of 20.
        parameters.put("start", start);
        parameters.put("pageSize", 20);
        parameters.put("isFromMobile", 1);
        // The anonymous TypeToken subclass keeps the generic type ZentevioRestapiRes<ListClient> at
        // runtime, so Gson can deserialize the nested list.
        HcFactory.getGlobalHc().postAsyn(PostType.LIST_CLIENT.ordinal(), url, parameters, new TypeToken<ZentevioRestapiRes<ListClient>>() {
        }, fetches);

    };

    /**
     * Posts the id and, on success, stores the returned client in clientsMap before forwarding the
     * detail under LOAD_CLIENT.
     */
    @Override
    public void listClientDetail(Long id, final OnFetchListener fetchLsn) {
        OnFetchListener fonFetch = new OnFetchListener() {

            @Override
            public void onFetch(int posttype, Object obj) {
                ListClientDetail clientDetail = (ListClientDetail) obj;
                if (clientDetail != null) {
                    // A response without a client is still forwarded, but nothing is cached.
                    if (clientDetail != null && clientDetail.client != null) {
                        clientsMap.put(clientDetail.client.getId(), clientDetail.client);
                    }
                }
                fetchLsn.onFetch(PostType.LOAD_CLIENT.ordinal(), obj);
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {
                // Attaches a BusinessLevelException built from the server's description, so the
                // caller gets a message-bearing exception inside the response.
                ret.setException(new BusinessLevelException(ret.getDescription(), PostType.LOAD_CLIENT));
                fetchLsn.statusCodeErr(ret);
            }
        };

        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        String url = CrmConstants.HOST + "client/listClientDetailAction.json";

        HashMap<String, Object> parameters;

        parameters = new HashMap<String, Object>();
        parameters.put("id", id);
        HcFactory.getGlobalHc().postAsyn(PostType.LOAD_CLIENT.ordinal(), url, parameters, new TypeToken<ZentevioRestapiRes<ListClientDetail>>() {
        }, fetches);
    }

    /**
     * Posts the company client id and caches every client in the returned list before forwarding
     * it under LIST_PERSON.
     */
    public void listPersonalClient(Long id, final OnFetchListener fetchLsn) {
        OnFetchListener fonFetch = new OnFetchListener() {

            @Override
            public void onFetch(int posttype, Object obj) {
                ListPersonal lp = (ListPersonal) obj;
                if (lp != null && lp.list != null) {
                    for (Client ct : lp.list) {
                        clientsMap.put(ct.getId(), ct);
                    }
                }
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

        HashMap<String, Object> parameters;

        parameters = new HashMap<String, Object>();
        parameters.put("companyClientId", id);
        HcFactory.getGlobalHc().postAsyn(PostType.LIST_PERSON.ordinal(), url, parameters, new TypeToken<ZentevioRestapiRes<ListPersonal>>() {
        }, fetches);
    }

    /**
     * The id list is sent exactly as the caller formatted it; the extra-info result is forwarded
     * without caching.
     */
    public void listExInfo(String clientIdList, final OnFetchListener fetchLsn) {
        OnFetchListener fonFetch = new OnFetchListener() {

            @Override
            public void onFetch(int posttype, Object obj) {
                fetchLsn.onFetch(PostType.LIST_EXINFO.ordinal(), obj);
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
        String url = CrmConstants.HOST + "client/listExInfoAction.json";

        HashMap<String, Object> parameters;

        parameters = new HashMap<String, Object>();
        parameters.put("clientIdList", clientIdList);
        HcFactory.getGlobalHc().postAsyn(PostType.LIST_EXINFO.ordinal(), url, parameters, new TypeToken<ZentevioRestapiRes<ListExtraInfo>>() {
        }, fetches);
    }

    /**
     * params is posted as the request body unchanged. A non-null response is expected to carry a
     * client, since getId is called on it directly before caching.
     */
    @Override
    public void createClient(Map<String, Object> params, final OnFetchListener fetchLsn) {
        OnFetchListener fonFetch = new OnFetchListener() {

            @Override
            public void onFetch(int posttype, Object obj) {
                ListClientDetail clientDetail = (ListClientDetail) obj;
                if (clientDetail != null) {
                    clientsMap.put(clientDetail.client.getId(), clientDetail.client);
                }
                fetchLsn.onFetch(PostType.CREATE_CLIENT.ordinal(), obj);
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
        String url = CrmConstants.HOST + "client/createClientAction.json";
        HcFactory.getGlobalHc().postAsyn(PostType.CREATE_CLIENT.ordinal(), url, params, new TypeToken<ZentevioRestapiRes<ListClientDetail>>() {
        }, fetches);

    }

    /**
     * Same flow as createClient: the caller's params are the body, and the returned client
     * replaces any cached entry with its id.
     */
    @Override
    public void updateClient(Map<String, Object> params, final OnFetchListener fetchLsn) {
        OnFetchListener fonFetch = new OnFetchListener() {

            @Override
            public void onFetch(int posttype, Object obj) {
                ListClientDetail clientDetail = (ListClientDetail) obj;
                if (clientDetail != null) {
                    clientsMap.put(clientDetail.client.getId(), clientDetail.client);
                }
                fetchLsn.onFetch(PostType.UPDATE_CLIENT.ordinal(), obj);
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
        String url = CrmConstants.HOST + "client/updateClientAction.json";
        HcFactory.getGlobalHc().postAsyn(PostType.UPDATE_CLIENT.ordinal(), url, params, new TypeToken<ZentevioRestapiRes<ListClientDetail>>() {
        }, fetches);
    }

    @Override
    public void searchClientByName(String name, Long company, final OnFetchListener fetchLsn) {
        // name 查询关键字
        // companyId 单位id

        OnFetchListener fonFetch = new OnFetchListener() {

            @Override
            public void onFetch(int posttype, Object obj) {
                fetchLsn.onFetch(PostType.SEARCH_CLIENT.ordinal(), obj);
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

        Map<String, Object> parameters = new HashMap<String, Object>();
        // Both values are put even when null; what the request then carries depends on the HTTP
        // client.
        parameters.put("name", name);
        parameters.put("companyId", company);

        String url = CrmConstants.HOST + "/search/searchClientByNameAction.json";
        HcFactory.getGlobalHc().postAsyn(PostType.SEARCH_CLIENT.ordinal(), url, parameters, new TypeToken<ZentevioRestapiRes<SearchClient>>() {
        }, fetches);
    }

    /**
     * Asks MsgModel whether the client still exists before opening ClientActivity for it; a
     * missing client produces a long toast instead.
     */
    public void checkAndGoDetail(final Client client, final GActivity gActivity) {

        MsgModel.getInstance().checkedObjectExist(new OnFetchListener() {

            @Override
            public void onFetch(int posttype, Object obj) {
                // Boolean.valueOf(true).equals is null-safe, so a null or non-Boolean result falls
                // through to the toast.
                if (Boolean.valueOf(true).equals(obj)) {
                    Intent data = new Intent();
                    try {
                        // If attaching the client fails, the error is logged and ClientActivity
                        // still opens without the extra.
                        data.putExtra("client", client);
                    } catch (Exception e) {
                        Log.e(getLogTag(), e.getMessage());
                    }

                    IGcontext.ProcParam p = new IGcontext.ProcParam(ClientActivity.class.getName(), data, null, null);
                    gActivity.gapiSendMsgToProc(p);
                } else {
                    Toast.makeText(gActivity, CrmConstants.getString(R.string.client_isnot_exist), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void ohterErr(int httpCode, Exception e) {

            }

            @Override
            public void statusCodeErr(ZentevioRestapiRes ret) {

            }
        }, client.getId(), 2);
    }

    /**
     * Grants edit rights when the current user owns the client, is the admin or a manager, or
     * appears among the user's owner ids. For example, uid 7 and belongUid 7 return true at the
     * first check.
     */
    public boolean checkEditClientAuth(Client client) {
        boolean edit = false;
        long uid = CrmModel.getInstance().getUid();
        if (uid == client.getBelongUid())
            edit = true;
        // The !edit guards skip the later user-model lookups once a check has already granted
        // access.
        if (!edit && (uid == UserModel.getInstance().getAdminId() || UserModel.getInstance().isManager(uid))) {
            edit = true;
        }

        if (!edit && UserModel.getInstance().getBelongUsers().contains(uid)) {
            edit = true;
        }

        return edit;
    }

    @Override
    public void destroyModel() {
        // Only the singleton reference is cleared; holders of the old instance keep its maps, and
        // the next getInstance builds an empty model.
        instance = null;
    }

    /**
     * synchronized so that two threads calling at once cannot each create a separate instance.
     */
    public synchronized static ClientModel getInstance() {
        if (instance == null) {
            instance = new ClientModel();
        }
        return instance;
    }
}
