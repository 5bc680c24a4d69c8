/*
 * Builds asynchronous POST requests to /wb endpoints under BaseApplication.httpCommonHost() and
 * declares the typed reply classes they are read into. Each request method collects its arguments
 * in a map and turns them into parameters, either as a Gson jsonParams string or through
 * genHcParams. It then hands the URL, the parameters, a TypeToken naming the reply type and the
 * caller's callback to the global client from HcFactory, and returns nothing. One shared instance
 * comes from getInstance, and building it fires a configuration request through initCfgs.
 * setTagStar and genTagCheckInfos both prepare input for tagAlter.
 */
package com.zentevio.mobile.wb2.model;

import android.util.Log;

import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.JSONObjectAble;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.wb2.domain.EtcPopVo;
import com.zentevio.mobile.wb2.domain.Mmenu;
import com.zentevio.mobile.wb2.domain.UserMailConfigVo;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbFolderList;
import com.zentevio.mobile.wb2.domain.WbNormalCfg;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.WbUser;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WbDataModel extends BaseWbModel {

    /**
     * Shared model, null until the first getInstance call and null again after destroyModel.
     */
    private static WbDataModel instance = null;
    /**
     * When non-null, cfgsGetCache passes this object straight to the callback instead of sending
     * ajaxCfgsGet again.
     */
    private CfgsGetRet cfgsGetRetCache = null;

    /**
     * Private, so instances come only from getInstance, and each new instance starts a
     * configuration request at once.
     */
    private WbDataModel() {
        super();

        initCfgs();
    }

    /**
     * Requests records filtered by tag, data type and an optional AdvancedQuery, with start and
     * pageSize forwarded unchanged. All arguments go into one jsonParams string made by the shared
     * Gson, so the AdvancedQuery is written as nested JSON. The reply is read as DataFilterRet and
     * reaches the caller through the WbMailHcAsyncTaskPostExe hooks.
     */
    public void dataFilter(String tagSelect, String wbDataType, AdvancedQuery advancedQuery, int start, int pageSize
            , WbMailHcAsyncTaskPostExe<DataFilterRet> wbMailHcAsyncTaskPostExe) {

        String url = BaseApplication.httpCommonHost() + "/wb/main/ajaxDataFilter";

        Map<String, Object> json = new HashMap<String, Object>();
        json.put("tagSelect", tagSelect);
        json.put("wbDataType", wbDataType);
        json.put("advancedQuery", advancedQuery);

        json.put("pageSize", pageSize);

        json.put("advancedQuery", advancedQuery);

        json.put("start", start);
        json.put("pageSize", pageSize);

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("jsonParams", MobileJsonUtil.getGson().toJson(json));

        HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<DataFilterRet>() { }, wbMailHcAsyncTaskPostExe);
    }

    /**
     * Sends a single tag in the parameters built by genHcParams, and types the reply as
     * ZentevioRestapiRes<JsonObject> for the plain HcAsyncTaskPostExe callback.
     */
    public void pdelByTag(final String tag, final HcAsyncTaskPostExe<JsonObject> hcAsyncTaskPostExe) {

        String url = BaseApplication.httpCommonHost() + "/wb/main/ajaxPdelByTag";

        Map<String, Object> json = new HashMap<String, Object>();
        json.put("tag", tag);

        Map<String, Object> parameters = genHcParams(json);

        HcFactory.getGlobalHc()
                .postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<JsonObject>>() {
                }, hcAsyncTaskPostExe);
    }

    /**
     * Sends the ids as one form value produced by list2str, not inside jsonParams. The reply's
     * data is read as a map from string keys to lists of ids.
     */
    public void gcdToStorage(List<Long> ids, final HcAsyncTaskPostExe<Map<String, List<Long>>> hcAsyncTaskPostExe) {
        String url = BaseApplication.httpCommonHost() + "/wb/main/ajaxGcdToStorage";

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("ids", list2str(ids));

        HcFactory.getGlobalHc()
                .postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String, List<Long>>>>() {
                }, hcAsyncTaskPostExe);
    }

    /**
     * Fetches one record by its id. The reply is read as WbRecordGetRet, whose wbRecord field
     * carries the record.
     */
    public void wbRecordGet(String wbDataId, WbMailHcAsyncTaskPostExe<WbRecordGetRet> wbMailHcAsyncTaskPostExe) {

        String url = BaseApplication.httpCommonHost() + "/wb/main/ajaxWbRecordGet";

        Map<String, Object> json = new HashMap<String, Object>();
        json.put("wbDataId", wbDataId);

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("jsonParams", MobileJsonUtil.getGson().toJson(json));

        HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<WbRecordGetRet>() { }, wbMailHcAsyncTaskPostExe);
    }

    /**
     * Sends a plain-text mail with a fixed subject to one TO recipient through the SMTP account id
     * "default", building the body with org.json. It posts through postAsyn2 and wraps the
     * caller's callback, so the JsonObject from onPostExecute is forwarded to
     * asyncTaskPostExe.runExecute.
     */
    public void simpleMailSend(String to, String text, final AsyncTaskPostExe<JsonObject> asyncTaskPostExe) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            JSONObject json = new JSONObject();
            json.put("smtpAccountId", "default");
            JSONArray recipients = new JSONArray();
            JSONObject recipient = new JSONObject();
            recipient.put("addr", to);
            recipient.put("recipientType", "TO");
            // Putting the recipient at index 0 of a new array gives a one-element recipients list.
            recipients.put(0, recipient);
            json.put("recipients", recipients);
            json.put("subject", "投诉建议");
            json.put("plainText", text);
            params.put("jsonParams", json.toString());

            String url = BaseApplication.httpCommonHost() + "/wb/mail/ajaxSendMail";
            HcFactory.getGlobalHc().postAsyn2(url, params, new TypeToken<JsonObject>() {
            },
                    new AsyncTaskPostExe<JsonObject>() {
                        @Override
                        protected void onPostExecute(JsonObject t) {
                            asyncTaskPostExe.runExecute(t);
                        }
                    });
        } catch (Exception e) {
            // If building or posting the request throws, the exception is only logged and the
            // caller's callback is not invoked from here.
            Log.e(getLogTag(), "", e);
        }
    }

    /**
     * Follows the same pattern as simpleMailSend with only the complainPlain text as input. The
     * reply is typed as JsonElement, so any JSON value can be forwarded, not only an object.
     */
    public void complainMail(String complainPlain, final AsyncTaskPostExe<JsonElement> asyncTaskPostExe) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            JSONObject json = new JSONObject();
            json.put("complainPlain", complainPlain);
            params.put("jsonParams", json.toString());

            String url = BaseApplication.httpCommonHost() + "/wb/mail/ajaxComplainMail";
            HcFactory.getGlobalHc().postAsyn2(url, params, new TypeToken<JsonElement>() {
            },
                    new AsyncTaskPostExe<JsonElement>() {
                        @Override
                        protected void onPostExecute(JsonElement t) {
                            asyncTaskPostExe.runExecute(t);
                        }
                    });
        } catch (Exception e) {
            Log.e(getLogTag(), "", e);
        }
    }

    /**
     * Sends every record id together with every tag change in one request, with both lists
     * serialized as JSON arrays. An exception thrown while posting is logged and swallowed.
     */
    public void tagAlter(List<String> wbDataIds, List<TagCheckInfo> tagCheckInfos
            , WbMailHcAsyncTaskPostExe<TagAlterRet> wbMailHcAsyncTaskPostExe) {
        String url = BaseApplication.httpCommonHost() + "/wb/main/ajaxTagAlter";

        Map<String, Object> json = new HashMap<String, Object>();
        json.put("wbDataIds", wbDataIds);
        json.put("tagCheckInfos", tagCheckInfos);

        Map<String, Object> params = genHcParams(json);
        try {
            HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<TagAlterRet>() { }, wbMailHcAsyncTaskPostExe);

        } catch (Exception e) {
            Log.e(getLogTag(), "", e);
        }
    }

    /**
     * Turns tag ids into TagCheckInfo entries for tagAlter, all sharing one checked flag taken
     * from operate. Example: ["a","b"] with "remove" gives (a,false),(b,false), while ["a","b"]
     * with "add" gives (a,true),(b,true). An empty list gives an empty list.
     */
    public List<TagCheckInfo> genTagCheckInfos(List<String> tagIdChecks, String operate) {
        List<TagCheckInfo> tagCheckInfos = new ArrayList<TagCheckInfo>();
        for (int i = 0; i < tagIdChecks.size(); i++) {
            // Meeting the drafts or the sent tag turns the whole result into null and drops
            // entries already built. For example, ["a", TAG_SENT] returns null, so callers must
            // check for null before calling tagAlter.
            if (StringUtils.equals(tagIdChecks.get(i), WbConstants.TAG_DRAFTS)) {
                Log.e(getLogTag(), "不能往草稿箱放入数据");
                tagCheckInfos = null;
                break;
            }
            if (StringUtils.equals(tagIdChecks.get(i), WbConstants.TAG_SENT)) {
                Log.e(getLogTag(), "不能往已发送放入数据");
                tagCheckInfos = null;
                break;
            }
            // checked is false only when operate equals "remove". Any other value, including null,
            // gives true, because StringUtils.equals accepts null.
            TagCheckInfo tagCheckInfo = new TagCheckInfo(tagIdChecks.get(i), !StringUtils.equals(operate, "remove"));
            tagCheckInfos.add(tagCheckInfo);
        }
        return tagCheckInfos;
    }

    /**
     * Deletes records by a list of ids through genHcParams, with the same reply type as pdelByTag.
     * A posting exception is logged and swallowed.
     */
    public void pdel(List<String> wbDataIds, HcAsyncTaskPostExe<JsonObject> hcAsyncTaskPostExe) {
        String url = BaseApplication.httpCommonHost() + "/wb/main/ajaxPdel";

        Map<String, Object> json = new HashMap<String, Object>();
        json.put("wbDataIds", wbDataIds);
        Map<String, Object> params = genHcParams(json);
        try {
            HcFactory.getGlobalHc()
                    .postAsyn(url, params, new TypeToken<ZentevioRestapiRes<JsonObject>>() {
                    }, hcAsyncTaskPostExe);
        } catch (Exception e) {
            Log.e(getLogTag(), "", e);
        }
    }

    /**
     * Sends an empty parameter map; the reply's data is read as WbFolderList.
     */
    public void folderListGet(final HcAsyncTaskPostExe<WbFolderList> hcAsyncTaskPostExe) {
        String url = BaseApplication.httpCommonHost() + "/wb/main/folderListGet.action";

        Map<String, Object> json = new HashMap<String, Object>();
        Map<String, Object> params = genHcParams(json);

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<ZentevioRestapiRes<WbFolderList>>() { },
                hcAsyncTaskPostExe);
    }

    /**
     * Stars or unstars one record. For example, id "42" with checked true becomes tagAlter(["42"],
     * [(TAG_STARRED, true)]).
     */
    public void setTagStar(String wbDataId, boolean checked, WbMailHcAsyncTaskPostExe<TagAlterRet> wbMailHcAsyncTaskPostExe) {

        List<String> wbDataIds = new ArrayList<String>();
        wbDataIds.add(wbDataId);

        List<TagCheckInfo> tagCheckInfos = new ArrayList<TagCheckInfo>();
        TagCheckInfo tagCheckInfo = new TagCheckInfo(WbConstants.TAG_STARRED, checked);
        tagCheckInfos.add(tagCheckInfo);

        tagAlter(wbDataIds, tagCheckInfos, wbMailHcAsyncTaskPostExe);
    }

    /**
     * Creates a tag with the given name. The reply, TagAddRet, carries the new menu entry in
     * newMmenu.
     */
    public void tagAdd(String name, WbMailHcAsyncTaskPostExe<TagAddRet> wbMailHcAsyncTaskPostExe) {
        String url = BaseApplication.httpCommonHost() + "/wb/main/ajaxTagAdd";

        Map<String, Object> json = new HashMap<String, Object>();
        json.put("name", name);

        Map<String, Object> params = genHcParams(json);

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<TagAddRet>() { }, wbMailHcAsyncTaskPostExe);
    }

    /**
     * Always sends ajaxCfgsGet, whatever cfgsGetRetCache holds.
     */
    public void cfgsGet(WbMailHcAsyncTaskPostExe<CfgsGetRet> wbMailHcAsyncTaskPostExe) {
        String url = BaseApplication.httpCommonHost()+"/wb/main/ajaxCfgsGet";

        Map<String, Object> json = new HashMap<String, Object>();
        Map<String, Object> params = genHcParams(json);

        HcFactory.getGlobalHc().postAsyn(url, params, new TypeToken<CfgsGetRet>() { }, wbMailHcAsyncTaskPostExe);
    }

    /**
     * Uses cfgsGetRetCache when it is set and no request is sent; otherwise it falls back to
     * cfgsGet.
     */
    public void cfgsGetCache(WbMailHcAsyncTaskPostExe<CfgsGetRet> wbMailHcAsyncTaskPostExe) {

        if (cfgsGetRetCache != null) {
            wbMailHcAsyncTaskPostExe.runExecute(cfgsGetRetCache);
        } else {
            cfgsGet(wbMailHcAsyncTaskPostExe);
        }
    }

    /**
     * Runs from the constructor. The anonymous callback overrides no hook, so the reply reaches
     * only the empty default hooks of WbMailHcAsyncTaskPostExe.
     */
    private void initCfgs() {
        cfgsGetCache(new WbMailHcAsyncTaskPostExe<CfgsGetRet>() {
        });
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances and fire two
     * configuration requests.
     */
    public static synchronized WbDataModel getInstance() {
        if (instance == null) {
            instance = new WbDataModel();
        }

        return instance;
    }

    @Override
    public void destroyModel() {
        // Clears only the static reference. The next getInstance call builds a fresh model with an
        // empty cfgsGetRetCache and requests the configuration again.
        instance = null;
    }

    /**
     * Filter sent inside dataFilter's jsonParams and also a field of DataFilterRet. Its fields are
     * public as well as exposed through accessors.
     */
    public static class AdvancedQuery extends JSONObjectAble implements Serializable {

        private static final long serialVersionUID = 1L;

        public String keyword;
        public List<String> tags;

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public List<String> getTags() {
            return tags;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }
    }

    /**
     * Reply type of dataFilter. The TypeToken passed in dataFilter reads the whole response into
     * this class, with the records in wbRecords.
     */
    public static class DataFilterRet extends ZentevioRestapiRes<JsonObject> implements Serializable {

        private static final long serialVersionUID = 1L;

        private List<WbRecord> wbRecords;
        private String tagSelect;
        private String wbDataType;
        private String statusLabel;

        private AdvancedQuery advancedQuery;

        public List<WbRecord> getWbRecords() {
            return wbRecords;
        }

        public void setWbRecords(List<WbRecord> wbRecords) {
            this.wbRecords = wbRecords;
        }

        public String getTagSelect() {
            return tagSelect;
        }

        public void setTagSelect(String tagSelect) {
            this.tagSelect = tagSelect;
        }

        public String getWbDataType() {
            return wbDataType;
        }

        public void setWbDataType(String wbDataType) {
            this.wbDataType = wbDataType;
        }

        public String getStatusLabel() {
            return statusLabel;
        }

        public void setStatusLabel(String statusLabel) {
            this.statusLabel = statusLabel;
        }

        public AdvancedQuery getAdvancedQuery() {
            return advancedQuery;
        }

        public void setAdvancedQuery(AdvancedQuery advancedQuery) {
            this.advancedQuery = advancedQuery;
        }
    }

    // 查看邮件信息
    public static class WbRecordGetRet extends ZentevioRestapiRes<JsonObject> {
        private WbRecord wbRecord;

        public WbRecord getWbRecord() {
            return wbRecord;
        }

        public void setWbRecord(WbRecord wbRecord) {
            this.wbRecord = wbRecord;
        }
    }

    /**
     * Reply type of tagAdd.
     */
    public static class TagAddRet extends ZentevioRestapiRes<JsonObject> {
        private Mmenu newMmenu;

        public Mmenu getNewMmenu() {
            return newMmenu;
        }

        public void setNewMmenu(Mmenu newMmenu) {
            this.newMmenu = newMmenu;
        }
    }

    /**
     * Reply type of tagAlter, holding the lists of record ids and tag changes returned by the
     * server.
     */
    public static class TagAlterRet extends ZentevioRestapiRes<JsonObject> {
        private List<TagCheckInfo> tagCheckInfos;
        private List<String> wbDataIds;

        public List<String> getWbDataIds() {
            return wbDataIds;
        }

        public void setWbDataIds(List<String> wbDataIds) {
            this.wbDataIds = wbDataIds;
        }

        public List<TagCheckInfo> getTagCheckInfos() {
            return tagCheckInfos;
        }

        public void setTagCheckInfos(List<TagCheckInfo> tagCheckInfos) {
            this.tagCheckInfos = tagCheckInfos;
        }
    }

    /**
     * One tag change for tagAlter: checked true means the tag is set and false means it is
     * cleared, matching the operate handling in genTagCheckInfos.
     */
    public static class TagCheckInfo {
        public String tagId;
        public boolean checked;

        public TagCheckInfo(String tagId, boolean checked) {
            this.tagId = tagId;
            this.checked = checked;
        }
    }

    /**
     * Reply type of ajaxCfgsGet. It is the object that cfgsGetCache hands over when
     * cfgsGetRetCache is set.
     */
    public static class CfgsGetRet extends ZentevioRestapiRes<JsonObject> {
        private String mailSign; // 签名
        private WbUser wbUser;
        private UserMailConfigVo userMailConfig;
        private WbNormalCfg wbNormalCfg;
        private List<EtcPopVo> etcPopVos;

        public String getMailSign() {
            return mailSign;
        }

        public void setMailSign(String mailSign) {
            this.mailSign = mailSign;
        }

        public WbUser getWbUser() {
            return wbUser;
        }

        public void setWbUser(WbUser wbUser) {
            this.wbUser = wbUser;
        }

        public UserMailConfigVo getUserMailConfig() {
            return userMailConfig;
        }

        public void setUserMailConfig(UserMailConfigVo userMailConfig) {
            this.userMailConfig = userMailConfig;
        }

        public WbNormalCfg getWbNormalCfg() {
            return wbNormalCfg;
        }

        public void setWbNormalCfg(WbNormalCfg wbNormalCfg) {
            this.wbNormalCfg = wbNormalCfg;
        }

        public List<EtcPopVo> getEtcPopVos() {
            return etcPopVos;
        }

        public void setEtcPopVos(List<EtcPopVo> etcPopVos) {
            this.etcPopVos = etcPopVos;
        }
    }
}
