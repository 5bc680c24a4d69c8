/*
 * Singleton client-side model for deals. Each public request method builds a parameter map, wraps
 * the caller's OnFetchListener in a listener that may update local state, and posts the request
 * through HcFactory.getGlobalHc() with a TypeToken naming the expected response body. The
 * deal-returning calls copy each received Deal into dealsMap, keyed by id, before the caller's
 * listener runs, so get(id) can answer from memory afterwards. These are the three list searches
 * plus the detail, create, update and status-change calls. The custom-list and payment calls only
 * relay results. destroyModel drops the singleton, so the next getInstance starts with an empty
 * map.
 */
package com.zentevio.mobile.crm.deal;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.CommonFunc;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.contact.ListCustom;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.list.ListDeal;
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

public class DealModel extends BaseModel {
    /**
     * Lazily created by getInstance and cleared by destroyModel.
     */
    private static DealModel instance = null;

    private SegList<Deal> cache = new SegList<Deal>();
    /**
     * Maps deal id to deal and is filled only by assignList and assignDetail from server
     * responses. A later response for the same id replaces the earlier Deal object.
     */
    private Map<Long, Deal> dealsMap=new HashMap<Long, Deal>();

    public SegList<Deal> getCache() {
        return this.cache;
    }

    public Deal get(Long dealId) {
        // Returns null for any id that no deal response handled by this instance has carried.
        return this.dealsMap.get(dealId);
    }

    /**
     * 查询项目
     *
     * @param orderBy
     *            排序字段
     * @param status
     * @param belongUsers
     *            归属人,为空时查当前登陆用户
     * @param fetchLsn
     * @param pageIndex
     * @param searchStr
     *            查询名称的条件
     */
    public void searchDeal(final String orderBy, final String status, final Set<Long> belongUsers, final OnFetchListener fetchLsn, int pageIndex, final String searchStr) {

        // The wrapper stores the page's deals via assignList before notifying the caller. It
        // reports LIST_DEAL as the post type no matter which value it was handed, and passes both
        // error callbacks through unchanged.
        OnFetchListener fonFetch = new OnFetchListener() {
            public void onFetch(int posttype, Object obj) {
                assignList((ListDeal) obj);
                fetchLsn.onFetch(PostType.LIST_DEAL.ordinal(), obj);
            }

            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }

            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }
        };
        // The client takes a list of listeners, but only the wrapper is registered, so the
        // caller's listener is reached only through it.
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        String ownerId = UserModel.getInstance().getBelongUids();
        if (ownerId == null) {
            ownerId = CrmModel.getInstance().getUid().toString();
        }

        // 访问的地址
        String url = CrmConstants.HOST + "search/searchDealAction.json";

        // 需要传递的参数
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // pageIndex is sent as-is as the start value, with a fixed page size of 50.
        parameters.put("start", pageIndex);
        parameters.put("pageSize", 50);
        // A null or empty set falls back to the current user's uid, so the query never goes out
        // without an owner filter. Otherwise the ids are joined with a comma separator by
        // CommonFunc.setToString.
        if (belongUsers != null&&!belongUsers.isEmpty()) {
            parameters.put("belongUidList", CommonFunc.setToString(belongUsers,","));
        }
        else{
            parameters.put("belongUidList", CrmModel.getInstance().getUid());
        }
        // A null or empty status leaves statusList out of the request entirely.
        if(status!=null&&!status.equals("")){
            parameters.put("statusList", status);
        }


        parameters.put("createDate", 0);
        parameters.put("updateDate", 0);
        parameters.put("deadlineDate", 0);

        parameters.put("sortWay", orderBy);
        // isNotEmpty is false for both null and empty text, so a blank search sends no key
        // parameter.
        if (StringUtils.isNotEmpty(searchStr)) {
            parameters.put("key", searchStr);
        }
        // The ordinal serves as the request's post type. The TypeToken describes the body as a
        // ZentevioRestapiRes of ListDeal, which is what the wrapper's cast relies on.
        HcFactory.getGlobalHc().postAsyn(PostType.LIST_DEAL.ordinal(), url, parameters,
                new TypeToken<ZentevioRestapiRes<ListDeal>>() {
                }, fetches);

    }

    /**
     * 按条件查询项目
     *
     * @param fetchLsn
     * @param pageIndex
     * @param conditionId
     */
    public void searchByDeal(final OnFetchListener fetchLsn, int pageIndex, Long conditionId) {

        // Same wrapper shape as searchDeal: cache the deals, then forward under LIST_DEAL.
        OnFetchListener fonFetch = new OnFetchListener() {
            public void onFetch(int posttype, Object obj) {
                assignList((ListDeal) obj);
                fetchLsn.onFetch(PostType.LIST_DEAL.ordinal(), obj);
            }

            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }

            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        // 访问的地址
        String url = CrmConstants.HOST + "searchCondition/searchByDealAction.json";

        // 需要传递的参数
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("start", pageIndex);
        parameters.put("pageSize", 50);
        // Filtering is delegated to the saved condition named by conditionId. The sort is always
        // createDate here, unlike searchDeal where the caller picks it.
        parameters.put("conditionId", conditionId);

        parameters.put("sortWay", "createDate");
        HcFactory.getGlobalHc().postAsyn(PostType.LIST_DEAL.ordinal(), url, parameters,
                new TypeToken<ZentevioRestapiRes<ListDeal>>() {
                }, fetches);

    }

    /**
     * 根据clientid查询客户下的项目
     * @param clientId
     * @param fetchLsn
     * @param pageIndex
     * @param pageSize
     */
    public void searchDealByClient (long clientId, final OnFetchListener fetchLsn, int pageIndex, int pageSize) {
        // Deals belonging to the client are cached through assignList, as in the other searches.
        OnFetchListener fonFetch = new OnFetchListener() {
            public void onFetch(int posttype, Object obj) {
                assignList((ListDeal) obj);
                fetchLsn.onFetch(PostType.LIST_DEAL.ordinal(), obj);
            }

            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }

            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        // 访问的地址
        String url = CrmConstants.HOST + "deal/searchDealByClientIdAction.json";

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("start", pageIndex);
        // Unlike the other two searches, the caller chooses the page size here.
        parameters.put("pageSize", pageSize);

        parameters.put("clientId", clientId);
        HcFactory.getGlobalHc().postAsyn(PostType.LIST_DEAL.ordinal(), url, parameters,
                new TypeToken<ZentevioRestapiRes<ListDeal>>() {
                }, fetches);
    }

    /**
     * 列出项目详情
     */
    public void listDealDetail(Long id,final OnFetchListener fetchLsn) {
        // The returned deal is stored through assignDetail before the caller is told, so get(id)
        // already returns the fresh copy inside the caller's onFetch.
        OnFetchListener fonFetch = new OnFetchListener() {
            public void onFetch(int posttype, Object obj) {
                assignDetail((ListDealDetail)obj);
                fetchLsn.onFetch(PostType.LOAD_DEAL.ordinal(), obj);
            }
            public void statusCodeErr(ZentevioRestapiRes ret) {
                // Only this method attaches a BusinessLevelException, carrying the server
                // description and LOAD_DEAL, to the response before forwarding it. The caller
                // therefore receives the failing operation along with the error.
                ret.setException(new BusinessLevelException(ret.getDescription() ,PostType.LOAD_DEAL));
                fetchLsn.statusCodeErr(ret);
            }
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        // fonFetch是一个回调监听器
        String url = CrmConstants.HOST + "deal/listDealByIdAction.json";
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // Only the deal id is sent; the response is parsed as ListDealDetail.
        parameters.put("id", id);
        HcFactory.getGlobalHc().postAsyn(PostType.LOAD_DEAL.ordinal(), url, parameters,
                new TypeToken<ZentevioRestapiRes<ListDealDetail>>() {
                }, fetches);

    }

    /**
     * 列出自定义列表信息
     */
    public void listCustom(int type,final OnFetchListener fetchLsn) {
        // No caching: custom-list results go straight to the caller under LOAD_CUSTOM.
        OnFetchListener fonFetch = new OnFetchListener() {
            public void onFetch(int posttype, Object obj) {
                fetchLsn.onFetch(PostType.LOAD_CUSTOM.ordinal(), obj);
            }
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        // fonFetch是一个回调监听器
        String url = CrmConstants.HOST + "custom/listCustomAction.json";
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // type is the only parameter sent to the custom-list endpoint.
        parameters.put("type", type);
        HcFactory.getGlobalHc().postAsyn(PostType.LOAD_CUSTOM.ordinal(), url, parameters,
                new TypeToken<ZentevioRestapiRes<ListCustom>>() {
                }, fetches);

    }
    /**
     * 创建机会
     * @param params
     * @param fetchLsn
     */
    public void createDeal (Map<String, Object> params,
                            final OnFetchListener fetchLsn) {
        // The created deal comes back as a ListDealDetail and is cached, so get() can find it by
        // its new id once the caller is notified.
        OnFetchListener fonFetch = new OnFetchListener() {
            public void onFetch(int posttype, Object obj) {
                assignDetail((ListDealDetail)obj);
                fetchLsn.onFetch(PostType.CREATE_DEAL.ordinal(), obj);

            }
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        String url = CrmConstants.HOST + "mobile/createDealForMobileAction.json";
        // params is posted as the caller built it; this method adds nothing to it.
        HcFactory.getGlobalHc().postAsyn(PostType.CREATE_DEAL.ordinal(), url, params,
                new TypeToken<ZentevioRestapiRes<ListDealDetail>>() {
                }, fetches);
    }

    /**
     * 修改项目
     *
     * @param params
     * @param fetchLsn
     */
    public void updateDeal(Map<String, Object> params,
                           final OnFetchListener fetchLsn) {
        // The server's updated deal replaces any cached copy with the same id before the caller is
        // notified.
        OnFetchListener fonFetch = new OnFetchListener() {
            public void onFetch(int posttype, Object obj) {

                assignDetail((ListDealDetail)obj);

                fetchLsn.onFetch(PostType.UPDATE_DEAL.ordinal(), obj);

            }
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        String url = CrmConstants.HOST + "mobile/updateDealActionForUpdate.json";
        HcFactory.getGlobalHc().postAsyn(
                PostType.UPDATE_DEAL.ordinal(), url, params,
                new TypeToken<ZentevioRestapiRes<ListDealDetail>>() {
                }, fetches);

    }
    /**
     * 修改机会状态
     *
     * @param id
     * @param customFieldId
     * @param dealId
     * @param statusName
     * @param optionNames
     * @param fetchLsn
     */
    public void changeDealStatus(long id,long customFieldId,long dealId ,
                                 String statusName,String optionNames,final OnFetchListener fetchLsn) {
        // The response is the whole deal detail, so a status change refreshes the cached deal just
        // as an update does.
        OnFetchListener fonFetch = new OnFetchListener() {
            public void onFetch(int posttype, Object obj) {

                assignDetail((ListDealDetail)obj);

                fetchLsn.onFetch(PostType.UPDATE_DEAL_STATUS.ordinal(), obj);

            }
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        String url = CrmConstants.HOST + "deal/changeDealStatusAction.json";

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // id and dealId are sent as separate values. The status and option names are passed
        // through without any checking here.
        parameters.put("id", id);
        parameters.put("custom_field_id", customFieldId);
        parameters.put("dealId", dealId);
        parameters.put("status_name", statusName);
        parameters.put("field_option_names", optionNames);

        HcFactory.getGlobalHc().postAsyn(
                PostType.UPDATE_DEAL_STATUS.ordinal(), url, parameters,
                new TypeToken<ZentevioRestapiRes<ListDealDetail>>() {
                }, fetches);
    }
    /**
     * 项目付款计划列表
     * @param dealId 项目id
     * @param type
     * @param id 分页起点
     * @param fetchLsn
     */
    public void listDealPayment(long dealId,int type,int id,final OnFetchListener fetchLsn) {
        // Payment results bypass dealsMap and are forwarded under LIST_DEAL_PAYMENT.
        OnFetchListener fonFetch = new OnFetchListener() {
            public void onFetch(int posttype, Object obj) {

                fetchLsn.onFetch(PostType.LIST_DEAL_PAYMENT.ordinal(), obj);
            }
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        // 访问的地址
        String url = CrmConstants.HOST + "dealPayment/listDealPaymentAction.json";

        // 需要传递的参数
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("deal_id", dealId);
        parameters.put("type", type);
        // The id argument is used as the paging start, not as a payment id.
        parameters.put("start", id);
        //默认每页显示条数
        parameters.put("pageSize", Short.MAX_VALUE);

        // The page size set just above is Short.MAX_VALUE, which is 32767, so one call asks for up
        // to that many payment rows.
        HcFactory.getGlobalHc().postAsyn(PostType.LIST_DEAL_PAYMENT.ordinal(), url, parameters,
                new TypeToken<ZentevioRestapiRes<ListDealPayment>>() {
                }, fetches);

    }
    /**
     * 查看付款计划
     * @param payId
     * @param fetchLsn
     */
    public void loadPayment(long payId,final OnFetchListener fetchLsn) {
        // Looks up a single payment plan by payId. The response is parsed as ListPayment and
        // relayed without caching.
        OnFetchListener fonFetch = new OnFetchListener() {
            public void onFetch(int posttype, Object obj) {

                fetchLsn.onFetch(PostType.LOAD_DEAL_PAYMENT.ordinal(), obj);
            }
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        // 访问的地址
        String url = CrmConstants.HOST + "dealPayment/listDealPaymentByIdAction.json";

        // 需要传递的参数
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("id", payId);

        HcFactory.getGlobalHc().postAsyn(PostType.LOAD_DEAL_PAYMENT.ordinal(), url, parameters,
                new TypeToken<ZentevioRestapiRes<ListPayment>>() {
                }, fetches);
    }
    /**
     * 新建付款计划
     * @param params
     * @param fetchLsn
     */
    public void createPayment(Map<String, Object> params,final OnFetchListener fetchLsn) {
        // Create and update both report UPDATE_DEAL_PAYMENT, so a listener shared between them
        // cannot tell them apart by post type.
        OnFetchListener fonFetch = new OnFetchListener() {
            public void onFetch(int posttype, Object obj) {

                fetchLsn.onFetch(PostType.UPDATE_DEAL_PAYMENT.ordinal(), obj);
            }
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }
        };

        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        String url = CrmConstants.HOST + "dealPayment/createDealPaymentAction.json";
        HcFactory.getGlobalHc().postAsyn(
                PostType.UPDATE_DEAL_PAYMENT.ordinal(), url, params,
                new TypeToken<ZentevioRestapiRes<ListPayment>>() {
                }, fetches);
    }
    /**
     * 修改付款计划
     * @param params
     * @param fetchLsn
     */
    public void updatePayment(Map<String, Object> params,final OnFetchListener fetchLsn) {
        // Identical to createPayment except for the endpoint.
        OnFetchListener fonFetch = new OnFetchListener() {
            public void onFetch(int posttype, Object obj) {

                fetchLsn.onFetch(PostType.UPDATE_DEAL_PAYMENT.ordinal(), obj);
            }
            public void statusCodeErr(ZentevioRestapiRes ret) {
                fetchLsn.statusCodeErr(ret);
            }
            public void ohterErr(int httpCode, Exception e) {
                fetchLsn.ohterErr(httpCode, e);
            }
        };
        List<OnFetchListener> fetches = new ArrayList<OnFetchListener>();
        fetches.add(fonFetch);
        String url = CrmConstants.HOST + "dealPayment/updateDealPaymentAction.json";
        HcFactory.getGlobalHc().postAsyn(
                PostType.UPDATE_DEAL_PAYMENT.ordinal(), url, params,
                new TypeToken<ZentevioRestapiRes<ListPayment>>() {
                }, fetches);
    }

    /**
     * Opens the deal screen only after MsgModel reports that the deal still exists. Otherwise it
     * shows a long toast saying the deal does not exist.
     */
    public void checkAndGoDetail(final Deal deal,
                                 final BaseActivity baseActivity) {
        OnFetchListener fetchLsn = new OnFetchListener() {
            public void onFetch(int posttype, Object obj) {
                // Boolean.valueOf(true).equals(obj) is false for null and for any non-Boolean
                // result, so anything but an explicit true takes the toast branch.
                if (Boolean.valueOf(true).equals(obj)) {
                    Intent data = new Intent();
                    try {
                        // If putting the deal into the extras throws, the error is logged and the
                        // intent is still sent, without the deal.
                        data.putExtra("deal", deal);
                    } catch (Exception e) {
                        Log.e(getLogTag(), e.getMessage());
                    }
                    // The target is named by DealActivity's class name and handed to the
                    // activity's gapiSendMsgToProc rather than started directly.
                    IGcontext.ProcParam p = new IGcontext.ProcParam(
                            DealActivity.class.getName(), data, null, null);
                    baseActivity.gapiSendMsgToProc(p);
                } else {
                    Toast.makeText(baseActivity,
                            CrmConstants.getString(R.string.deal_isnot_exist),
                            Toast.LENGTH_LONG).show();
                }
            }

            public void statusCodeErr(ZentevioRestapiRes ret) {
            }

            public void ohterErr(int httpCode, Exception e) {
            }

        };
        // 判断项目是否存在
        MsgModel.getInstance().checkedObjectExist(fetchLsn, deal.getId(),
                1);

    }
    /***********************************************************************
     *
     * 以下代码实现该类的管理类的特性
     *
     ***********************************************************************/
    @Override
    public void destroyModel() {
        // Only the static reference is cleared. A caller still holding the old instance keeps its
        // dealsMap, while the next getInstance builds a new, empty one.
        instance = null;

    }

    /**
     * 获取项目管理类的单例对象。
     *
     * @return
     */
    public synchronized static DealModel getInstance() {
        // getInstance is synchronized, so the null check and the creation are atomic and
        // concurrent first calls share one instance.
        if (instance == null) {
            instance = new DealModel();
        }
        return instance;
    }

    private void assignList(ListDeal listDeal){

        // A null response or list is ignored. Entries are keyed by getId(), so when ids repeat the
        // last one seen wins.
        if(listDeal!=null&&listDeal.list!=null){
            for(Deal deal : listDeal.list){
                this.dealsMap.put(deal.getId(), deal);
            }
        }
    }
    private void assignDetail(ListDealDetail dealDetail){
        // A detail response without a deal is skipped, which leaves any cached copy untouched.
        if(dealDetail!=null&&dealDetail.deal!=null){
            this.dealsMap.put(dealDetail.deal.getId(),dealDetail.deal);
        }
    }
}
